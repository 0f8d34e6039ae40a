package org.miribex.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.ConversionException;
import javax.xml.bind.Dispatcher;
import javax.xml.bind.DuplicateAttributeException;
import javax.xml.bind.Element;
import javax.xml.bind.InvalidAttributeException;
import javax.xml.bind.LocalValidationException;
import javax.xml.bind.MarshallableObject;
import javax.xml.bind.Marshaller;
import javax.xml.bind.StructureValidationException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

/**
 * A "cell" element with three optional string attributes (ordinal, color, type) and text content.
 * A null field means absent, and equals, hashCode, marshal and toString all treat it that way.
 */
public class Cell extends MarshallableObject implements Element {
	
	
	private String _Ordinal;
	private String _Color;
	private String _Type;
	private String _Content;
	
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
		// Only null triggers invalidate(). Assigning a non-null value does not restore validity by
		// itself.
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
	* Get the value of type
	*
	* @return Value of type.
	*/
	
	public String getType() {
		return _Type;
	}
	
	/**
	* Set the value of type
	*
	* @param v  Value to assign to type
	*/
	
	public void setType(String v) {
		this._Type = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Get the value of content
	*
	* @return Value of content.
	*/
	
	public String getContent() {
		return _Content;
	}
	
	/**
	* Set the value of content
	*
	* @param v  Value to assign to content
	*/
	
	public void setContent(String v) {
		this._Content = v;
		if (v == null) {
			invalidate();
		}
	}
	
	/**
	* Validate this element and its attributes and content.
	*
	* @throws LocalValidationException if this element or any of
	*			      its content is invalid
	*/
	
	public void validateThis()
	throws LocalValidationException {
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
		
		w.start("cell");
		// Null fields are skipped, not written as empty attributes. Output order is ordinal,
		// color, type, then content.
		if (_Ordinal != null)
			w.attribute("ordinal", _Ordinal.toString());
		if (_Color != null)
			w.attribute("color", _Color.toString());
		if (_Type != null)
			w.attribute("type", _Type.toString());
		
		if (_Content != null)
			w.chars(_Content.toString());
		w.end("cell");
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
		
		xs.takeStart("cell");
		while (xs.atAttribute()) {
			an = xs.takeAttributeName();
			if (an.equals("ordinal")) {
				// The duplicate test looks at the field, not at earlier input. Unmarshalling into
				// an object that already has ordinal set throws here on the first occurrence, so
				// read into a fresh instance.
				if (_Ordinal != null)
					throw new DuplicateAttributeException(an);
				_Ordinal = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("color")) {
				if (_Color != null)
					throw new DuplicateAttributeException(an);
				_Color = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("type")) {
				if (_Type != null)
					throw new DuplicateAttributeException(an);
				_Type = xs.takeAttributeValue();
				continue;
			}
			// Any attribute other than ordinal, color or type fails the whole element.
			throw new InvalidAttributeException(an);
		}
		String s2;
		// Missing text gives "" rather than null. After unmarshal, _Content is never null, so
		// marshal always calls w.chars.
		if (xs.atChars(0)) {
			s2 = xs.takeChars(0);
		} else {
			s2 = "";
		}
		try {
			_Content = String.valueOf(s2);
		} catch (Exception x) {
			throw new ConversionException("content", x);
		}
		
		xs.takeEnd("cell");
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Cell unmarshal(InputStream in)
	throws UnmarshalException {
		return unmarshal(XMLScanner.open(in));
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Cell unmarshal(XMLScanner xs)
	throws UnmarshalException {
		return unmarshal(xs, newDispatcher());
	}
	
	/**
	* Unmarshal this class.
	*/
	
	public static Cell unmarshal(XMLScanner xs, Dispatcher d)
	throws UnmarshalException {
		return (Cell)d.unmarshal(
		xs, Cell.class);
	}
	
	/**
	* Compare for equality.
	*/
	
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof Cell))
			return false;
		Cell tob = (Cell)ob;
		
		if (_Ordinal != null) {
			if (tob._Ordinal == null)
				return false;
			if (!_Ordinal.equals(tob._Ordinal))
				return false;
		} else if (tob._Ordinal != null) {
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
		if (_Type != null) {
			if (tob._Type == null)
				return false;
			if (!_Type.equals(tob._Type))
				return false;
		} else if (tob._Type != null) {
				return false;
		}
		if (_Content != null) {
			if (tob._Content == null)
				return false;
			if (!_Content.equals(tob._Content))
				return false;
		} else if (tob._Content != null) {
				return false;
		}
		return true;
	}
	
	/**
	* Return a hash code for this object.
	*/
	
	public int hashCode() {
		// This is an order-dependent polynomial with base 127, with null counting as 0, and int
		// overflow wraps. With only ordinal "a" (hash 97) set, the result is 97 * 127^3 =
		// 198693151.
		int h = 0;
		h = h * 127 + ((_Ordinal != null)
		? _Ordinal.hashCode()
		: 0);
		h = h * 127 + ((_Color != null)
		? _Color.hashCode()
		: 0);
		h = h * 127 + ((_Type != null)
		? _Type.hashCode()
		: 0);
		h = h * 127 + ((_Content != null)
		? _Content.hashCode()
		: 0);
		return h;
	}
	
	/**
	* Display this object as a string.
	*/
	
	public String toString() {
		// This is debug text only. Values are neither quoted nor escaped, so the result is not
		// XML.
		StringBuffer sb = new StringBuffer("<<cell");
		if (_Ordinal != null) {
			sb.append(" ordinal=");
			sb.append(_Ordinal.toString());
		}
		if (_Color != null) {
			sb.append(" color=");
			sb.append(_Color.toString());
		}
		if (_Type != null) {
			sb.append(" type=");
			sb.append(_Type.toString());
		}
		if (_Content != null) {
			sb.append(" content=");
			sb.append(_Content.toString());
		}
		sb.append(">>");
		return sb.toString();
	}
	
	/**
	* Return a dispatcher for this class.
	*/
	
	public static Dispatcher newDispatcher() {
		// Every element name of the package is registered on one dispatcher, so any of them can be
		// read through it. Registration must come before freezeElementNameMap(). CellList and Dim
		// return this same setup.
		Dispatcher d = new Dispatcher();
		d.register("cell", Cell.class);
		d.register("cell_list", CellList.class);
		d.register("dim", Dim.class);
		d.register("dim_list", DimList.class);
		d.register("meta", Meta.class);
		d.register("stat_doc", StatDoc.class);
		d.register("stat_group", StatGroup.class);
		d.freezeElementNameMap();
		return d;
	}
	
}
//Local Variables:
//mode: java
//end:
