<%@ page import="java.util.Iterator, metis.events.Event, metis.util.nextNode, metis.workflows.*" %>
<%
  Workflow w = (Workflow) session.getAttribute("workflow");
  metis.events.Repository events = (metis.events.Repository) session.getAttribute("event_repository");
  nextNode walk = new nextNode();
%>
<html>
<head><title>Metis Workflow Editor: <%= w.getName() %></title></head>
<body>
<h1>Workflow <%= w.getName() %></h1>
<%
  for (Node n = w; n != null; n = walk.next(n)) {
    Node parent = n.getParent();
    int depth = 0;
    for (Node p = parent; p != null; p = p.getParent()) depth++;
%>
<div style="margin-left: <%= 3 * depth %>em">
<%= n.getHtmlDescription(w.getName()) %>
<% if (n instanceof EventNode) { Event e = events.get(((EventNode) n).getEventId()); %>
<p>Event: <%= e == null ? "(unknown)" : e.getName() %></p>
<% } %>
<form action="edit_controller" method="get">
<input type="hidden" name="nodeId" value="<%= n.getId() %>"/>
<% Iterator types = n.getAllowableStructureTypes(); if (types != null) { %>
<select name="nodeType">
<% while (types.hasNext()) { String type = (String) types.next(); %>
  <option value="<%= type %>Node"><%= type %></option>
<% } %>
<% if (n.allowsEvents()) { Iterator itr = events.getEvents(); while (itr.hasNext()) { Event e = (Event) itr.next(); %>
  <option value="<%= e.getId() %>">event <%= e.getName() %></option>
<% } } %>
</select>
<input type="submit" name="metis:add" value="Add"/>
<% } %>
<% if (n instanceof ForkNode) { String type = ((ForkNode) n).getType(); %>
<select name="forkType">
  <option<%= type.equals("and") ? " selected" : "" %>>and</option>
  <option<%= type.equals("or") ? " selected" : "" %>>or</option>
  <option<%= type.equals("xor") ? " selected" : "" %>>xor</option>
</select>
<input type="submit" name="metis:set" value="Set"/>
<% } %>
<% if (parent != null) { int index = parent.indexOfChild(n); %>
<input type="submit" name="metis:delete" value="Delete"/>
<% if (index > 0) { %><input type="submit" name="metis:up" value="Up"/><% } %>
<% if (index < parent.numberOfChildren() - 1) { %><input type="submit" name="metis:down" value="Down"/><% } %>
<% } %>
</form>
</div>
<% } %>
<hr/>
<form action="edit_controller" method="get">
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
<input type="submit" name="metis:action" value="Delete Workflow"/>
<input type="submit" name="metis:action" value="Duplicate Workflow"/>
<input type="submit" name="metis:action" value="Rename Workflow"/>
</form>
<form action="edit_controller" method="get">
<input type="submit" name="metis:navbar" value="Workflow Editor"/>
<input type="submit" name="metis:navbar" value="Metis Home Page"/>
</form>
</body>
</html>
