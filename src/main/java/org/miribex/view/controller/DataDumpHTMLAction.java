/*
 * Renders the series of a cached chart as an HTML table. The header row gives each series two
 * columns, the chart's x-axis label and the series name, and each later row holds the x and y
 * values at one point index. Labels go through escapeHtml, while numbers are formatted with 0.##
 * and written as they are. escapeHtml replaces five markup characters one at a time and copies
 * every other character.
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

public class DataDumpHTMLAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    DecimalFormat df = (DecimalFormat) DataDumpHTMLAction.df.clone(); // a DecimalFormat serves one thread
	    LRUCache lruc = (LRUCache)request.getAttribute("lruc");
	    ChartBean cb = (ChartBean)lruc.get(request.getParameter("id"));
	
	    if(cb == null){
	        return error("Charbean is invalid");
	    }
	    
	    response.setContentType("text/html");
	    PrintWriter out = response.getWriter();
	    
	    out.println("<html><HEAD><TITLE>Miribex</TITLE><BODY BGCOLOR=\"#ffffff\">");
	    out.println("<table style=\"border=\"0\" cellpadding=\"4\" cellspacing=\"4\">");
	    
	    ChartData cd = cb.getChartData();
	    XYSeriesCollection data = cd.getDataset();
	    
	    out.println("<tr>");
	    for(int i = 0; i < data.getSeriesCount(); ++ i){
	        XYSeries xys = data.getSeries(i);
	        // Both header cells repeat for each series, so three series give six header cells.
	        out.print("<td style=\"background-color: rgb(255, 228, 196);\">" + escapeHtml(cd.getXAxis()) +
	                "</td><td style=\"background-color: rgb(255, 228, 196);\">" + escapeHtml(xys.getName()) + "</td>");
	    }
	    out.println("</tr>\n");
	    
	    XYSeries xys1 = data.getSeries(0);
	    
	    // Rows follow the first series' length; a series with fewer points leaves its two cells
	    // out of that row, so later series shift left.
	    for(int j = 0; j < xys1.getItemCount(); ++ j){
	        out.println("<tr>");
	        for(int i = 0; i < data.getSeriesCount(); ++ i){
	            XYSeries xys = data.getSeries(i);
	            if(xys.getItemCount() > j){
	                // Formatted numbers contain no markup characters, so they are not escaped.
	                out.print("<td>" + df.format(xys.getXValue(j).doubleValue()) + "</td><td>" + df.format(xys.getYValue(j).doubleValue()) + "</td>"); 
	            }
	        
	        }
	        out.println("</tr>");
	    }
	    
	    out.println("</table></body></html>");
	    out.close();
	    // The page is written directly, so no forward is returned.
	    return null;
	}

	// escapes markup characters so data labels are shown as text
	private static String escapeHtml(Object value){
	    String s = String.valueOf(value);
	    // Capacity starts at the input length; each replaced character lengthens the output and
	    // the buffer grows as needed.
	    StringBuffer sb = new StringBuffer(s.length());
	    for(int i = 0; i < s.length(); ++ i){
	        char c = s.charAt(i);
	        // Covers the five characters that matter in HTML text and quoted attributes, so a<b
	        // becomes a&lt;b. A null value prints as "null" through String.valueOf.
	        switch(c){
	        case '<': sb.append("&lt;"); break;
	        case '>': sb.append("&gt;"); break;
	        case '&': sb.append("&amp;"); break;
	        case '"': sb.append("&quot;"); break;
	        case '\'': sb.append("&#39;"); break;
	        default: sb.append(c);
	        }
	    }
	    return sb.toString();
	}

	private static DecimalFormat df = new DecimalFormat("0.##");
}
