<%@ page import="java.util.Hashtable, java.util.Iterator, metis.events.Event, metis.util.Id, metis.util.nextNode, metis.workflows.*" %>
<%
  Workflow w = (Workflow) session.getAttribute("workflow");
  Hashtable status = (Hashtable) session.getAttribute("status");
  metis.events.Repository events = (metis.events.Repository) session.getAttribute("event_repository");
  Id selected = (Id) session.getAttribute("selected_node");
  nextNode walk = new nextNode();
%>
<html>
<head><title>Metis Workflow Monitor: <%= session.getAttribute("workflow_key") %></title></head>
<body>
<h1>Run <%= session.getAttribute("workflow_key") %> of <%= w.getName() %></h1>
<% if (selected != Id.NULL_ID) { %>
<p>Node <%= selected %>: <b><%= session.getAttribute("node_status") %></b></p>
<% } %>
<%
  for (Node n = w; n != null; n = walk.next(n)) {
    int depth = 0;
    for (Node p = n.getParent(); p != null; p = p.getParent()) depth++;
%>
<div style="margin-left: <%= 3 * depth %>em">
<p><a href="view_controller?nodeId=<%= n.getId() %>"><%= n.getName() %> <%= n.getId() %></a>
<%
    if (n instanceof EventNode) {
      Event e = events.get(((EventNode) n).getEventId());
      String state = (String) status.get(n.getId().integerValue());
%>
<%= e.getName() %>: <b><%= state == null ? "pending" : state %></b></p>
<form action="view_controller" method="get">
<input type="hidden" name="eventId" value="<%= e.getId() %>"/>
<%
      Iterator atts = e.getAttributeNames();
      while (atts.hasNext()) {
        String name = (String) atts.next();
        if (!name.startsWith("metis_")) {
%>
<%= name %> <input type="text" name="<%= name %>"/>
<% } } %>
<input type="submit" name="publish" value="Publish <%= e.getName() %>"/>
</form>
<% } else { %>
</p>
<% } %>
</div>
<% } %>
<hr/>
<form action="view_controller" method="get">
<input type="submit" name="navbar" value="Workflow Monitor"/>
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
