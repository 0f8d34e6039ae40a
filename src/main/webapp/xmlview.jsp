<%@ page import="java.util.List, org.miribex.chart.ChartBean, org.miribex.view.utility.LRUCache" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
    String base = request.getContextPath() + "/";
    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
    String file = request.getParameter("file");
    List ids = (lruc == null || file == null) ? null : (List) lruc.get(file);
%>
<html><head><title>Miribex: <%= esc(file) %></title></head><body bgcolor="#ffffff">
<h2><%= esc(file) %></h2>
<% if (ids == null) { %>
<p>Nothing is cached under this name: view the file again.</p>
<% } else { %>
<table>
<%  for (int i = 0; i < ids.size(); i++) {
        String id = (String) ids.get(i);
        ChartBean cb = (ChartBean) lruc.get(id);
        if (cb == null) continue; %>
<tr><td><a href="<%= base %>xc?action=detail&amp;id=<%= url(id) %>"><img border="0" src="<%= base %>Xml2Png?id=<%= url(id) %>&amp;t=1&amp;w=160&amp;h=120"></a></td>
<td><a href="<%= base %>xc?action=detail&amp;id=<%= url(id) %>"><%= esc(cb.getChartData().getHeader()) %></a></td></tr>
<%  } %>
</table>
<% } %>
<p><a href="<%= base %>xc?action=merge">Merge charts</a> | <a href="<%= base %>">Start page</a></p>
</body></html>
