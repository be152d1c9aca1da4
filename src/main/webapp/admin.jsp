<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Facades</title></head>
<body>
<h1>Facades</h1>
<table border="1">
<tr><th>Name</th><th>WSS URL</th><th>Expires</th></tr>
<logic:iterate id="view" name="facadeViews">
<tr><td><bean:write name="view" property="facadeName"/></td><td><bean:write name="view" property="serviceURL"/></td><td><bean:write name="view" property="expires"/></td></tr>
</logic:iterate>
</table>
<a href="index.jsp">Start a facade</a>
</body>
</html>
