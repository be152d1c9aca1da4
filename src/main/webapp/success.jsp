<html>
<head><title>Facade created</title></head>
<body>
<h1>Facade created</h1>
<a href="${pageContext.request.contextPath}/facade/${sessionScope.facadeNameExtended}">${pageContext.request.contextPath}/facade/${sessionScope.facadeNameExtended}</a>
</body>
</html>
