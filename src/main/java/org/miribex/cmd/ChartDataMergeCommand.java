/*
 * Combines several cached charts into one line chart. The chart IDs and the LRU cache come in as
 * attributes. Every series of each cached chart is copied into a new dataset with that chart's
 * header prefixed to its name. Headers joined by commas form the title, and y axis labels joined
 * by slashes form the y label. The new bean is put in the cache and its ID returned as
 * 'chartbean'.
 */
package org.miribex.cmd;

import java.util.ArrayList;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.view.utility.LRUCache;

public class ChartDataMergeCommand extends Command
{
	public boolean execute() throws Exception
	{
		ArrayList chartBeanList = (ArrayList) getAttribute("chartbeanlist");

		XYSeriesCollection d = new XYSeriesCollection();
		LRUCache lruc = (LRUCache) getAttribute("lruc");

		String title = null;
		String yAxis = null;

		for( int i=0; i<chartBeanList.size(); i++ )
		{
			String id = (String) chartBeanList.get(i);
			ChartBean cb = (ChartBean) lruc.get(id);

			// IDs no longer in the cache are skipped, so they add neither series nor title text.
			if( cb != null )
			{
				ChartData cd = cb.getChartData();
				String hdr = cd.getHeader();
				mergeXYSeriesCollection( d, cd.getDataset(), hdr);
				if( title == null )
					title = hdr;
				else
					title = title + "," + hdr;

				if( yAxis == null )
					yAxis = cd.getYAxis();
				else
					yAxis += ("/" + cd.getYAxis());
			}
		}

		ChartData cd = new ChartData(title, JFreeChartHelper.LINE_CHART, d, title, "time", yAxis);
		ChartBean cb = new ChartBean(cd);
		setAttribute("chartbean", cb.getID());
		lruc.put(cb.getID(), cb);
		return true;
	}

	private boolean mergeXYSeriesCollection(XYSeriesCollection c1, XYSeriesCollection c2, String prefix) throws CloneNotSupportedException
	{
		if( c1 == c2 )
			return false; // Self copying is not allowed

		int count = c2.getSeriesCount();
		for( int i=0; i<count; i++ )
		{
			// A copy, so the merged chart's names leave the cached chart's series as they are
			XYSeries series = (XYSeries) c2.getSeries(i).clone();
			// Prefix 'cpu' and series 'user' give 'cpu user'.
			series.setName(prefix+" "+series.getName() );
			c1.addSeries(series);
		}
		return true;
	}
}
