<html>
<head><title>Metis Action Editor</title></head>
<body>
<form action="timer_controller" method="get">
<%@ include file="params.jspf" %>
<input type="submit" name="metis:update" value="Update"/>
</form>
</body>
</html>
