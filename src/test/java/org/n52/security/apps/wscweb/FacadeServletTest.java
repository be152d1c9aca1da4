/*
 * Drives FacadeServlet with Spring mock requests, both through WssStandIn to a loopback HTTP echo
 * service and against facades that are refused before any network call. Both tests register
 * facades in the one dispatcher that SecurityConfig caches for id "facade". Because addFacade
 * refuses duplicate names, the names must differ across tests and each test can run only once per
 * JVM.
 */
package org.n52.security.apps.wscweb;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;

import org.junit.Test;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.facade.ExpirationConstraint;
import org.n52.security.service.facade.Facade;
import org.n52.security.service.facade.FacadeDispatcher;
import org.n52.security.service.facade.IPFilterConstraint;
import org.n52.security.service.facade.ip.IPRangeStringUtils;
import org.n52.security.service.wss.client.WSSSecurityClient;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.sun.net.httpserver.HttpServer;

import wss.WssStandIn;

/**
 * Requests to a facade through FacadeServlet, the WSS stand-in and a protected service.
 */
public class FacadeServletTest {

	private static MockHttpServletResponse send(String method, String pathInfo, String query, String body)
		throws Exception
	{
		// The cached dispatcher outlives each servlet, so a fresh servlet for every call still
		// sees the facades added earlier.
		FacadeServlet servlet = new FacadeServlet();
		MockServletConfig config = new MockServletConfig("facade");
		config.addInitParameter("service.id", "facade");
		servlet.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/facade" + pathInfo);
		request.setServletPath("/facade");
		request.setPathInfo(pathInfo);
		request.setQueryString(query);
		if (query != null) {
			// Only a single "name=value" pair is supported; the value is URL-decoded for the
			// parameter while the raw query string stays encoded.
			request.addParameter(query.split("=")[0], URLDecoder.decode(query.split("=")[1], "UTF-8"));
		}
		if (body != null) {
			request.setContentType("text/xml");
			request.setContent(body.getBytes("UTF-8"));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	private static FacadeDispatcher dispatcher() {
		return (FacadeDispatcher)SecurityConfig.getInstance().getServiceConfig("facade").getInstance();
	}

	@Test
	public void passesRequestsOnThroughTheWSS() throws Exception {
		HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes method, URI, Content-Type and body separated by spaces, so the assertions see
		// exactly what arrived after the WSS.
		service.createContext("/", exchange -> {
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
				+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/x-echo");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		service.start();
		HttpServer wss = WssStandIn.start(0, "http://localhost:" + service.getAddress().getPort(), "bob:pw");
		try {
			WSSSecurityClient client = new WSSSecurityClient(
				new URL("http://localhost:" + wss.getAddress().getPort() + "/WSS"));
			// Logging in first stores the Basic header that doService sends with every forwarded
			// request.
			client.authenticate("bob", "pw");
			dispatcher().addFacade(new Facade("open", client));

			MockHttpServletResponse response = send("GET", "/open/data", "x=a%26b", null);
			// The raw query "x=a%26b" arrives still encoded, a GET carries no Content-Type so it
			// prints as null, and the empty body leaves a trailing space.
			assertEquals("GET /data?x=a%26b null ", response.getContentAsString());
			assertEquals("text/x-echo", response.getContentType());
			// A POST keeps the query in the URL and forwards both the text/xml content type and
			// the body.
			assertEquals("POST /data?x=1 text/xml <a/>", send("POST", "/open/data", "x=1", "<a/>").getContentAsString());
		} finally {
			wss.stop(0);
			service.stop(0);
		}
	}

	@Test
	public void refusesUnknownFilteredAndExpiredFacades() throws Exception {
		// Port 1 is never contacted, because every request here is refused before the WSS client
		// is used.
		WSSSecurityClient client = new WSSSecurityClient(new URL("http://localhost:1/WSS"));
		Facade filtered = new Facade("filtered", client);
		IPFilterConstraint ipFilter = new IPFilterConstraint(true);
		ipFilter.addIPRanges(IPRangeStringUtils.parseRanges("10.0.0.1", ","));
		filtered.addFacadeConstraint(ipFilter);
		dispatcher().addFacade(filtered);
		Facade expired = new Facade("expired", client);
		expired.addFacadeConstraint(new ExpirationConstraint(-1));
		dispatcher().addFacade(expired);

		// Expected statuses are 403 for an address outside the filter, 410 for an expired facade,
		// and 404 for an unknown name or for a path with no facade ID.
		assertEquals(403, send("GET", "/filtered/a", null, null).getStatus());
		assertEquals(410, send("GET", "/expired/a", null, null).getStatus());
		assertEquals(404, send("GET", "/unknown/a", null, null).getStatus());
		assertEquals(404, send("GET", "/", null, null).getStatus());
	}
}
