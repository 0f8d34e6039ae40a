/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** Marks a class bound to an XML element. */
public interface Element {
}
