/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

public class DuplicateAttributeException extends UnmarshalException {
    public DuplicateAttributeException(String message) {
        super(message);
    }
}
