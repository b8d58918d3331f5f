<%@ page import="metis.workflows.Workflow" %>
<% Workflow w = (Workflow) session.getAttribute("workflow"); %>
<html>
<head><title>Metis Workflow Editor: Rename <%= w.getName() %></title></head>
<body>
<h1>Rename Workflow <%= w.getName() %></h1>
<form action="rename_controller" method="get">
New name <input type="text" name="metis:new_workflow" value="<%= w.getName() %>"/>
<input type="submit" name="metis:rename" value="Rename"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
</form>
</body>
</html>
