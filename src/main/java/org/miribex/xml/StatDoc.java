/*
 * Holds one stat_doc element: a required name, an optional version, a list of Meta entries and a
 * list of StatGroup entries. Both lists are wrapped by PredicatedLists with a predicate that
 * rejects objects of the wrong type. unmarshal reads the attributes first, then every meta child,
 * then every stat_group child. marshal writes them back in that same order. validateThis checks
 * this element's own required parts, and validate then hands each child to the Validator.
 */
package org.miribex.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Dispatcher;
import javax.xml.bind.DuplicateAttributeException;
import javax.xml.bind.InvalidAttributeException;
import javax.xml.bind.InvalidContentObjectException;
import javax.xml.bind.LocalValidationException;
import javax.xml.bind.MarshallableObject;
import javax.xml.bind.MarshallableRootElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.MissingAttributeException;
import javax.xml.bind.MissingContentException;
import javax.xml.bind.PredicatedLists;
import javax.xml.bind.RootElement;
import javax.xml.bind.StructureValidationException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidatableObject;
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

public class StatDoc
    extends MarshallableRootElement
    implements RootElement
{

    /**
     * Required attribute: validateThis throws MissingAttributeException while it is null, and
     * marshal calls toString on it, so it must be set before marshalling.
     */
    private String _Name;
    private String _Version;
    /**
     * Null only after deleteMeta; equals, hashCode and toString each test it for null before use.
     */
    private List _Meta;
    /**
     * Kept as a field so emptyMeta and unmarshal build new lists with the same type check.
     */
    private PredicatedLists.Predicate pred_Meta;
    private List _StatGroup;
    private PredicatedLists.Predicate pred_StatGroup;

    public StatDoc() {
    	// Both lists start empty rather than null, so a new document passes the stat_group content
    	// check as soon as a name is set.
    	this._Meta = PredicatedLists.createInvalidating(this, new MetaPredicate(), new ArrayList());
    	this.pred_Meta = new MetaPredicate();
    	this._StatGroup = PredicatedLists.createInvalidating(this, new StatGroupPredicate(), new ArrayList());
    	this.pred_StatGroup = new StatGroupPredicate();
    }

    public String getName() {
        return _Name;
    }

    /**
     * Only a null value calls invalidate; setting a non-null name does not.
     */
    public void setName(String _Name) {
        this._Name = _Name;
        if (_Name == null) {
            invalidate();
        }
    }

    public String getVersion() {
        return _Version;
    }

    public void setVersion(String _Version) {
        this._Version = _Version;
        if (_Version == null) {
            invalidate();
        }
    }

    public List getMeta() {
        return _Meta;
    }

    /**
     * Unlike emptyMeta, which swaps in a fresh empty checked list, this leaves the field null and
     * invalidates the object.
     */
    public void deleteMeta() {
        _Meta = null;
        invalidate();
    }

    public void emptyMeta() {
        _Meta = PredicatedLists.createInvalidating(this, pred_Meta, new ArrayList());
    }

    public List getStatGroup() {
        return _StatGroup;
    }

    /**
     * After this, validateThis throws MissingContentException for stat_group until emptyStatGroup
     * installs a new list.
     */
    public void deleteStatGroup() {
        _StatGroup = null;
        invalidate();
    }

    public void emptyStatGroup() {
        _StatGroup = PredicatedLists.createInvalidating(this, pred_StatGroup, new ArrayList());
    }

    /**
     * Checks only that the list exists, not its size, so an empty stat group list passes.
     */
    public void validateThis()
        throws LocalValidationException
    {
        if (_Name == null) {
            throw new MissingAttributeException("name");
        }
        if (_StatGroup == null) {
            throw new MissingContentException("stat_group");
        }
    }

    public void validate(Validator v)
        throws StructureValidationException
    {
        for (Iterator i = _Meta.iterator(); i.hasNext(); ) {
            v.validate((ValidatableObject) i.next());
        }
        for (Iterator i = _StatGroup.iterator(); i.hasNext(); ) {
            v.validate((ValidatableObject) i.next());
        }
    }

    /**
     * Children are written meta first, then stat groups, which is the order unmarshal reads them
     * in. The version attribute is left out when it is null.
     */
    public void marshal(Marshaller m)
        throws IOException
    {
        XMLWriter w = m.writer();
        w.start("stat_doc");
        w.attribute("name", _Name.toString());
        if (_Version!= null) {
            w.attribute("version", _Version.toString());
        }
        if (_Meta.size()> 0) {
            for (Iterator i = _Meta.iterator(); i.hasNext(); ) {
                m.marshal((MarshallableObject) i.next());
            }
        }
        for (Iterator i = _StatGroup.iterator(); i.hasNext(); ) {
            m.marshal((MarshallableObject) i.next());
        }
        w.end("stat_doc");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        xs.takeStart("stat_doc");
        // Each attribute must be name or version and may appear at most once. A repeat throws
        // DuplicateAttributeException, and any other name throws InvalidAttributeException.
        while (xs.atAttribute()) {
            String an = xs.takeAttributeName();
            if (an.equals("name")) {
            if (_Name!= null) {
                throw new DuplicateAttributeException(an);
            }
            _Name = xs.takeAttributeValue();
            continue;
}
            if (an.equals("version")) {
            if (_Version!= null) {
                throw new DuplicateAttributeException(an);
            }
            _Version = xs.takeAttributeValue();
            continue;
}
            throw new InvalidAttributeException(an);
        }
        // Children are gathered into a list built with create and only afterwards wrapped with
        // createInvalidating. The type check still applies to every add during parsing.
        List l0 = PredicatedLists.create(this, pred_Meta, new ArrayList());
        // All meta elements must come before the stat_group elements. A meta that follows a stat
        // group is not taken by this loop, so takeEnd then fails on it.
        while (xs.atStart("meta")) {
            l0 .add((Meta) u.unmarshal());
        }
        _Meta = PredicatedLists.createInvalidating(this, pred_Meta, l0);
        List l1 = PredicatedLists.create(this, pred_StatGroup, new ArrayList());
        while (xs.atStart("stat_group")) {
            l1 .add((StatGroup) u.unmarshal());
        }
        _StatGroup = PredicatedLists.createInvalidating(this, pred_StatGroup, l1);
        xs.takeEnd("stat_doc");
    }

    /**
     * Opens a scanner on the stream and unmarshals with a fresh dispatcher from newDispatcher.
     */
    public static StatDoc unmarshal(InputStream is)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(is));
    }

    public static StatDoc unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static StatDoc unmarshal(XMLScanner xs, Dispatcher d)
        throws UnmarshalException
    {
        return (StatDoc) d.unmarshal(xs, StatDoc.class);
    }

    /**
     * Compares all four fields, treating two nulls as equal. The lists are compared with
     * List.equals, so the order of their elements matters.
     */
    public boolean equals(Object ob) {
        if (this == ob) {
            return true;
        }
        if (!(ob instanceof StatDoc)) {
            return false;
        }
        StatDoc other = ((StatDoc) ob);
        if (_Name!= null) {
            if (other._Name == null) {
                return false;
            }
            if (!_Name .equals(other._Name)) {
                return false;
            }
        } else {
            if (other._Name!= null) {
                return false;
            }
        }
        if (_Version!= null) {
            if (other._Version == null) {
                return false;
            }
            if (!_Version .equals(other._Version)) {
                return false;
            }
        } else {
            if (other._Version!= null) {
                return false;
            }
        }
        if (_Meta!= null) {
            if (other._Meta == null) {
                return false;
            }
            if (!_Meta .equals(other._Meta)) {
                return false;
            }
        } else {
            if (other._Meta!= null) {
                return false;
            }
        }
        if (_StatGroup!= null) {
            if (other._StatGroup == null) {
                return false;
            }
            if (!_StatGroup .equals(other._StatGroup)) {
                return false;
            }
        } else {
            if (other._StatGroup!= null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds each field's hash with multiplier 127, counting null as 0. For example, a name hashing
     * to 5 with the other fields null gives 5, then 635, 80645 and 10241915.
     */
    public int hashCode() {
        int h = 0;
        h = ((127 * h)+(_Name != null?_Name.hashCode(): 0));
        h = ((127 * h)+(_Version != null?_Version.hashCode(): 0));
        h = ((127 * h)+(_Meta != null?_Meta.hashCode(): 0));
        h = ((127 * h)+(_StatGroup != null?_StatGroup.hashCode(): 0));
        return h;
    }

    /**
     * Produces a debugging form in double angle brackets, not XML, and skips null fields.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<<stat_doc");
        if (_Name!= null) {
            sb.append(" name=");
            sb.append(_Name.toString());
        }
        if (_Version!= null) {
            sb.append(" version=");
            sb.append(_Version.toString());
        }
        if (_Meta!= null) {
            sb.append(" meta=");
            sb.append(_Meta.toString());
        }
        if (_StatGroup!= null) {
            sb.append(" stat_group=");
            sb.append(_StatGroup.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    /**
     * Delegates to Cell.newDispatcher, so all three static unmarshal paths use the dispatcher that
     * method returns.
     */
    public static Dispatcher newDispatcher() {
        return Cell.newDispatcher();
    }


    /**
     * Throws InvalidContentObjectException for any object that is not a Meta, which blocks the add
     * to the list.
     */
    private static class MetaPredicate implements PredicatedLists.Predicate {

        public void check(Object ob) {
            if (!(ob instanceof Meta)) {
                throw new InvalidContentObjectException(ob, Meta.class);
            }
        }

    }

    /**
     * Same check as MetaPredicate, applied to StatGroup entries.
     */
    private static class StatGroupPredicate implements PredicatedLists.Predicate {

        public void check(Object ob) {
            if (!(ob instanceof StatGroup)) {
                throw new InvalidContentObjectException(ob, StatGroup.class);
            }
        }

    }

}
