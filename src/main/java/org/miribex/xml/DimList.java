/*
 * Holds an ordered list of Dim elements and converts it to and from a dim_list XML element. Each
 * list the class installs is wrapped with a predicate that rejects non-Dim entries, so marshal and
 * validate can cast elements without further checks. unmarshal reads the start tag, rejects any
 * attribute, collects consecutive dim children and then expects the closing tag; marshal writes
 * the same shape back. The static unmarshal overloads chain from an input stream to a scanner to a
 * dispatcher, which builds the instance.
 */
package org.miribex.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Dispatcher;
import javax.xml.bind.Element;
import javax.xml.bind.InvalidAttributeException;
import javax.xml.bind.InvalidContentObjectException;
import javax.xml.bind.LocalValidationException;
import javax.xml.bind.MarshallableObject;
import javax.xml.bind.Marshaller;
import javax.xml.bind.MissingContentException;
import javax.xml.bind.PredicatedLists;
import javax.xml.bind.StructureValidationException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidatableObject;
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

/*
 * DimList: contains list of Dim objects
 */
public
class DimList extends MarshallableObject
             implements Element
{
	// Invariant predicated component assertions

	private List _Dim
	  = PredicatedLists.createInvalidating(this, new DimPredicate(), new ArrayList());
	/**
	 * Kept as a field so emptyDim and unmarshal can wrap their new lists with the same check.
	 */
	private PredicatedLists.Predicate pred_Dim = new DimPredicate();

	public List 
	getDim()
	{
		return _Dim;
	}

	public void
	deleteDim()
	{
		// After this, validateThis reports the content as missing until emptyDim or unmarshal
		// installs a new list.
		_Dim = null;
		invalidate();
	}

	public void
	emptyDim()
	{
		_Dim = PredicatedLists.createInvalidating(this, pred_Dim, new ArrayList());
	}

	// Perform any required validation on the current object.

	public void
	validateThis()
		throws LocalValidationException
	{
		if (_Dim == null)
			throw new MissingContentException("dim");
	}

	// Perform any required validation on the sub-structures of the current object.

	public void
	validate(Validator v)
		throws StructureValidationException
	{
		for (Iterator i = _Dim.iterator(); i.hasNext(); )
			v.validate((ValidatableObject)i.next());
	}

	// Marshalling implementation.

	public void
	marshal(Marshaller m)
		throws IOException
	{
		XMLWriter w = m.writer();

		w.start("dim_list");

		for (Iterator i = _Dim.iterator(); i.hasNext(); )
			m.marshal((MarshallableObject)i.next());

		w.end("dim_list");
	}

	// Unmarshalling implementation.

	public void
	unmarshal(Unmarshaller u)
		throws UnmarshalException
	{
		XMLScanner xs = u.scanner();

		xs.takeStart("dim_list");

		if (xs.atAttribute()) {
			String an = xs.takeAttributeName();
			throw new InvalidAttributeException(an);
		}
		{
			// Elements are collected in a predicated list first and wrapped as the invalidating
			// list only once all dim children are read.
			List l = PredicatedLists.create(this, pred_Dim, new ArrayList());

			for (;;) {
				// Stops at the first start tag that is not dim, so zero dim children yield an
				// empty list.
				if (!xs.atStart("dim"))
					break;
				Dim tv = (Dim)u.unmarshal();
				l.add(tv);
			}
			_Dim = PredicatedLists.createInvalidating(this, pred_Dim, l);
		}

		xs.takeEnd("dim_list");
	}

	// Unmarshal a document from the given input stream.


	public static DimList 
	unmarshal(InputStream in)
		throws UnmarshalException
	{
		return unmarshal(XMLScanner.open(in));
	}

	public static DimList 
	unmarshal(XMLScanner xs)
		throws UnmarshalException
	{
		return unmarshal(xs, newDispatcher());
	}

	public static DimList 
	unmarshal(XMLScanner xs, Dispatcher d)
		throws UnmarshalException
	{
		// The dispatcher decides which object to build; the cast throws ClassCastException if it
		// is not a DimList.
		return (DimList)d.unmarshal(xs, DimList.class);
	}


	public boolean 
	equals(Object ob)
	{
		if (this == ob)
			return true;
		if (!(ob instanceof DimList))
			return false;
		DimList tob = (DimList)ob;

		if (_Dim != null) {
			if (tob._Dim == null) return false;
			if (!_Dim.equals(tob._Dim)) return false;
		} else
			if (tob._Dim != null) return false;

		return true;
	}

	public int 	
	hashCode()
	{
		int h = 0;

		// With h starting at 0 the result equals the list's own hash, or 0 for a null list,
		// matching the null handling in equals.
		h = 127*h + (_Dim  != null ? _Dim.hashCode()  : 0);

		return h;
	}

	public String 	
	toString()
	{
		// Produces text such as <<dim_list dim=[...]>>, leaving out the dim part when the list is
		// null.
		StringBuffer sb = new StringBuffer("<<dim_list");

		if (_Dim  != null) { sb.append(" dim="); sb.append(_Dim.toString()); }

		sb.append(">>");
		return sb.toString();
	}

	public static Dispatcher
	newDispatcher()
	{
		return Cell.newDispatcher();
	}

	// Predicates to check list contents on addition & update.

	private static class DimPredicate
		implements PredicatedLists.Predicate
	{
		public void 
		check(Object ob)
		{
			if (!(ob instanceof Dim))
				throw new InvalidContentObjectException(ob, Dim.class);
		}
	}

}
