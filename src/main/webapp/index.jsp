<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Start a facade</title></head>
<body>
<h1>Start a facade</h1>
<html:errors/>
<html:form action="/facadeStart">
WSS URL: <html:text property="wssURL" size="60"/><br>
Facade name: <html:text property="facadeName" size="40"/><br>
<html:checkbox property="prependUsername"/> Prepend user name<br>
<html:checkbox property="IPFilterEnabled"/> IP filter, allowed IPs: <html:text property="clientIP"/><br>
<html:checkbox property="extended"/> Extended (no expiry, show the facade list)<br>
<html:submit value="Start"/>
</html:form>
</body>
</html>
