/*
 * Plots a one-variable expression over a range given as four arguments: expression, start, end and
 * step. The expression is evaluated at start, start+step and so on while below end, and each
 * result becomes a point of a new series appended to the chart's dataset.
 */
package org.miribex.cmd;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.view.utility.Postfix;

public class AddAFunctionCommand extends Command
{
	public boolean execute(ChartBean cb, String[] args) throws Exception
	{
		if(args.length != 4)
		{
			throw new Exception("Incorrect no of arguments: " + args.length);
		}
		ChartData cd = cb.getChartData();

		String func = args[0];
		String start = args[1];
		String end = args[2];
		String step = args[3];

		if( step==null || step.length()==0 )
			step = "1";

		double ds = Double.parseDouble(start);
		double de = Double.parseDouble(end);
		double delta = Double.parseDouble(step);

		// These two checks make sure the loop below advances and ends.
		if( de <= ds )
		{
			throw new Exception("Error: End less or equal than start. " + end + " <= " + start );
		}
		if( delta <= 0 )
		{
			throw new Exception("Error: Step should be non-negative" + delta);
		}

		XYSeries series = new XYSeries("Y="+func);
		Postfix p = new Postfix(func);

		// End is excluded: start 0, end 1, step 0.25 gives x = 0, 0.25, 0.5 and 0.75.
		for( double d=ds; d<de; d+=delta )
		{
			double result = p.evaluate(d);
			series.add(d, result);
		}

		XYSeriesCollection data = cd.getDataset();
		data.addSeries(series);

		setAttribute("chartbean", cb);

		return true;
	}

	public boolean execute() throws Exception
	{
		throw new Exception("Histogram command does not support this.");
	}
}
