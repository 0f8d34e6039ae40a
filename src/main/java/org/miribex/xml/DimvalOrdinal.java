/*
 * Pairs a dimension value with its original position in its list.
 */
package org.miribex.xml;

class DimvalOrdinal 
{
	int ordinal;
	String dimval;
	DimvalOrdinal(int o, String d)
	{
		ordinal = o;
		dimval = d;
	}
}
