package org.miribex.view.controller;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.view.model.XmlViewBean;
import org.miribex.view.utility.LRUCache;

/**
 * Splits a chart into one chart per series, cached like the charts of a file and listed the same
 * way.
 */
public class SplitChartBeanAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
	    ChartBean cb = (ChartBean) lruc.get(request.getParameter("id"));

	    if (cb == null) {
	        return error("Charbean is invalid");
	    }

	    ChartData cd = cb.getChartData();
	    XYSeriesCollection data = cd.getDataset();
	    ArrayList ids = new ArrayList();
	    for (int i = 0; i < data.getSeriesCount(); i++) {
	        ChartData part = new ChartData(cd.getName(), cd.getChartType(),
	                new XYSeriesCollection(data.getSeries(i)), cd.getHeader(), cd.getXAxis(), cd.getYAxis());
	        ChartBean partBean = new ChartBean(part);
	        lruc.put(partBean.getID(), partBean);
	        ids.add(partBean.getID());
	    }
	    // The list is cached under a name of its own, which the page shows as its file.
	    String list = "split-" + cb.getID();
	    lruc.put(list, ids);
	    return new ActionForward("/xmlview.jsp?file=" + list, new XmlViewBean());
	}
}
