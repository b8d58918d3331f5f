<%@ page import="java.util.Iterator, metis.user.*, metis.util.Id" %>
<%
  Registry reg = (Registry) session.getAttribute("user_registry");
  User user = (User) reg.get((Id) session.getAttribute("metis_user"));
  String name = request.getParameter("metis_user_name");
  if (name == null && user != null) name = user.getName();
%>
<html>
<head><title>Metis User Registry: User</title></head>
<body>
<h1>User</h1>
<% if (request.getAttribute("metisException") != null) { %>
<p><b><%= request.getAttribute("metisException") %></b></p>
<% } %>
<form action="edit_user" method="get">
<table>
<tr><td>name</td><td><input type="text" name="metis_user_name" value="<%= name == null ? "" : name %>"/></td></tr>
<%
  Iterator items = Profile.getItemNames();
  while (items.hasNext()) {
    String item = (String) items.next();
    String value = request.getParameter("metis_" + item);
    if (value == null && user != null) value = user.get(item);
%>
<tr><td><%= item %></td><td><input type="text" name="metis_<%= item %>" value="<%= value == null ? "" : value %>"/></td></tr>
<% } %>
</table>
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
</form>
</body>
</html>
