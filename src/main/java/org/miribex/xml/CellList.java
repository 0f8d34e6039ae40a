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

/**
 * A "cell_list" element with no attributes and an ordered list of cell children. _Cell null means
 * missing content, which is invalid; an empty list is valid.
 */
public class CellList extends MarshallableObject implements Element {
	
	
	/**
	 * Only Cell objects may be added. CellPredicate throws InvalidContentObjectException for
	 * anything else.
	 */
	private List _Cell
	= PredicatedLists.createInvalidating(
	this,
	new CellPredicate(),
	new ArrayList());
	private PredicatedLists.Predicate pred_Cell
	= new CellPredicate();
	
	/**
	* Get the value of cell
	*
	* @return Value of cell.
	*/
	
	public List getCell() {
		// Returns the live list, not a copy, so callers add to it directly. It is null after
		// deleteCell().
		return _Cell;
	}
	
	/**
	* Delete the value of cell, making it
	* missing.
	*/
	
	public void deleteCell() {
		_Cell = null;
		invalidate();
	}
	
	/**
	* Empty the list of cell, leaving it valid but
	* containing no items.
	*/
	
	public void emptyCell() {
		_Cell = PredicatedLists.createInvalidating(
		this,
		pred_Cell,
		new ArrayList());
	}
	
	/**
	* Validate this element and its attributes and content.
	*
	* @throws LocalValidationException if this element or any of
	*			      its content is invalid
	*/
	
	public void validateThis()
	throws LocalValidationException {
		if (_Cell == null)
			throw new MissingContentException("cell");
	}
	
	/**
	* Validate the content of this element.
	*
	* @param v  The validator
	*
	* @throws StructureValidationException if its content is invalid
	*/
	
	public void validate(Validator v)
	throws StructureValidationException {
		// Assumes _Cell is non-null, which validateThis requires. Children are validated in list
		// order.
		Iterator i = _Cell.iterator();
		while (i.hasNext()) {
			v.validate((ValidatableObject)i.next());
		}
	}
	
	/**
	* Marshal this element to the given writer.
	*
	* @param m	   The marshaller
	*
	* @throws IOException if an I/O error occurs while marshalling
	*/
	
	public void marshal(Marshaller m)
	throws IOException {
		XMLWriter w = m.writer();
		
		w.start("cell_list");
		Iterator i = _Cell.iterator();
		while (i.hasNext()) {
			m.marshal((MarshallableObject)i.next());
		}
		w.end("cell_list");
	}
	
	/**
	* Unmarshal this element from the given unmarshaller.
	*
	* @param u	   The unmarshaller
	*
	* @throws UnmarshalException if the input cannot be unmarshalled
	*/
	
	public void unmarshal(Unmarshaller u)
	throws UnmarshalException {
		XMLScanner xs = u.scanner();
		u.validator();
		
		String an;
		
		xs.takeStart("cell_list");
		// No attributes are allowed, so the first one found fails the element.
		if (xs.atAttribute()) {
			an = xs.takeAttributeName();
			throw new InvalidAttributeException(an);
		}
		// Children are collected in a separate list that replaces _Cell only after all are read,
		// so an exception midway leaves the previous list in place.
		List l = PredicatedLists.create(
		this,
		pred_Cell,
		new ArrayList());
		// Stops at the first start tag not named cell. takeEnd must then find the closing
		// cell_list tag.
		while (xs.atStart("cell")) {
			Cell t;
			// The cast holds because the dispatcher maps "cell" to Cell.
			t = (Cell)u.unmarshal();
			l.add(t);
		}
		_Cell = PredicatedLists.createInvalidating(
		this,
		pred_Cell,
		l);
		
		xs.takeEnd("cell_list");
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static CellList unmarshal(InputStream in)
	throws UnmarshalException {
		return unmarshal(XMLScanner.open(in));
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static CellList unmarshal(XMLScanner xs)
	throws UnmarshalException {
		return unmarshal(xs, newDispatcher());
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static CellList unmarshal(XMLScanner xs, Dispatcher d)
	throws UnmarshalException {
		return (CellList)d.unmarshal(
		xs, CellList.class);
	}
	
	/**
	* Compare for equality.
	*/
	
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof CellList))
			return false;
		CellList tob = (CellList)ob;
		
		if (_Cell != null) {
			if (tob._Cell == null)
				return false;
			// Uses list equality: the same cells in the same order.
			if (!_Cell.equals(tob._Cell))
				return false;
		} else if (tob._Cell != null) {
				return false;
		}
		return true;
	}
	
	/**
	* Return a hash code for this object.
	*/
	
	public int hashCode() {
		int h = 0;
		h = h * 127 + ((_Cell != null)
		? _Cell.hashCode()
		: 0);
		return h;
	}
	
	/**
	* Display this object as a string.
	*/
	
	public String toString() {
		StringBuffer sb = new StringBuffer("<<cell_list");
		if (_Cell != null) {
			sb.append(" cell=");
			sb.append(_Cell.toString());
		}
		sb.append(">>");
		return sb.toString();
	}
	
	/**
	* Return a dispatcher for this class.
	*/
	
	public static Dispatcher newDispatcher() {
		return Cell.newDispatcher();
	}
	
	private static class CellPredicate
	implements PredicatedLists.Predicate {
		
		public void check(Object ob) {
			if (!(ob instanceof Cell)) {
				throw new InvalidContentObjectException(
				ob, Cell.class);
			}
		}
		
	}
	
}
//Local Variables:
//mode: java
//end:
