/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import java.io.IOException;

import javax.xml.marshal.XMLWriter;

/** Hands bound objects the writer they write themselves to. */
public class Marshaller {
    private final XMLWriter writer;

    public Marshaller(XMLWriter writer) {
        this.writer = writer;
    }

    public XMLWriter writer() {
        return writer;
    }

    public void marshal(MarshallableObject ob) throws IOException {
        ob.marshal(this);
    }
}
