/*
 * Works against one WSS base URL. getPreconditions lists the authentication methods from the
 * capabilities, authenticate keeps the Basic header only after the WSS accepts it, and doService
 * forwards a Transferable and wraps the answer in one. Every request passes through open, which
 * adds the stored header, and then connect, which sends any body and maps HTTP errors and I/O
 * failures to exceptions.
 */
package org.n52.security.service.wss.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.n52.security.enforcement.artifact.HttpHeaderAttribute;
import org.n52.security.enforcement.artifact.TransferAttribute;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;
import org.n52.security.service.base.ClientException;
import org.n52.security.service.base.ServiceException;
import org.w3c.dom.NodeList;

/**
 * Talks to a WSS over HTTP: its capabilities, the login and the secured requests.
 */
public class WSSSecurityClient {

	private URL m_url;
	private String m_authorization;

	public WSSSecurityClient(URL url) {
		m_url = url;
	}

	public URL getURL() {
		return m_url;
	}

	/** @return the authentication method URNs of the WSS capabilities */
	public List getPreconditions() throws Exception {
		HttpURLConnection conn = open(m_url + "?SERVICE=WSS&REQUEST=GetCapabilities", "GET", null);
		connect(conn, null);
		String contentType = conn.getContentType();
		// A prefix test, so a content type with a charset, such as "text/xml; charset=UTF-8",
		// still passes; a missing content type is refused.
		if (contentType == null
			|| !(contentType.startsWith("text/xml") || contentType.startsWith("application/xml"))) {
			throw new ClientException("UNEXPECTED_MIME_TYPE", "Unexpected mime type " + contentType
				+ " of the capabilities of " + m_url, null);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList methods = factory.newDocumentBuilder().parse(conn.getInputStream())
			.getElementsByTagNameNS("*", "AuthenticationMethod");
		List preconditions = new ArrayList();
		for (int i = 0; i < methods.getLength(); i++) {
			preconditions.add(methods.item(i).getTextContent().trim());
		}
		return preconditions;
	}

	/** Logs in with HTTP Basic credentials, kept for doService once the WSS accepts them. */
	public void authenticate(String username, String password) throws ClientException, ServiceException, IOException {
		String authorization = "Basic " + Base64.getEncoder().encodeToString(
			(username + ":" + password).getBytes("UTF-8"));
		HttpURLConnection conn = open(m_url + "?SERVICE=WSS&REQUEST=Authenticate", "GET", authorization);
		connect(conn, null);
		// This line is reached only when the status was below 400, so the header is stored only
		// for accepted credentials.
		conn.getInputStream().close();
		m_authorization = authorization;
	}

	/** Sends a request (dcp HTTP_GET or HTTP_POST) to the WSS and returns its answer. */
	public Transferable doService(Transferable request, String dcp) throws ClientException, ServiceException, IOException {
		TransferAttribute pathInfo = request.getAttribute("request.pathinfo");
		String url = m_url + (pathInfo == null ? "" : (String)pathInfo.getValue());
		String query;
		byte[] body = null;
		// For HTTP_POST, the query comes from the "request.querystring" attribute and the payload
		// becomes the body. For any other DCP, the payload text itself is the query and no body is
		// sent, which makes the method GET.
		if ("HTTP_POST".equals(dcp)) {
			TransferAttribute queryString = request.getAttribute("request.querystring");
			query = queryString == null ? "" : (String)queryString.getValue();
			body = request.getPayload().getAsStream().readAllBytes();
		} else {
			query = request.getPayload().getAsString();
		}
		if (query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection conn = open(url, body == null ? "GET" : "POST", m_authorization);
		// Only HttpHeaderAttribute entries become headers; a copied header replaces any same-named
		// one set by open, Authorization included.
		for (Iterator iter = request.getAttributes().iterator(); iter.hasNext();) {
			TransferAttribute attribute = (TransferAttribute)iter.next();
			if (attribute instanceof HttpHeaderAttribute) {
				conn.setRequestProperty(attribute.getName(), (String)attribute.getValue());
			}
		}
		// This is set after the copied headers, so the request's own content type wins over a
		// copied Content-Type header.
		if (body != null && request.getContentType() != null) {
			conn.setRequestProperty("Content-Type", request.getContentType());
		}
		connect(conn, body);
		// No encoding is stored, so getAsString on the answer decodes it as UTF-8.
		Transferable response = TransferableFactory.getInstance().createStreamTransferable(
			conn.getContentType(), conn.getInputStream(), null);
		for (Iterator iter = conn.getHeaderFields().entrySet().iterator(); iter.hasNext();) {
			Map.Entry header = (Map.Entry)iter.next();
			// HttpURLConnection reports the status line under a null key, and that line is not a
			// header; each value of a repeated header becomes its own attribute.
			if (header.getKey() == null) {
				continue;
			}
			for (Iterator values = ((List)header.getValue()).iterator(); values.hasNext();) {
				response.addAttribute(HttpHeaderAttribute.createHttpHeaderAttribute(
					(String)header.getKey(), (String)values.next()));
			}
		}
		return response;
	}

	private HttpURLConnection open(String url, String method, String authorization) throws IOException {
		// A malformed URL throws MalformedURLException here, outside connect, so it reaches
		// callers as a plain IOException rather than a ClientException.
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (authorization != null) {
			conn.setRequestProperty("Authorization", authorization);
		}
		return conn;
	}

	/** Sends the request (with the body if any) and checks the answer's status. */
	private void connect(HttpURLConnection conn, byte[] body) throws ClientException, ServiceException {
		try {
			// The body must be written before getResponseCode, which sends the request.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				InputStream error = conn.getErrorStream();
				// Any error body is decoded as UTF-8 into the message, so the message reads "WSS
				// <url> answered 401: <body>".
				throw new ServiceException("WSS " + conn.getURL() + " answered " + status + ": "
					+ (error == null ? "" : new String(error.readAllBytes(), "UTF-8")));
			}
		} catch (IOException e) {
			// ServiceException is not an IOException, so it passes this catch; refused connections
			// and read failures become CONNECTION_FAILED.
			throw new ClientException("CONNECTION_FAILED", "Could not connect to " + conn.getURL(), e);
		}
	}
}
