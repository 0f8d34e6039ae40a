package org.miribex.db;

class QueryParam {
	static final int NUM_CONDITIONS = 3;

	// store the selection info
	class QuerySel {
		String sel = null; // column label the condition applies to
		String val = null; // value the column must equal
	}

	String plot = null; // column label to plot

	QuerySel[] qsel = new QuerySel[NUM_CONDITIONS];

	QueryParam() {
		for (int i = 0; i < qsel.length; i++)
			qsel[i] = new QuerySel();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("plot = " + plot);
		for (int i = 0; i < qsel.length; i++)
			sb.append("\n sel = " + qsel[i].sel + " val = " + qsel[i].val);
		return sb.toString();
	}

}
