<%@ page import="org.miribex.chart.ChartBean, org.miribex.chart.ChartProperties, org.miribex.view.utility.LRUCache" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%!
    static String field(String label, String name, String value) {
        return "<tr><td>" + label + "</td><td><input type=\"text\" name=\"" + name + "\" value=\""
            + esc(value == null ? "" : value) + "\"></td></tr>";
    }

    static String choice(String label, String name, String value) {
        return "<tr><td>" + label + "</td><td><label><input type=\"radio\" name=\"" + name + "\" value=\"Yes\""
            + ("Yes".equals(value) ? " checked" : "") + ">Yes</label> <label><input type=\"radio\" name=\""
            + name + "\" value=\"No\"" + ("No".equals(value) ? " checked" : "") + ">No</label></td></tr>";
    }
%>
<%
    String base = request.getContextPath() + "/";
    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
    String id = request.getParameter("id");
    ChartBean cb = (lruc == null || id == null) ? null : (ChartBean) lruc.get(id);
%>
<html><head><title>Miribex: customize</title></head><body bgcolor="#ffffff">
<% if (cb == null) { %>
<p>The chart is not in the cache: view it again.</p>
<% } else {
    ChartProperties cp = cb.getChartProperties(); %>
<h2>Customize <%= esc(cb.getChartData().getHeader()) %></h2>
<form action="<%= base %>xc" method="get">
<input type="hidden" name="action" value="detail">
<input type="hidden" name="id" value="<%= esc(id) %>">
<input type="hidden" name="customize" value="1">
<table>
<%= field("Background colour", "bgc", request.getParameter("bgc")) %>
<%= field("Plot background colour", "pgc", request.getParameter("pgc")) %>
<%= field("Domain grid line colour", "dgc", request.getParameter("dgc")) %>
<%= field("Range grid line colour", "rgc", request.getParameter("rgc")) %>
<%= field("Foreground alpha", "foregroundAlpha", request.getParameter("foregroundAlpha")) %>
<%= field("Background alpha", "backgroundAlpha", request.getParameter("backgroundAlpha")) %>
<%= choice("Show legend", "showLegend", request.getParameter("showLegend")) %>
<%= choice("Show shapes", "showShape", request.getParameter("showShape")) %>
<%= choice("Anti-alias", "antiAlias", request.getParameter("antiAlias")) %>
<%= choice("Vertical", "orientation", request.getParameter("orientation")) %>
<%= field("Minimum axis size", "minAxisSize", request.getParameter("minAxisSize")) %>
<%= choice("Automatic range", "autoRange", cp.getAutoRange()) %>
<%= field("X axis start", "startXAxis", cp.getStartXAxis()) %>
<%= field("X axis end", "endXAxis", cp.getEndXAxis()) %>
<%= field("Y axis start", "startYAxis", cp.getStartYAxis()) %>
<%= field("Y axis end", "endYAxis", cp.getEndYAxis()) %>
<%= choice("Integer X axis", "isXAxisInteger", cp.getIsXAxisInteger()) %>
<%= choice("Integer Y axis", "isYAxisInteger", cp.getIsYAxisInteger()) %>
<%= field("X tick unit (auto or a number)", "xTickUnit", cp.getXTickUnit()) %>
<%= field("Y tick unit (auto or a number)", "yTickUnit", cp.getYTickUnit()) %>
</table>
<input type="submit" value="Redraw">
</form>
<p><a href="<%= base %>xc?action=detail&amp;id=<%= url(id) %>">Back to the chart</a></p>
<% } %>
</body></html>
