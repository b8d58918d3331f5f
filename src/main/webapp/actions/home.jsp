<%@ page import="java.util.Iterator, java.net.URLEncoder" %>
<%
  metis.workflows.Repository workflows = (metis.workflows.Repository) session.getAttribute("workflow_repository");
  metis.iworkflows.Repository iworkflows = (metis.iworkflows.Repository) session.getAttribute("iworkflow_repository");
  String[] params = { "workflow", "iworkflow" };
  Iterator[] lists = { workflows.getWorkflowNames(), iworkflows.getWorkflowNames() };
  String[] titles = { "Instantiate a workflow", "Edit an instantiated workflow" };
%>
<html>
<head><title>Metis Action Editor</title></head>
<body>
<h1>Action Editor</h1>
<% for (int i = 0; i < params.length; i++) { %>
<h2><%= titles[i] %></h2>
<ul>
<% while (lists[i].hasNext()) { String name = (String) lists[i].next(); %>
  <li><a href="edit_controller?<%= params[i] %>=<%= URLEncoder.encode(name, "UTF-8") %>"><%= name %></a></li>
<% } %>
</ul>
<% } %>
<hr/>
<form action="controller" method="get">
<input type="submit" name="metis:navbar" value="Metis Home Page"/>
</form>
</body>
</html>
