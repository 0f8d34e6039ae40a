/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

public class LocalValidationException extends StructureValidationException {
    public LocalValidationException(String message) {
        super(message);
    }
}
