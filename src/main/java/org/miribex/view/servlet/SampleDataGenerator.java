/*
 * Builds a demo chart from random data and hands it to the chart views by way of the session
 * cache. Three XYSeries get 10 points each, which become a line-chart ChartData wrapped in a
 * ChartBean. The bean is stored in the session's LRUCache under its own ID, then the request is
 * forwarded to /xc with action=detail and that id.
 */
package org.miribex.view.servlet;

import java.io.IOException;
import java.util.Random;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.view.utility.LRUCache;

/**
 * This servlet creates a sample set of data for a Chart Viewer.
 * It generates 10 X and Y coordinates per series with random values and
 * displays it as an xy line graph.
 */
public class SampleDataGenerator extends HttpServlet {
    public void init(ServletConfig config)
        throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    protected void processRequest(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
    	ChartBean cb;
        try {
            HttpSession session = request.getSession(true);
            // Because only the bean's id travels in the forward URL, the bean has to be in this
            // session's cache before the forward.
            LRUCache lruc = LRUCache.getLRUCache(session, true);

            // Generate some data
            XYSeries series = new XYSeries("Random Data");
            XYSeries series2 = new XYSeries("Some more Random Data");
            XYSeries series3 = new XYSeries("More Random Data");
            Random r = new Random();

            // x runs from 0 to 9; nextDouble is in [0,1), so the three series fall in [0,100),
            // [0,200) and [0,300). For example, a draw of 0.25 gives 25 in the first series.
            for (int i = 0; i < 10; i++) {
                series.add(i, 100 * r.nextDouble());
                series2.add(i, 200 * r.nextDouble());
                series3.add(i, 300 * r.nextDouble());
            }

            // Build a Xyseries array and chart data
            XYSeriesCollection data = new XYSeriesCollection(series);
            data.addSeries(series2);
            data.addSeries(series3);
            ChartData cd = new ChartData("Sample", JFreeChartHelper.LINE_CHART, data,
                    "Sample data", "X Axis", "Y Axis");

            cb = new ChartBean(cd);
            lruc.put(cb.getID(), cb);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is wrapped as an IOException holding only e.toString(). Because this
            // branch always throws, cb is definitely assigned at the forward below.
            throw new IOException(e.toString());
        }
        // Query parameters in a forward path are added to the forwarded request, so the target
        // sees action=detail and the new id.
        RequestDispatcher rd = getServletContext()
                                   .getRequestDispatcher("/xc?action=detail&id="+cb.getID()); 
            rd.forward(request, response);        

    }

    protected void doGet(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
