<%@ page import="metis.user.Entry, metis.user.Registry, metis.util.Id" %>
<html>
<head><title>Metis Action Editor</title></head>
<body>
<form action="sfe_controller" method="get">
<%@ include file="params.jspf" %>
<input type="submit" name="metis:update" value="Update"/>
<h2>Users</h2>
<%
  Registry reg = (Registry) session.getAttribute("user_registry");
  Iterator[] lists = { reg.getUsers(), reg.getGroups(), reg.getRoles() };
%>
<select name="metis_remove_user" size="5">
<% Iterator users = action.getUsers(); while (users.hasNext()) { Id id = (Id) users.next(); Entry e = reg.get(id); %>
  <option value="<%= id %>"><%= e == null ? id.toString() : e.getName() %></option>
<% } %>
</select>
<input type="submit" name="metis:removeUser" value="Remove"/>
<select name="metis_add_user">
<% for (int i = 0; i < lists.length; i++) { while (lists[i].hasNext()) { Entry e = (Entry) lists[i].next(); %>
  <option value="<%= e.getId() %>"><%= e.getName() %></option>
<% } } %>
</select>
<input type="submit" name="metis:addUser" value="Add"/>
</form>
</body>
</html>
