<html>
<head><title>Metis Action Editor</title></head>
<body>
<form action="param_controller" method="get">
<%@ include file="params.jspf" %>

</form>
</body>
</html>
