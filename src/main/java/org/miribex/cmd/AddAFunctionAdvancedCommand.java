/*
 * Adds a series built by evaluating an expression across the existing series point by point. At
 * each index, the y values of all series, in series order, become the expression's parameters, and
 * the result is plotted against the first series' x value. The bean is handed back as 'chartbean'
 * with its y axis set to auto range.
 */
package org.miribex.cmd;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.view.utility.PostfixAdvanced;

public class AddAFunctionAdvancedCommand extends Command
{
	public boolean execute(ChartBean cb, String[] args) throws Exception
	{
		if(args.length != 1)
		{
			throw new Exception("Incorrect no of arguments: " + args.length);
		}
		String func = args[0];

		XYSeriesCollection xysc = cb.getChartData().getDataset();
		XYSeries series = new XYSeries("Y="+func);
		PostfixAdvanced p = new PostfixAdvanced(func);

		int noSeries = xysc.getSeriesCount();
		// Only indices present in every series are evaluated: with series of 5, 3 and 4 points the
		// new series gets 3 points. The dataset must hold at least one series.
		int itemCount = xysc.getSeries(0).getItemCount();
		for( int j=1; j<noSeries; j++)
			itemCount = Math.min(itemCount, xysc.getSeries(j).getItemCount());


		double par[] = new double[noSeries];
		for( int i=0; i<itemCount; i++)
		{
			for( int j=0; j<noSeries; j++)
			{
				par[j] = xysc.getSeries(j).getYValue(i).doubleValue();
			}
			double result = p.evaluate(par);
			series.add(xysc.getSeries(0).getXValue(i).doubleValue(), result);
		}

		xysc.addSeries(series);

		setAttribute("chartbean", cb);
		cb.getChartProperties().setAutoRange("Yes");
		return true;
	}

	public boolean execute() throws Exception
	{
		throw new Exception("Histogram command does not support this.");
	}
}
