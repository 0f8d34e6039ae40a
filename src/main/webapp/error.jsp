<%@ page import="org.miribex.view.model.MiribexBean, org.miribex.view.utility.ErrorHelper" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
    MiribexBean bean = (MiribexBean) request.getAttribute("bean");
    int errno = (bean == null) ? ErrorHelper.UNKNOWN_ERROR : bean.getErrno();
    Exception ex = (bean == null) ? null : bean.getException();
    ErrorHelper eh = ErrorHelper.getInstance();
%>
<html><head><title>Miribex: error</title></head><body bgcolor="#ffffff">
<h2>Error <%= errno %>: <%= esc(eh.getShortDescForError(errno)) %></h2>
<p><%= esc(eh.getLongDescForError(errno)) %></p>
<% if (ex != null) { %><p>Exception: <%= esc(ex.getMessage()) %></p><% } %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body></html>
