<%@ page import="org.miribex.chart.ChartBean, org.miribex.chart.ViewProperties, org.miribex.view.utility.LRUCache, org.miribex.view.utility.URLGenerator" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
    String base = request.getContextPath() + "/";
    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
    String id = request.getParameter("id");
    ChartBean cb = (ChartBean) lruc.get(id);
    ViewProperties vp = (ViewProperties) request.getAttribute("viewproperties");
    URLGenerator ug = new URLGenerator(base, vp, cb);
    // Each form runs one command of the chart; its p fields are the values the command reads.
    String[][] forms = {
        { "sum", "Sum of the series" },
        { "average", "Average of the series" },
        { "histogram", "Histogram", "Number of bins", "10", "Series pattern", ".*" },
        { "filter", "Keep the series whose name matches", "Pattern", ".*" },
        { "add", "Add a function of x", "Function of x", "x*2", "From", "0", "To", "10", "Step", "1" },
        { "adda", "Add a function of the series (a is series 0, b series 1, ...)", "Function", "a+b" },
        { "bspline", "Add a B-spline through each series" },
        { "MovingAverage", "Add a moving average", "Period", "3", "Series pattern (all: every series)", "all" },
    };
%>
<html><head><title>Miribex: <%= esc(cb.getChartData().getHeader()) %></title></head><body bgcolor="#ffffff">
<p><img border="0" src="<%= ug.getImageStr() %>"></p>
<% for (int f = 0; f < forms.length; f++) { %>
<form action="<%= base %>xc" method="get">
<input type="hidden" name="action" value="<%= forms[f][0] %>">
<input type="hidden" name="id" value="<%= esc(id) %>">
<b><%= forms[f][1] %></b>
<% for (int i = 2; i < forms[f].length; i += 2) { %>
 <%= forms[f][i] %>: <input type="text" name="p" value="<%= forms[f][i + 1] %>">
<% } %>
<input type="submit" value="<%= forms[f][0] %>">
</form>
<% } %>
<p><a href="<%= base %>xc?action=detail&amp;id=<%= url(id) %>">Back to the chart</a></p>
</body></html>
