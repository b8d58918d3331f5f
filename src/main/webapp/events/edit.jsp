<%@ page import="java.util.Iterator, metis.events.*" %>
<% Event event = (Event) session.getAttribute("event"); %>
<html>
<head><title>Metis Event Editor: <%= event.getName() %></title></head>
<body>
<h1>Event <%= event.getName() %></h1>
<% if (request.getAttribute("metisException") != null) { %>
<p><b><%= request.getAttribute("metisException") %></b></p>
<% } %>
<form action="edit_controller" method="get">
Name <input type="text" name="updateName" value="<%= event.getName() %>"/>
<input type="submit" value="Rename"/>
</form>
<table>
<tr><th>Attribute</th><th>Value</th><th>Key</th><th></th></tr>
<% Iterator atts = event.getAttributes(); while (atts.hasNext()) { Attribute a = (Attribute) atts.next(); %>
<tr><form action="edit_controller" method="get">
  <td><input type="text" name="attribute" value="<%= a.getName() %>"/>
      <input type="hidden" name="original" value="<%= a.getName() %>"/></td>
  <td><input type="text" name="value" value="<%= a.getValue() %>"/></td>
  <td><input type="checkbox" name="key"<%= a.isKey() ? " checked" : "" %>/></td>
  <td><input type="submit" name="updateAtt" value="Update"/>
      <input type="submit" name="deleteAtt" value="Delete"/></td>
</form></tr>
<% } %>
<tr><form action="edit_controller" method="get">
  <td><input type="text" name="newAttribute"/></td>
  <td><input type="text" name="newValue"/></td>
  <td><input type="checkbox" name="key"/></td>
  <td><input type="submit" value="Add"/></td>
</form></tr>
</table>
<form action="edit_controller" method="get">
<input type="submit" name="save" value="Save"/>
<input type="submit" name="abandon" value="Cancel"/>
<input type="submit" name="metis:action" value="Delete Event"/>
</form>
<hr/>
<form action="edit_controller" method="get">
<input type="submit" name="navbar" value="Event Editor"/>
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
