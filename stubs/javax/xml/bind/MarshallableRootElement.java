/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.marshal.XMLWriter;

/** The root of a document: validated as a whole and written to a stream. */
public abstract class MarshallableRootElement extends MarshallableObject {
    /** Checks the whole tree below this element. */
    public void validate() throws StructureValidationException {
        new Validator().validate(this);
    }

    /**
     * Writes this element as an XML document, validating it first if it changed since it was
     * last validated; the stream is flushed, not closed.
     */
    public void marshal(OutputStream out) throws IOException {
        if (!valid) {
            try {
                validate();
            } catch (StructureValidationException x) {
                throw new IOException("invalid document: " + x.getMessage(), x);
            }
        }
        XMLWriter w = new XMLWriter(out);
        new Marshaller(w).marshal(this);
        w.flush();
    }
}
