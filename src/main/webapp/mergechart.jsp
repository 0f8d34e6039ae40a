<%@ page import="java.util.Enumeration, java.util.Iterator, java.util.List, org.miribex.chart.ChartBean, org.miribex.view.model.MiribexBean, org.miribex.view.utility.LRUCache" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
    String base = request.getContextPath() + "/";
    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
    MiribexBean bean = (MiribexBean) request.getAttribute("bean");
    String fatal = (bean == null) ? "" : bean.getError("fatal");
    boolean step2 = "2".equals(request.getParameter("step"));
    String[] ids = request.getParameterValues("id");
    String[] files = request.getParameterValues("file");
%>
<html><head><title>Miribex: merge</title></head><body bgcolor="#ffffff">
<h2>Merge charts: step <%= step2 ? 2 : 1 %></h2>
<% if (fatal.length() > 0) { %><p><font color="red"><%= esc(fatal) %></font></p><% } %>
<form action="<%= base %>xc" method="post">
<input type="hidden" name="action" value="merge">
<input type="hidden" name="step" value="<%= step2 ? 2 : 1 %>">
<% if (!step2) { %>
<h3>Charts</h3>
<%  for (Iterator i = lruc.values(); i.hasNext(); ) {
        Object ob = i.next();
        if (!(ob instanceof ChartBean)) continue;
        ChartBean cb = (ChartBean) ob; %>
<label><input type="checkbox" name="id" value="<%= esc(cb.getID()) %>"> <%= esc(cb.getChartData().getHeader()) %></label><br>
<%  } %>
<h3>Recently viewed files</h3>
<%  for (Enumeration e = lruc.getFileList(); e.hasMoreElements(); ) {
        String file = (String) e.nextElement(); %>
<label><input type="checkbox" name="file" value="<%= esc(file) %>"> <%= esc(file) %></label><br>
<%  } %>
<% } else { %>
<%  for (int i = 0; ids != null && i < ids.length; i++) { %>
<input type="hidden" name="id" value="<%= esc(ids[i]) %>">
<%  }
    for (int f = 0; files != null && f < files.length; f++) {
        List list = (List) lruc.get(files[f]); %>
<input type="hidden" name="file" value="<%= esc(files[f]) %>">
<h3><%= esc(files[f]) %></h3>
<%      for (int i = 0; list != null && i < list.size(); i++) {
            ChartBean cb = (ChartBean) lruc.get(list.get(i));
            if (cb == null) continue;
            String header = cb.getChartData().getHeader(); %>
<label><input type="checkbox" name="group" value="<%= header.hashCode() %>"> <%= esc(header) %></label><br>
<%      }
    } %>
<% } %>
<p><input type="submit" value="<%= step2 ? "Merge" : "Next" %>"></p>
</form>
<p><a href="<%= base %>">Start page</a></p>
</body></html>
