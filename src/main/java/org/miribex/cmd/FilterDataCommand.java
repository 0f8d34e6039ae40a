package org.miribex.cmd;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;

public class FilterDataCommand extends Command {
		/**
		 * Execute Command.
		 *
		 * @return true if forward to JSP is required, false otherwise.
		 * @throws Exception 
		 */	
	public boolean execute(ChartBean cb, String[] args) throws Exception{
		String p = args[0];
		ChartBean newChartBean = null;
		if(p != null && p.length() > 0) {
			ChartData d = ChartData.filterChartData(cb.getChartData(), p);
			newChartBean = new ChartBean(d);
			setAttribute("chartbean", newChartBean);
			return true;
		}
		return false;
	}
	
	/**
		 * Not supported without arguments; always throws.
		 */	
	public boolean execute() throws Exception{
		throw new Exception("Histogram command does not support this.");
	}
}
