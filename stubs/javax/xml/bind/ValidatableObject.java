/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** A bound object that can check its own content and that of its children. */
public abstract class ValidatableObject {
    /** Set by the validator, cleared by invalidate. */
    boolean valid;

    /** Checks this object's own attributes and content. */
    public abstract void validateThis() throws LocalValidationException;

    /** Hands each child object to the validator. */
    public abstract void validate(Validator v) throws StructureValidationException;

    /** Marks this object as changed since it was last validated. */
    public void invalidate() {
        valid = false;
    }
}
