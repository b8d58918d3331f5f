<%@ page import="java.util.Iterator, java.net.URLEncoder, metis.events.*" %>
<% Repository rep = (Repository) session.getAttribute("event_repository"); %>
<html>
<head><title>Metis Event Editor</title></head>
<body>
<h1>Event Editor</h1>
<ul>
<% Iterator names = rep.getEventNames(); while (names.hasNext()) { String name = (String) names.next(); %>
  <li><a href="edit_controller?event=<%= URLEncoder.encode(name, "UTF-8") %>"><%= name %></a></li>
<% } %>
</ul>
<form action="edit_controller" method="get">
New event <input type="text" name="event"/>
<input type="submit" value="Create"/>
</form>
<hr/>
<form action="controller" method="get">
<input type="submit" name="navbar" value="Metis Home Page"/>
</form>
</body>
</html>
