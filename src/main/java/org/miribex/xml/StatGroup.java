/*
 * Binds a "stat_group" element. unmarshal reads three attributes in any order, then a cell_list
 * child and a dim_list child through the unmarshaller. marshal writes them back in the same order
 * and hands the children to the marshaller. validateThis checks the required name and both
 * children. validate passes the children on to the validator for their own checks. equals and
 * hashCode cover all five fields, using the children's own equals and hashCode.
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
import javax.xml.bind.MissingContentException;
import javax.xml.bind.StructureValidationException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;
import javax.xml.marshal.XMLScanner;
import javax.xml.marshal.XMLWriter;

/**
 * A "stat_group" element with three string attributes, name (required), display and type, and
 * two children in this order: a cell_list and a dim_list, both required.
 */
public class StatGroup extends MarshallableObject implements Element {
	
	
	private String _Name;
	private String _Display;
	private String _Type;
	private CellList _CellList;
	private DimList _DimList;
	
	public String getName() {
		return _Name;
	}
	
	public void setName(String v) {
		this._Name = v;
		// The attribute setters call invalidate only for null. The child setters below call it for
		// any value.
		if (v == null) {
			invalidate();
		}
	}
	
	public String getDisplay() {
		return _Display;
	}
	
	public void setDisplay(String v) {
		this._Display = v;
		if (v == null) {
			invalidate();
		}
	}
	
	public String getType() {
		return _Type;
	}
	
	public void setType(String v) {
		this._Type = v;
		if (v == null) {
			invalidate();
		}
	}
	
	public CellList getCellList() {
		return _CellList;
	}
	
	public void setCellList(CellList v) {
		this._CellList = v;
		// Any new child, null or not, calls invalidate.
		invalidate();
	}
	
	public DimList getDimList() {
		return _DimList;
	}
	
	public void setDimList(DimList v) {
		this._DimList = v;
		invalidate();
	}
	
	public void validateThis()
	throws LocalValidationException {
		if (_Name == null)
			throw new MissingAttributeException("name");
		if (_CellList == null)
			throw new MissingContentException("cell_list");
		if (_DimList == null)
			throw new MissingContentException("dim_list");
	}
	
	public void validate(Validator v)
	throws StructureValidationException {
		// Structure validation continues into both children, which carry their own rules.
		v.validate(_CellList);
		v.validate(_DimList);
	}
	
	public void marshal(Marshaller m)
	throws IOException {
		XMLWriter w = m.writer();
		
		w.start("stat_group");
		// Attributes go out before the children because the start tag closes once content begins.
		// display and type are left out when null.
		w.attribute("name", _Name.toString());
		if (_Display != null)
			w.attribute("display", _Display.toString());
		if (_Type != null)
			w.attribute("type", _Type.toString());
		// Children are written as cell_list then dim_list, the order unmarshal reads them in.
		m.marshal(_CellList);
		m.marshal(_DimList);
		w.end("stat_group");
	}
	
	public void unmarshal(Unmarshaller u)
	throws UnmarshalException {
		XMLScanner xs = u.scanner();
		u.validator();
		String an;
		
		xs.takeStart("stat_group");
		while (xs.atAttribute()) {
			an = xs.takeAttributeName();
			if (an.equals("name")) {
				if (_Name != null)
					throw new DuplicateAttributeException(an);
				_Name = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("display")) {
				if (_Display != null)
					throw new DuplicateAttributeException(an);
				_Display = xs.takeAttributeValue();
				continue;
			}
			if (an.equals("type")) {
				if (_Type != null)
					throw new DuplicateAttributeException(an);
				_Type = xs.takeAttributeValue();
				continue;
			}
			throw new InvalidAttributeException(an);
		}
		// A missing child is left null, for validateThis to report.
		if (xs.atStart("cell_list"))
			_CellList = (CellList)u.unmarshal();
		// dim_list is looked for only after cell_list, so the children are accepted only in that
		// order.
		if (xs.atStart("dim_list"))
			_DimList = (DimList)u.unmarshal();
		xs.takeEnd("stat_group");
	}
	
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof StatGroup))
			return false;
		StatGroup tob = (StatGroup)ob;
		return same(_Name, tob._Name) && same(_Display, tob._Display) && same(_Type, tob._Type)
			&& same(_CellList, tob._CellList) && same(_DimList, tob._DimList);
	}
	
	/**
	 * Null-aware equality: two nulls match, but null and non-null do not.
	 */
	private static boolean same(Object a, Object b) {
		return (a == null) ? b == null : a.equals(b);
	}
	
	public int hashCode() {
		int h = 0;
		h = h * 127 + ((_Name != null) ? _Name.hashCode() : 0);
		h = h * 127 + ((_Display != null) ? _Display.hashCode() : 0);
		h = h * 127 + ((_Type != null) ? _Type.hashCode() : 0);
		h = h * 127 + ((_CellList != null) ? _CellList.hashCode() : 0);
		// Each earlier field is multiplied by 127 once per later field. For example, with name
		// hash 1 and every other field null, h is 127^4.
		h = h * 127 + ((_DimList != null) ? _DimList.hashCode() : 0);
		return h;
	}
	
}
