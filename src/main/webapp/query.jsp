<%!
    // The keys of Query's colNames.
    static final String[] columns = { "Value", "Row Key", "Col Key", "Group Name", "Tool Name",
        "Run Ord", "Run Desc", "Run Mach", "Expt Name", "Proj Name" };

    static String select(String name, String chosen) {
        StringBuffer sb = new StringBuffer("<select name=\"" + name + "\">");
        for (int i = 0; i < columns.length; i++)
            sb.append("<option" + (columns[i].equals(chosen) ? " selected" : "") + ">" + columns[i] + "</option>");
        return sb.append("</select>").toString();
    }

    // One row of a series: what it plots, then three conditions "column = value".
    static String series(String axis, int i, String plot) {
        StringBuffer sb = new StringBuffer("<tr><td>" + axis + i + "</td><td>" + select(axis + "plot" + i, plot) + "</td>");
        for (int j = 0; j < 3; j++)
            sb.append("<td>" + select(axis + "sel" + i + j, "Group Name") + " = <input type=\"text\" name=\""
                + axis + "val" + i + j + "\" size=\"12\"></td>");
        return sb.append("</tr>").toString();
    }
%>
<html><head><title>Miribex: query</title></head><body bgcolor="#ffffff">
<h2>Query the database</h2>
<form action="<%= request.getContextPath() %>/Query" method="post">
<p>Database user <input type="text" name="dbname"> password <input type="password" name="passwd"></p>
<p>Each series plots a column, for the rows where the given columns have the given values (empty conditions are left out).</p>
<table>
<tr><th>series</th><th>plot</th><th colspan="3">where</th></tr>
<%= series("x", 0, "Run Ord") %>
<% for (int i = 0; i < 5; i++) { %><%= series("y", i, "Value") %><% } %>
</table>
<input type="submit" value="Query">
</form>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body></html>
