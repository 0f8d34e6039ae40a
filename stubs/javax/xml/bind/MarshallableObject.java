/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import java.io.IOException;

/** A bound object that can be written as XML and read back from it. */
public abstract class MarshallableObject extends ValidatableObject {
    public abstract void marshal(Marshaller m) throws IOException;

    public abstract void unmarshal(Unmarshaller u) throws UnmarshalException;
}
