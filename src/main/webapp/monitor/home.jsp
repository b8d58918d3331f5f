<%@ page import="java.util.Iterator, metis.iworkflows.Repository, metis.workflows.execution.client.ExecutionAPI" %>
<% Repository rep = (Repository) session.getAttribute("iworkflow_repository"); %>
<html>
<head><title>Metis Workflow Monitor</title></head>
<body>
<h1>Workflow Monitor</h1>
<h2>Instantiated workflows</h2>
<% Iterator names = rep.getWorkflowNames(); while (names.hasNext()) { String name = (String) names.next(); %>
<form action="controller" method="get">
<%= name %>
<input type="hidden" name="wflow" value="<%= name %>"/>
<input type="submit" name="activate" value="Activate"/>
</form>
<% } %>
<h2>Active runs</h2>
<% Iterator keys = new ExecutionAPI().getActive().iterator(); while (keys.hasNext()) { String key = (String) keys.next(); %>
<form action="controller" method="get">
<%= key %>
<input type="hidden" name="wflow" value="<%= key %>"/>
<input type="submit" name="view" value="View Status"/>
<input type="submit" name="deactivate" value="Deactivate"/>
</form>
<% } %>
<hr/>
<form action="controller" method="get">
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
