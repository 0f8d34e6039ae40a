/*
 * Binds a "meta" element to two string fields. unmarshal reads the attributes from the scanner and
 * marshal writes them back. validateThis requires only the name, and equals and hashCode compare
 * both fields, treating null as a value. Each setter calls invalidate when given null.
 */
package org.miribex.xml;

import java.io.IOException;

import javax.xml.bind.DuplicateAttributeException;
import javax.xml.bind.Element;
import javax.xml.bind.InvalidAttributeException;
import javax.xml.bind.LocalValidationException;
import javax.xml.bind.MarshallableObject;
import javax.xml.bind.Marshaller;
import javax.xml.bind.MissingAttributeException;
import javax.xml.bind.StructureValidationException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

/**
 * A "meta" element with two string attributes, name (required) and value, and no content.
 */
public class Meta extends MarshallableObject implements Element {
	
	
	private String _Name;
	private String _Value;
	
	public String getName() {
		return _Name;
	}
	
	public void setName(String v) {
		this._Name = v;
		// Only null calls invalidate, since a non-null name cannot fail validateThis.
		if (v == null) {
			invalidate();
		}
	}
	
	public String getValue() {
		return _Value;
	}
	
	public void setValue(String v) {
		this._Value = v;
		if (v == null) {
			invalidate();
		}
	}
	
	public void validateThis()
	throws LocalValidationException {
		// The value attribute is optional, so only an absent name fails local validation.
		if (_Name == null)
			throw new MissingAttributeException("name");
	}
	
	public void validate(Validator v)
	throws StructureValidationException {
	}
	
	public void marshal(Marshaller m)
	throws IOException {
		XMLWriter w = m.writer();
		
		w.start("meta");
		// The name is written unconditionally, so marshal needs an object with a name. A null
		// value just leaves out its attribute.
		w.attribute("name", _Name.toString());
		if (_Value != null)
			w.attribute("value", _Value.toString());
		w.end("meta");
	}
	
	public void unmarshal(Unmarshaller u)
	throws UnmarshalException {
		XMLScanner xs = u.scanner();
		u.validator();
		String an;
		
		xs.takeStart("meta");
		// Attributes may come in any order. A repeated one throws DuplicateAttributeException, and
		// any other name throws InvalidAttributeException.
		while (xs.atAttribute()) {
			an = xs.takeAttributeName();
			if (an.equals("name")) {
				if (_Name != null)
					throw new DuplicateAttributeException(an);
				_Name = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("value")) {
				if (_Value != null)
					throw new DuplicateAttributeException(an);
				_Value = xs.takeAttributeValue();
				continue;
			}
			throw new InvalidAttributeException(an);
		}
		// The element has no content, so its end tag must follow the attributes directly.
		xs.takeEnd("meta");
	}
	
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof Meta))
			return false;
		Meta tob = (Meta)ob;
		return (_Name == null ? tob._Name == null : _Name.equals(tob._Name))
			&& (_Value == null ? tob._Value == null : _Value.equals(tob._Value));
	}
	
	public int hashCode() {
		int h = 0;
		// For example, a name hash of 3 and a value hash of 5 give 3*127+5 = 386. A null field
		// counts as 0.
		h = h * 127 + ((_Name != null) ? _Name.hashCode() : 0);
		h = h * 127 + ((_Value != null) ? _Value.hashCode() : 0);
		return h;
	}
	
}
