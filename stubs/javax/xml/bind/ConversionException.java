/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** A value that could not be converted from its text. */
public class ConversionException extends UnmarshalException {
    public ConversionException(String name, Exception cause) {
        super("cannot convert " + name + ": " + cause);
        initCause(cause);
    }
}
