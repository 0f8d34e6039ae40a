package org.miribex.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.ConversionException;
import javax.xml.bind.Dispatcher;
import javax.xml.bind.DuplicateAttributeException;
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
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

/**
 * A "dim" element with five optional string attributes and a list of dimval text children. A null
 * attribute is absent. A null _Dimval is missing content, while an empty list is valid.
 */
public class Dim extends MarshallableObject implements Element {
	
	
	private String _Ordinal;
	private String _Group;
	private String _Level;
	private String _Name;
	private String _Color;
	/**
	 * Holds Strings only. DimvalPredicate rejects anything else with
	 * InvalidContentObjectException.
	 */
	private List _Dimval
	= PredicatedLists.createInvalidating(
	this,
	new DimvalPredicate(),
	new ArrayList());
	private PredicatedLists.Predicate pred_Dimval
	= new DimvalPredicate();
	
	/**
	* Get the value of ordinal
	*
	* @return Value of ordinal.
	*/
	
	public String getOrdinal() {
		return _Ordinal;
	}
	
	/**
	* Set the value of ordinal
	*
	* @param v  Value to assign to ordinal
	*/
	
	public void setOrdinal(String v) {
		this._Ordinal = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of group
	*
	* @return Value of group.
	*/
	
	public String getGroup() {
		return _Group;
	}
	
	/**
	* Set the value of group
	*
	* @param v  Value to assign to group
	*/
	
	public void setGroup(String v) {
		this._Group = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of level
	*
	* @return Value of level.
	*/
	
	public String getLevel() {
		return _Level;
	}
	
	/**
	* Set the value of level
	*
	* @param v  Value to assign to level
	*/
	
	public void setLevel(String v) {
		this._Level = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of name
	*
	* @return Value of name.
	*/
	
	public String getName() {
		return _Name;
	}
	
	/**
	* Set the value of name
	*
	* @param v  Value to assign to name
	*/
	
	public void setName(String v) {
		this._Name = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of color
	*
	* @return Value of color.
	*/
	
	public String getColor() {
		return _Color;
	}
	
	/**
	* Set the value of color
	*
	* @param v  Value to assign to color
	*/
	
	public void setColor(String v) {
		this._Color = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of dimval
	*
	* @return Value of dimval.
	*/
	
	public List getDimval() {
		// Returns the live list, not a copy. It is null after deleteDimval().
		return _Dimval;
	}
	
	/**
	* Delete the value of dimval, making it
	* missing.
	*/
	
	public void deleteDimval() {
		// Makes the content missing, so validateThis fails until emptyDimval() or unmarshal
		// installs a list.
		_Dimval = null;
		invalidate();
	}
	
	/**
	* Empty the list of dimval, leaving it valid but
	* containing no items.
	*/
	
	public void emptyDimval() {
		_Dimval = PredicatedLists.createInvalidating(
		this,
		pred_Dimval,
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
		// Only the list's presence is checked here. All five attributes may be null.
		if (_Dimval == null)
			throw new MissingContentException("dimval");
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
		
		w.start("dim");
		if (_Ordinal != null)
			w.attribute("ordinal", _Ordinal.toString());
		if (_Group != null)
			w.attribute("group", _Group.toString());
		if (_Level != null)
			w.attribute("level", _Level.toString());
		if (_Name != null)
			w.attribute("name", _Name.toString());
		if (_Color != null)
			w.attribute("color", _Color.toString());
		// All attributes must be written before the first dimval leaf. The String cast holds
		// because the predicate admits only Strings. A null _Dimval fails here, so validate first.
		Iterator i = _Dimval.iterator();
		while (i.hasNext()) {
			w.leaf("dimval", ((String)i.next()).toString());
		}
		w.end("dim");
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
		
		xs.takeStart("dim");
		while (xs.atAttribute()) {
			an = xs.takeAttributeName();
			if (an.equals("ordinal")) {
				// The duplicate test looks at the field, so read into a fresh Dim. An attribute
				// already set throws on its first occurrence.
				if (_Ordinal != null)
					throw new DuplicateAttributeException(an);
				_Ordinal = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("group")) {
				if (_Group != null)
					throw new DuplicateAttributeException(an);
				_Group = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("level")) {
				if (_Level != null)
					throw new DuplicateAttributeException(an);
				_Level = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("name")) {
				if (_Name != null)
					throw new DuplicateAttributeException(an);
				_Name = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("color")) {
				if (_Color != null)
					throw new DuplicateAttributeException(an);
				_Color = xs.takeAttributeValue();
				continue;
			}
			// Any attribute outside the five known names fails the element.
			throw new InvalidAttributeException(an);
		}
		// A plain list is used while reading. Every entry comes from String.valueOf, so all of
		// them pass the predicate when the list is wrapped at the end.
		List l = new ArrayList();
		// Reads consecutive dimval children only. The loop ends at any other token, which
		// takeEnd("dim") must then accept.
		while (xs.atStart() && xs.atStart("dimval")) {
			String t2;
			xs.takeStart("dimval");
			String s2;
			// An empty dimval gives "", never null, so every list entry is a non-null String.
			if (xs.atChars(0)) {
				s2 = xs.takeChars(0);
			} else {
				s2 = "";
			}
			try {
				t2 = String.valueOf(s2);
			} catch (Exception x) {
				throw new ConversionException("dimval", x);
			}
			l.add(t2);
			xs.takeEnd("dimval");
		}
		// _Dimval is replaced only after every dimval is read, so a failure partway leaves the old
		// list in place.
		_Dimval = PredicatedLists.createInvalidating(
		this,
		pred_Dimval,
		l);
		
		xs.takeEnd("dim");
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Dim unmarshal(InputStream in)
	throws UnmarshalException {
		return unmarshal(XMLScanner.open(in));
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Dim unmarshal(XMLScanner xs)
	throws UnmarshalException {
		return unmarshal(xs, newDispatcher());
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Dim unmarshal(XMLScanner xs, Dispatcher d)
	throws UnmarshalException {
		return (Dim)d.unmarshal(
		xs, Dim.class);
	}
	
	/**
	* Compare for equality.
	*/
	
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof Dim))
			return false;
		Dim tob = (Dim)ob;
		
		if (_Ordinal != null) {
			if (tob._Ordinal == null)
				return false;
			if (!_Ordinal.equals(tob._Ordinal))
				return false;
		} else if (tob._Ordinal != null) {
				return false;
		}
		if (_Group != null) {
			if (tob._Group == null)
				return false;
			if (!_Group.equals(tob._Group))
				return false;
		} else if (tob._Group != null) {
				return false;
		}
		if (_Level != null) {
			if (tob._Level == null)
				return false;
			if (!_Level.equals(tob._Level))
				return false;
		} else if (tob._Level != null) {
				return false;
		}
		if (_Name != null) {
			if (tob._Name == null)
				return false;
			if (!_Name.equals(tob._Name))
				return false;
		} else if (tob._Name != null) {
				return false;
		}
		if (_Color != null) {
			if (tob._Color == null)
				return false;
			if (!_Color.equals(tob._Color))
				return false;
		} else if (tob._Color != null) {
				return false;
		}
		if (_Dimval != null) {
			if (tob._Dimval == null)
				return false;
			// Uses list equality: the same values in the same order.
			if (!_Dimval.equals(tob._Dimval))
				return false;
		} else if (tob._Dimval != null) {
				return false;
		}
		return true;
	}
	
	/**
	* Return a hash code for this object.
	*/
	
	public int hashCode() {
		// With only name "x" (hash 120) set and an empty dimval list (hash 1), the steps are 0, 0,
		// 0, 120, 15240, then 15240 * 127 + 1 = 1935481.
		int h = 0;
		h = h * 127 + ((_Ordinal != null)
		? _Ordinal.hashCode()
		: 0);
		h = h * 127 + ((_Group != null)
		? _Group.hashCode()
		: 0);
		h = h * 127 + ((_Level != null)
		? _Level.hashCode()
		: 0);
		h = h * 127 + ((_Name != null)
		? _Name.hashCode()
		: 0);
		h = h * 127 + ((_Color != null)
		? _Color.hashCode()
		: 0);
		h = h * 127 + ((_Dimval != null)
		? _Dimval.hashCode()
		: 0);
		return h;
	}
	
	/**
	* Display this object as a string.
	*/
	
	public String toString() {
		// This is debug text only. Values are neither quoted nor escaped, so the result is not
		// XML.
		StringBuffer sb = new StringBuffer("<<dim");
		if (_Ordinal != null) {
			sb.append(" ordinal=");
			sb.append(_Ordinal.toString());
		}
		if (_Group != null) {
			sb.append(" group=");
			sb.append(_Group.toString());
		}
		if (_Level != null) {
			sb.append(" level=");
			sb.append(_Level.toString());
		}
		if (_Name != null) {
			sb.append(" name=");
			sb.append(_Name.toString());
		}
		if (_Color != null) {
			sb.append(" color=");
			sb.append(_Color.toString());
		}
		if (_Dimval != null) {
			sb.append(" dimval=");
			sb.append(_Dimval.toString());
		}
		sb.append(">>");
		return sb.toString();
	}
	
	/**
	* Return a dispatcher for this class.
	*/
	
	public static Dispatcher newDispatcher() {
		// Shares Cell's dispatcher, so every element name maps the same way whichever class starts
		// the read.
		return Cell.newDispatcher();
	}
	
	private static class DimvalPredicate
	implements PredicatedLists.Predicate {
		
		public void check(Object ob) {
			if (!(ob instanceof String)) {
				throw new InvalidContentObjectException(
				ob, String.class);
			}
		}
		
	}
	
}
//Local Variables:
//mode: java
//end:
