/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** Marks a class bound to the root element of a document. */
public interface RootElement extends Element {
}
