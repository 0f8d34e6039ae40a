/*
 * Checks that the chart named by the id parameter is in the request's cache, and applies any chart
 * type the view properties ask for. When the customize form was sent, it rebuilds the chart's
 * theme and chart properties from the form fields. Each field falls back to the chart's current
 * value. Both objects are validated before either replaces the chart's own. On failure each
 * field's message goes into the bean's errors and into one combined exception.
 */
package org.miribex.view.model;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartProperties;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.chart.Theme;
import org.miribex.chart.ViewProperties;
import org.miribex.chart.ZChartColor;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.LRUCache;
import org.miribex.view.utility.RequestDB;

/**
 * The bean of the chart and advanced pages. validate checks that the chart asked for is cached,
 * and applies the customize form when it was sent.
 */
public class ChartViewBean extends MiribexBean {

	/**
	 * Theme fields whose error messages are collected, in this order. The showLegend, showShape,
	 * antiAlias and orientation fields are read from the form but are not listed.
	 */
	private static final String[] themeFields =
	    { "bgc", "pgc", "rgc", "dgc", "foregroundAlpha", "backgroundAlpha" };
	/**
	 * ChartProperties fields whose messages are collected, in order. The autoRange flag and the
	 * axis-integer flags are read but not listed.
	 */
	private static final String[] chartFields =
	    { "minAxisSize", "startXAxis", "endXAxis", "startYAxis", "endYAxis", "xTickUnit", "yTickUnit" };

	public boolean validate(HttpServletRequest request, HttpServletResponse response) {
	    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
	    String id = request.getParameter("id");
	    // A missing cache or a missing id gives a null chart, so it is reported the same way as a
	    // chart that is not in the cache.
	    ChartBean cb = (lruc == null || id == null) ? null : (ChartBean) lruc.get(id);
	    if (cb == null) {
	        setErrno(ErrorHelper.CHART_BEAN_NULL);
	        setException(new Exception("Chart " + id + " is not in the cache"));
	        return false;
	    }
	    // The chart type asked for is the chart's from now on, so the page's links and image show it.
	    ViewProperties vp = (ViewProperties) request.getAttribute("viewproperties");
	    // The default chart type means none was asked for, so the chart keeps its own type.
	    if (vp != null && vp.getChartType() != JFreeChartHelper.DEFAULT_CHART)
	        cb.getChartData().setChartType(vp.getChartType());
	    // Without the customize form the request only views the chart, and the chart needs no
	    // further check.
	    if (RequestDB.getChartviewCustomize(request) == null)
	        return true;
	    return customize(request, cb);
	}

	/**
	 * Builds the chart's new Theme and ChartProperties from the form, a missing field keeping its
	 * current value, and gives them to the chart only when both are valid.
	 */
	private boolean customize(HttpServletRequest request, ChartBean cb) {
	    Theme old = cb.getTheme();
	    Theme theme = new Theme();
	    theme.setBgc(param(request, "bgc", old.getBgc()));
	    theme.setPgc(param(request, "pgc", old.getPgc()));
	    theme.setRgc(param(request, "rgc", old.getRgc()));
	    theme.setDgc(param(request, "dgc", old.getDgc()));
	    theme.setForegroundAlpha(param(request, "foregroundAlpha", old.getForegroundAlpha()));
	    theme.setBackgroundAlpha(param(request, "backgroundAlpha", old.getBackgroundAlpha()));
	    theme.setShowLegend(param(request, "showLegend", old.getShowLegend()));
	    theme.setShowShape(param(request, "showShape", old.getShowShape()));
	    theme.setAntiAlias(param(request, "antiAlias", old.getAntiAlias()));
	    theme.setOrientation(param(request, "orientation", old.getOrientation()));

	    ChartProperties oldcp = cb.getChartProperties();
	    ChartProperties cp = new ChartProperties();
	    // Series colours, widths and names have no form fields, so they carry over from the
	    // current properties.
	    cp.setSeriesColors(oldcp.getSeriesColors());
	    cp.setSeriesWidth(oldcp.getSeriesWidth());
	    cp.setSeriesName(oldcp.getSeriesName());
	    cp.setMinAxisSize(param(request, "minAxisSize", oldcp.getMinAxisSize()));
	    cp.setStartXAxis(param(request, "startXAxis", oldcp.getStartXAxis()));
	    cp.setEndXAxis(param(request, "endXAxis", oldcp.getEndXAxis()));
	    cp.setStartYAxis(param(request, "startYAxis", oldcp.getStartYAxis()));
	    cp.setEndYAxis(param(request, "endYAxis", oldcp.getEndYAxis()));
	    cp.setAutoRange(param(request, "autoRange", oldcp.getAutoRange()));
	    cp.setIsXAxisInteger(param(request, "isXAxisInteger", oldcp.getIsXAxisInteger()));
	    cp.setIsYAxisInteger(param(request, "isYAxisInteger", oldcp.getIsYAxisInteger()));
	    cp.setXTickUnit(param(request, "xTickUnit", oldcp.getXTickUnit()));
	    cp.setYTickUnit(param(request, "yTickUnit", oldcp.getYTickUnit()));

	    // Both are checked, so every invalid field of either gets its message.
	    boolean themeOk = theme.validate();
	    boolean chartOk = cp.validate();
	    if (!themeOk || !chartOk) {
	        StringBuffer sb = new StringBuffer("Invalid chart settings:");
	        // Messages follow the array order. For example, an invalid bgc and an invalid
	        // xTickUnit give "Invalid chart settings: <bgc message>. <xTickUnit message>."
	        for (int i = 0; i < themeFields.length; i++)
	            addError(sb, themeFields[i], theme.getErrorMsg(themeFields[i]));
	        for (int i = 0; i < chartFields.length; i++)
	            addError(sb, chartFields[i], cp.getErrorMsg(chartFields[i]));
	        setErrno(ErrorHelper.UNKNOWN_ERROR);
	        setException(new Exception(sb.toString()));
	        return false;
	    }
	    // The paints are derived only after validation passes. A six-digit hex string or a Color
	    // constant name gives a colour, and anything else gives null.
	    theme.setBackgroundPaint(ZChartColor.getColor(theme.getBgc()));
	    theme.setPlotBackgroundPaint(ZChartColor.getColor(theme.getPgc()));
	    theme.setRangeGridlinePaint(ZChartColor.getColor(theme.getRgc()));
	    theme.setDomainGridlinePaint(ZChartColor.getColor(theme.getDgc()));
	    // The chart changes only here, so a failed form leaves its theme and properties as they
	    // were.
	    cb.setTheme(theme);
	    cb.setChartProperties(cp);
	    return true;
	}

	/**
	 * An empty message means the field passed. Any other message is stored under the field's name
	 * for the page and appended to the combined text.
	 */
	private void addError(StringBuffer sb, String field, String message) {
	    if (message.length() == 0)
	        return;
	    putError(field, message);
	    sb.append(' ').append(message).append('.');
	}

	/**
	 * A sent value is trimmed, so " 5 " becomes "5". An absent parameter keeps current. A field
	 * sent empty gives "", which is left for validate to judge.
	 */
	private static String param(HttpServletRequest request, String name, String current) {
	    String value = request.getParameter(name);
	    return value == null ? current : value.trim();
	}
}
