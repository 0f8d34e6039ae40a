/*
 * Turns each series of the current chart into a frequency series of its y values, then forwards to
 * a chart view of the result. All series share one value range, taken from the whole dataset, and
 * one array of count + 1 buckets, which is cleared after each series is copied out. The new
 * ChartBean is stored as chartbean and the view URL as next.
 */
package org.miribex.cmd;

import org.jfree.data.DatasetUtilities;
import org.jfree.data.Range;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;

public class HistogramCommand extends Command {
	/**
		 * Execute Histogram Command.
		 *
		 * @return true if forward to JSP is required, false otherwise.
		 * @throws Exception 
		 */	
	public boolean execute(ChartBean cb, String[] args) throws Exception{
		// Exactly two non-empty arguments are required, and args[0] is parsed as the bucket count.
		if(args.length != 2) {
			throw new Exception("Insufficient arguments to frequencyDataset");
		}
		String p = args[0];
		if(p == null || p.length() == 0){
			throw new Exception("Frequency period cannot be null");
		}
		p = args[1];
		if(p == null || p.length() == 0){
			throw new Exception("Frequency pattern cannot be null");
		}

		int count = Integer.parseInt(args[0]);

		XYSeriesCollection xysc = cb.getChartData().getDataset();

		Range range = DatasetUtilities.getRangeExtent(xysc);
		double lower = range.getLowerBound();
		double upper = range.getUpperBound();

		// The extra slot holds the top value, because the index formula gives count when val
		// equals upper.
		double[] freq = new double[count + 1];
		for (int i = 0; i < count; i++) {
		    freq[i] = 0;
        }
        
        XYSeriesCollection d = new XYSeriesCollection();
		for (int i = 0; i < xysc.getSeriesCount(); i++) {
		    XYSeries xys = xysc.getSeries(i);
			XYSeries xnew = new XYSeries("Frequncy of " + xys.getName());

			for (int j = 0; j < xys.getItemCount(); j++) {
				double val = xys.getYValue(j).doubleValue();
				// Example: with lower 0, upper 10 and count 5, val 7 gives 3.5, which truncates to
				// index 3, and val 10 gives index 5.
				int index = (int) (((val - lower) * count) / (upper - lower)); 

				if (val > upper || val < lower){
					System.out.println("ERROR: val=" + val + " lower=" + lower + " upper=" + upper + " index=" + index + " freq[index]=" + freq[index]);
				}

				freq[index] = freq[index] + 1;
				
			}
			
			for (int j = 0; j < count + 1; j++) {
				// Points sit at the lower edge of each bucket; in that example x is 0, 2, 4, 6, 8
				// and 10.
				xnew.add(lower + j * (upper - lower)/ count, freq[j]);
			}
			d.addSeries(xnew);
			for (int j = 0; j < count + 1; j++) {
			    freq[j] = 0;
			}
        }
        
		// Built as a line chart, while the forward URL asks chartview.jsp for an XY area chart.
		ChartData cd1 = new ChartData(cb.getChartData().getHeader(), JFreeChartHelper.LINE_CHART,
				d, "Frequncy of " + cb.getChartData().getHeader(), cb.getChartData()
						.getYAxis(), "Frequency");
		ChartBean cb1 = new ChartBean(cd1);
		String forwardURL = "chartview.jsp?id=" + cb1.getID()
				+ "&charttype=" + JFreeChartHelper.XYAREA_CHART;
		setAttribute("next", forwardURL);
		setAttribute("chartbean", cb1);
		return true;
		
	}
	
	/**
		 * Not supported without arguments; always throws.
		 */	
	public boolean execute() throws Exception{
		throw new Exception("Histogram command does not support this.");
	}
}
