/*
 * Writes the series of a cached chart as plain text columns: one header line of series names, then
 * one line per point index with an x and y pair for each series. The separator defaults to a tab
 * and can be set with the sep parameter.
 */
package org.miribex.view.controller;

import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.view.utility.LRUCache;

public class DataDumpAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    DecimalFormat df = (DecimalFormat) DataDumpAction.df.clone(); // a DecimalFormat serves one thread
	    LRUCache lruc = (LRUCache)request.getAttribute("lruc");
	    ChartBean cb = (ChartBean)lruc.get(request.getParameter("id"));
	
	    if(cb == null){
	        return error("Charbean is invalid");
	    }
	    
	    response.setContentType("text/plain");
	    PrintWriter out = response.getWriter();
	    
	    String separator = request.getParameter("sep");
	    if(separator == null) separator = "\t";
	    
	    ChartData cd = cb.getChartData();
	    XYSeriesCollection data = cd.getDataset();
	    for(int i = 0; i < data.getSeriesCount(); ++ i){
	        XYSeries xys = data.getSeries(i);
	        out.print(xys.getName() + separator);
	    }
	    // println of a newline string ends each line with two line breaks, leaving a blank line
	    // between rows.
	    out.println("\n");
	    
	    XYSeries xys1 = data.getSeries(0);
	    
	    // The row count comes from the first series: a shorter series leaves its pair out of later
	    // rows, shifting the rest left, and points past the first series' length are not written.
	    for(int j = 0; j < xys1.getItemCount(); ++ j){
	        for(int i = 0; i < data.getSeriesCount(); ++ i){
	            XYSeries xys = data.getSeries(i);
	            if(xys.getItemCount() > j){
	                // The 0.## pattern keeps at most two decimals, e.g. 3.14159 prints as 3.14 and
	                // 2.0 as 2.
	                out.print(df.format(xys.getXValue(j).doubleValue()) + separator + df.format(xys.getYValue(j).doubleValue()) + separator); 
	            }
	        }
	        out.println("\n");
	        
	    }
	    
	    out.close();
	    // The response is written and closed here, so no forward is returned.
	    return null;
	}

	private static DecimalFormat df = new DecimalFormat("0.##");
}
