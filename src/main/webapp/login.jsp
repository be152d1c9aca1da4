<html>
<head><title>Login</title></head>
<body>
<h1>Login to the WSS</h1>
<form method="post" action="preconditionControl.do">
User name: <input type="text" name="username"><br>
Password: <input type="password" name="password"><br>
<input type="submit" value="Login">
</form>
</body>
</html>
