<%@ page import="java.util.Iterator, metis.user.*" %>
<%
  Registry reg = (Registry) session.getAttribute("user_registry");
  String[] kinds = { "User", "Group", "Role" };
  Iterator[] lists = { reg.getUsers(), reg.getGroups(), reg.getRoles() };
%>
<html>
<head><title>Metis User Registry</title></head>
<body>
<h1>User Registry</h1>
<% for (int i = 0; i < kinds.length; i++) { %>
<h2><%= kinds[i] %>s</h2>
<form action="controller" method="get">
<select name="metis_<%= kinds[i].toLowerCase() %>" size="5">
<% while (lists[i].hasNext()) { Entry e = (Entry) lists[i].next(); %>
  <option value="<%= e.getId() %>"><%= e.getName() %></option>
<% } %>
</select><br/>
<input type="submit" name="metis:add<%= kinds[i] %>" value="New"/>
<input type="submit" name="metis:edit<%= kinds[i] %>" value="Edit"/>
<input type="submit" name="metis:remove<%= kinds[i] %>" value="Remove"/>
</form>
<% } %>
<form action="controller" method="get">
<input type="submit" name="metis:editProfile" value="Edit Profile"/>
</form>
<hr/>
<form action="controller" method="get">
<input type="submit" name="metis:navbar" value="Metis Home Page"/>
</form>
</body>
</html>
