/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** An object of the wrong class was put into a content list. */
public class InvalidContentObjectException extends RuntimeException {
    public InvalidContentObjectException(Object ob, Class expected) {
        super("expected " + expected.getName() + ", got " + (ob == null ? "null" : ob.getClass().getName()));
    }
}
