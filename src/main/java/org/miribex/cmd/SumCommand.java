/*
 * Builds a one-series line chart whose y value at each x is the sum of the y values at that x
 * across every series of the given chart. Sums accumulate in a Hashtable keyed by x value and then
 * become a new ChartBean; "next" receives the detail URL for its ID and "chartbean" the bean
 * itself. The no-argument execute is refused.
 */
package org.miribex.cmd;

import java.util.Enumeration;
import java.util.Hashtable;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;

public class SumCommand extends Command {

    public boolean execute(ChartBean cb, String[] args) throws Exception {


	XYSeriesCollection xysc = cb.getChartData().getDataset();
	Hashtable hash = new Hashtable();
	XYSeries series = new XYSeries("Total " + cb.getChartData().getHeader());
	XYSeriesCollection d = new XYSeriesCollection();

	for (int i=0; i<xysc.getSeriesCount(); i++) {

	    XYSeries xys = xysc.getSeries(i);

	    for (int j=0; j<xys.getItemCount(); j++) {

		Number val= xys.getXValue(j);

		// Each new x starts at zero; example: series A has (1, 2) and series B has (1, 3), so key
		// 1 ends at 5.0.
		if (hash.get(val) == null) {
		    hash.put(val,new Double("0"));
		}

		double yval = xys.getYValue(j).doubleValue();
		Double saved = (Double)hash.get(val);
		hash.put(val,new Double(saved.doubleValue()+yval));

	    }
	}

	Enumeration e = hash.keys();
	// Keys come out in Hashtable order, not sorted by x.
	while (e.hasMoreElements()) {

	    Double xval = (Double)e.nextElement();
	    series.add(xval,(Double)hash.get(xval));

	}

	d.addSeries(series);
 
	ChartData cd1 = new ChartData(cb.getChartData().getHeader(),
				   JFreeChartHelper.LINE_CHART,
				   d,
				   "Total " + cb.getChartData().getHeader(),
				   cb.getChartData().getYAxis(),
				   cb.getChartData().getYAxis());
    
        // The new bean is handed back through the "chartbean" attribute rather than cached here.
        ChartBean cb1 = new ChartBean(cd1);

 	String forwardURL = "xc?action=detail&id="+cb1.getID();

      setAttribute("next",forwardURL);
      setAttribute("chartbean",cb1);
      return true;

    }

    public boolean execute() throws Exception {
	throw new Exception("Histogram command does not support this.");	
    }


}
