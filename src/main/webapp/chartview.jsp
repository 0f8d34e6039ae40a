<%@ page import="org.miribex.chart.ChartBean, org.miribex.chart.JFreeChartHelper, org.miribex.chart.ViewProperties, org.miribex.view.utility.LRUCache, org.miribex.view.utility.URLGenerator" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
    String base = request.getContextPath() + "/";
    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
    String id = request.getParameter("id");
    ChartBean cb = (ChartBean) lruc.get(id);
    ViewProperties vp = (ViewProperties) request.getAttribute("viewproperties");
    if (vp == null)
        vp = ViewProperties.RequestToViewProperties(request);
    URLGenerator ug = new URLGenerator(base, vp, cb);
    String chart = "&amp;id=" + url(id);
%>
<html><head><title>Miribex: <%= esc(cb.getChartData().getHeader()) %></title></head><body bgcolor="#ffffff">
<p><img border="0" src="<%= ug.getImageStr() %>" usemap="#xanadumap">
<%= ug.getMapStr() %></p>
<p>Zoom: <%= ug.getZoomInStr() %> <%= ug.getZoomOutStr() %> |
 <%= ug.getXZoomInStr() %> <%= ug.getXZoomOutStr() %> |
 <%= ug.getYZoomInStr() %> <%= ug.getYZoomOutStr() %> &nbsp;
 Size: <%= ug.getResize75() %> <%= ug.getResize125() %></p>
<p>Chart type:
<% for (int i = 0; i < JFreeChartHelper.chart_names.length; i++) { %> <%= ug.getChartStr(i) %><% } %></p>
<p><%= ug.getCustomizeURL() %> |
 <a href="<%= base %>xc?action=advanced<%= chart %>">Advanced</a> |
 <a href="<%= base %>xc?action=dump<%= chart %>">Data</a> |
 <a href="<%= base %>xc?action=dumphtml<%= chart %>">Data table</a> |
 <a href="<%= base %>xc?action=split<%= chart %>">Split</a> |
 <a href="<%= base %>xc?action=merge">Merge</a> |
 <a href="<%= base %>">Start page</a></p>
</body></html>
