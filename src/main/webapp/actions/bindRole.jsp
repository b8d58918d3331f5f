<html>
<head><title>Metis Action Editor</title></head>
<body>
<form action="role_controller" method="get">
<%@ include file="params.jspf" %>
<input type="submit" name="metis:mapping" value="New Mapping"/>
</form>
</body>
</html>
