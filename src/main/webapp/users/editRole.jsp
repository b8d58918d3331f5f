<%@ page import="java.util.Iterator, metis.user.*, metis.util.Id" %>
<%
  Registry reg = (Registry) session.getAttribute("user_registry");
  Role role = (Role) reg.get((Id) session.getAttribute("metis_role"));
  Id binding = role == null ? null : role.getBinding();
  Iterator[] lists = { reg.getUsers(), reg.getGroups() };
%>
<html>
<head><title>Metis User Registry: Role</title></head>
<body>
<h1>Role</h1>
<% if (request.getAttribute("metisException") != null) { %>
<p><b><%= request.getAttribute("metisException") %></b></p>
<% } %>
<form action="edit_role" method="get">
name <input type="text" name="metis_role_name" value="<%= role == null ? "" : role.getName() %>"/><br/>
bound to
<select name="binding">
  <option value="">none</option>
<% for (int i = 0; i < lists.length; i++) {
     while (lists[i].hasNext()) { Entry e = (Entry) lists[i].next(); %>
  <option value="<%= e.getId() %>"<%= e.getId() == binding ? " selected" : "" %>><%= e.getName() %></option>
<% } } %>
</select><br/>
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
</form>
</body>
</html>
