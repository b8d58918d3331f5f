<%@ page import="java.util.Iterator, java.net.URLEncoder, metis.workflows.Repository" %>
<% Repository rep = (Repository) session.getAttribute("workflow_repository"); %>
<html>
<head><title>Metis Workflow Editor</title></head>
<body>
<h1>Workflow Editor</h1>
<ul>
<% Iterator names = rep.getWorkflowNames(); while (names.hasNext()) { String name = (String) names.next(); %>
  <li><a href="edit_controller?workflow=<%= URLEncoder.encode(name, "UTF-8") %>"><%= name %></a></li>
<% } %>
</ul>
<form action="edit_controller" method="get">
<input type="text" name="metis:new_workflow"/>
<input type="submit" name="metis:action" value="Create Workflow"/>
</form>
<hr/>
<form action="controller" method="get">
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
