/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

/** Walks a tree of bound objects, checking each one. */
public class Validator {
    public void validate(ValidatableObject ob) throws StructureValidationException {
        ob.validateThis();
        ob.validate(this);
        ob.valid = true;
    }
}
