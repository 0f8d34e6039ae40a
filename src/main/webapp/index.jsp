<% String base = request.getContextPath() + "/"; %>
<html><head><title>Miribex</title></head><body bgcolor="#ffffff">
<h1>Miribex</h1>

<h3>Charts</h3>
<form action="<%= base %>xc" method="get">
<input type="hidden" name="action" value="view">
View a stat_doc file (.xml or .xml.gz, absolute path): <input type="text" name="file" size="60">
<input type="submit" value="View">
</form>
<p><a href="<%= base %>SampleDataGenerator">Sample chart</a> |
 <a href="<%= base %>xc?action=merge">Merge charts</a></p>

<h3>Folders</h3>
<form action="<%= base %>ExportFromXML" method="get">
Export to HTML: source folder <input type="text" name="src"> destination folder <input type="text" name="dst">
session <input type="text" name="session" value="1" size="4">
<input type="submit" value="Export">
</form>
<form action="<%= base %>CompareXML" method="get">
Compare: folder 1 <input type="text" name="src1"> folder 2 <input type="text" name="src2">
destination folder <input type="text" name="dst"> session <input type="text" name="session" value="1" size="4">
<input type="submit" value="Compare">
</form>
<form action="<%= base %>AverageXML" method="get">
Average: source folders (separated by spaces) <input type="text" name="src" size="40">
destination folder <input type="text" name="dst"> session <input type="text" name="session" value="1" size="4">
<input type="submit" value="Average">
</form>

<h3>Database</h3>
<form action="<%= base %>DBLoader" method="get">
Load a folder: <input type="text" name="xmldir"> as database user <input type="text" name="dbuser">
password <input type="password" name="passwd">
<label><input type="checkbox" name="reuse" value="1"> add to an existing user</label>
<input type="submit" value="Load">
</form>
<p><a href="<%= base %>query.jsp">Query the database</a></p>
</body></html>
