<html>
<head><title>Error</title></head>
<body>
${sessionScope.error}
</body>
</html>
