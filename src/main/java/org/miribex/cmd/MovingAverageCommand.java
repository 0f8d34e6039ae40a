/*
 * Adds a moving-average series to the current chart for each series whose name matches an optional
 * pattern, then hands the same ChartBean back as chartbean.
 */
package org.miribex.cmd;

import java.util.regex.Pattern;

import org.jfree.data.MovingAverage;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;

/**
 * Class that implements Moving Average MIRIBEX command.
 */
public class MovingAverageCommand extends Command {
	public boolean execute(ChartBean cb, String[] args) throws Exception {
		double period = Double.parseDouble(args[0]);

		// args[1], when present, is a regular expression that must match the whole series name;
		// null, empty or all selects every series.
		String range = "all";
		if(args != null && args.length > 1)
			range = args[1];

		boolean all = false;
		
		XYSeries newSeries;
		XYSeriesCollection data = cb.getChartData().getDataset();
		// count is read before the loop, so series added inside it are not averaged again.
		int count = data.getSeriesCount();

		if (range == null || range.length() == 0 ||
		    range.equalsIgnoreCase("all")) 
		    all = true;

		for (int i = 0; i < count; i++) {
		    String seriesName = data.getSeriesName(i);
		    // The period is truncated for the title, so 7.5 gives 7 Moving Average for the series
		    // name.
		    String title = (int) period + " Moving Average for " + seriesName;
		    if (all || Pattern.matches(range, seriesName)) {
		        newSeries = MovingAverage.createMovingAverage(data, i, title,
		    	                            period, 0.0);
		        // The new series goes into cb's own dataset, so the chart is changed in place.
		        data.addSeries(newSeries);
            }
        }
        setAttribute("chartbean", cb);
        
		return true;
	}
	
	
	/**
		 * Execute MovingAverage Command.
		 *
		 * @return true if forward to JSP is required, false otherwise.
		 */	
	public boolean execute() throws Exception{
		throw new Exception("MovingAverage command does not support this.");
	}

}
