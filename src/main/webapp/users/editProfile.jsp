<%@ page import="java.util.Iterator, metis.user.Profile" %>
<html>
<head><title>Metis User Registry: Profile</title></head>
<body>
<h1>Profile</h1>
<% if (request.getAttribute("metisException") != null) { %>
<p><b><%= request.getAttribute("metisException") %></b></p>
<% } %>
<form action="edit_profile" method="get">
<select name="remove_profile_item" size="5">
<% Iterator items = Profile.getItemNames(); while (items.hasNext()) { String item = (String) items.next(); %>
  <option value="<%= item %>"><%= item %></option>
<% } %>
</select>
<input type="submit" name="metis:removeItem" value="Remove Item"/>
</form>
<form action="edit_profile" method="get">
<input type="text" name="add_profile_item"/>
<input type="submit" name="metis:addItem" value="Add Item"/>
</form>
<form action="edit_profile" method="get">
<input type="submit" name="metis:save" value="Save"/>
<input type="submit" name="metis:abandon" value="Cancel"/>
</form>
<hr/>
<form action="edit_profile" method="get">
<input type="submit" name="metis:navbar" value="User Editor"/>
<input type="submit" name="metis:navbar" value="Metis Home Page"/>
</form>
</body>
</html>
