<%@ page import="java.util.Iterator, metis.user.*, metis.util.Id" %>
<%
  Registry reg = (Registry) session.getAttribute("user_registry");
  Group group = (Group) reg.get((Id) session.getAttribute("metis_group"));
%>
<html>
<head><title>Metis User Registry: Group</title></head>
<body>
<h1>Group</h1>
<% if (request.getAttribute("metisException") != null) { %>
<p><b><%= request.getAttribute("metisException") %></b></p>
<% } %>
<form action="edit_group" method="get">
name <input type="text" name="metis_group_name" value="<%= group == null ? "" : group.getName() %>"/>
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
</form>
<%
  if (group != null) {
    String[] kinds = { "User", "Role" };
    for (int i = 0; i < kinds.length; i++) {
      String kind = kinds[i].toLowerCase();
      Iterator all = i == 0 ? reg.getUsers() : reg.getRoles();
%>
<h2><%= kinds[i] %>s</h2>
<form action="edit_group" method="get">
<select name="metis_remove_<%= kind %>" size="5">
<%
      while (all.hasNext()) {
        Entry e = (Entry) all.next();
        if (i == 0 ? group.containsUser(e.getId()) : group.containsRole(e.getId())) {
%>
  <option value="<%= e.getId() %>"><%= e.getName() %></option>
<%    } } %>
</select>
<input type="submit" name="metis:remove<%= kinds[i] %>" value="Remove"/>
</form>
<form action="edit_group" method="get">
<select name="metis_add_<%= kind %>">
<%
      all = i == 0 ? reg.getUsers() : reg.getRoles();
      while (all.hasNext()) {
        Entry e = (Entry) all.next();
        if (!(i == 0 ? group.containsUser(e.getId()) : group.containsRole(e.getId()))) {
%>
  <option value="<%= e.getId() %>"><%= e.getName() %></option>
<%    } } %>
</select>
<input type="submit" name="metis:add<%= kinds[i] %>" value="Add"/>
</form>
<% } } %>
</body>
</html>
