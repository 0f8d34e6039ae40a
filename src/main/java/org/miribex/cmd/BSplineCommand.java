/*
 * Adds a B-spline copy of each existing series to the chart and returns the bean as 'chartbean'.
 * The series count is read once before the loop, so the spline series appended during it are not
 * smoothed again.
 */
package org.miribex.cmd;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.view.utility.BSpline;

public class BSplineCommand extends Command
{
	public boolean execute(ChartBean cb, String[] args) throws Exception
	{
		XYSeriesCollection xysc = cb.getChartData().getDataset();
		int count = xysc.getSeriesCount();

		for( int i=0; i<count; i++ )
		{
			XYSeries xys = xysc.getSeries(i);
			XYSeries xnew = BSpline.bspline(xys);
			xysc.addSeries(xnew);
		}

		setAttribute("chartbean", cb);
		return true;
	}

	public boolean execute() throws Exception
	{
		throw new Exception("BSpline command does not support this.");
	}
}
