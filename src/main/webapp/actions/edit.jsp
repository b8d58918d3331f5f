<%@ page import="java.io.File, java.util.Iterator, org.jdom.Element, org.jdom.input.SAXBuilder, metis.actions.Action, metis.events.Event, metis.util.nextNode, metis.workflows.*" %>
<%
  Workflow w = (Workflow) session.getAttribute("iworkflow");
  metis.events.Repository events = (metis.events.Repository) session.getAttribute("event_repository");
  Element types = new SAXBuilder().build((File) session.getAttribute("action_file")).getRootElement();
  nextNode walk = new nextNode();
%>
<html>
<head><title>Metis Action Editor: <%= w.getName() %></title></head>
<body>
<h1>Workflow <%= w.getName() %></h1>
<%
  for (Node n = w; n != null; n = walk.next(n)) {
    int depth = 0;
    for (Node p = n.getParent(); p != null; p = p.getParent()) depth++;
%>
<div style="margin-left: <%= 3 * depth %>em">
<% if (!(n instanceof EventNode)) { %>
<p><%= n.getName() %></p>
<% } else { EventNode en = (EventNode) n; Event e = events.get(en.getEventId()); %>
<p>Event: <%= e == null ? "(unknown)" : e.getName() %></p>
<form action="edit_controller" method="get">
<input type="hidden" name="nodeId" value="<%= n.getId() %>"/>
<select name="action">
<% Iterator itr = types.getChildren("action").iterator(); while (itr.hasNext()) { Element t = (Element) itr.next(); %>
  <option value="<%= t.getAttributeValue("type") %>"><%= t.getText() %></option>
<% } %>
</select>
<input type="submit" name="add" value="Add"/>
</form>
<ol>
<% for (int i = 0; i < en.numberOfActions(); i++) { Action a = en.getAction(i); %>
<li><%= a.getName() %><%= a.valid() ? "" : " <b>Not Ready</b>" %>
<form action="edit_controller" method="get">
<input type="hidden" name="nodeId" value="<%= n.getId() %>"/>
<input type="hidden" name="actionId" value="<%= i %>"/>
<input type="submit" name="editAction" value="Edit"/>
<input type="submit" name="deleteAction" value="Delete"/>
<% if (i > 0) { %><input type="submit" name="metis:up" value="Up"/><% } %>
<% if (i < en.numberOfActions() - 1) { %><input type="submit" name="metis:down" value="Down"/><% } %>
</form></li>
<% } %>
</ol>
<% } %>
</div>
<% } %>
<hr/>
<form action="edit_controller" method="get">
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
<input type="submit" name="mode" value="Delete Workflow"/>
</form>
<form action="edit_controller" method="get">
<input type="submit" name="navbar" value="Action Editor"/>
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
