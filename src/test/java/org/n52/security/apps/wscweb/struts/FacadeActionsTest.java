/*
 * Runs the Struts actions through a real ActionServlet configured from
 * src/main/webapp/WEB-INF/struts-config.xml and checks where each request forwards. The context
 * init-param maps the dispatcher id to "facade", the same id FacadeServletTest uses. One
 * WssStandIn that accepts alice:secret serves every test but the error test. Facades stay in the
 * shared dispatcher, so each name is used only once.
 */
package org.n52.security.apps.wscweb.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.apps.wscweb.FacadeServlet;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.sun.net.httpserver.HttpServer;

import wss.WssStandIn;

/**
 * Starting, logging in, creating and listing facades, and the error page,
 * through the ActionServlet and struts-config.xml, against the WSS stand-in.
 */
public class FacadeActionsTest {

	private static MockServletContext sContext;
	private static ActionServlet sServlet;
	private static HttpServer sWss;

	@BeforeClass
	public static void startServlet() throws Exception {
		sWss = WssStandIn.start(0, "http://localhost:1", "alice:secret");
		sContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		sContext.addInitParameter(FacadeServlet.FACADE_DISPATCHER_ID_NAME, "facade");
		MockServletConfig config = new MockServletConfig(sContext, "action");
		config.addInitParameter("config", "/WEB-INF/struts-config.xml");
		sServlet = new ActionServlet();
		sServlet.init(config);
	}

	@AfterClass
	public static void stopWss() {
		sWss.stop(0);
	}

	private static String wssURL(HttpServer wss) {
		return "http://localhost:" + wss.getAddress().getPort() + "/WSS/";
	}

	/** Sends the request; returns it and sets the first forward as its attribute "forward". */
	private static MockHttpServletRequest send(String path, MockHttpSession session, String... params)
		throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest(sContext, "POST", path);
		request.setServletPath(path);
		request.setSession(session);
		// Parameters come as name, value pairs, so an odd count fails on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		sServlet.service(request, response);
		// getForwardedUrl is null when the action forwarded nowhere; storing the URL on the
		// request lets callers read it together with the other request attributes.
		request.setAttribute("forward", response.getForwardedUrl());
		return request;
	}

	private static Object forward(String path, MockHttpSession session, String... params) throws Exception {
		return send(path, session, params).getAttribute("forward");
	}

	/** Fills the start form and logs in; returns where /createGate.do leads. */
	private static Object create(String name, String extended) throws Exception {
		MockHttpSession session = new MockHttpSession(sContext);
		// The start form leads to the precondition step; a call without username shows /login.jsp,
		// and a call with the credentials forwards to /createGate.do, which then creates the
		// facade.
		assertEquals("/preconditionControl.do", forward("/facadeStart.do", session,
			"wssURL", wssURL(sWss), "facadeName", name, "extended", extended));
		assertEquals("/login.jsp", forward("/preconditionControl.do", session));
		assertEquals("/createGate.do", forward("/preconditionControl.do", session,
			"username", "alice", "password", "secret"));
		Object result = forward("/createGate.do", session);
		// The stored name is prefixed with the logged-in user and ends with a slash.
		assertEquals("alice-" + name + "/", session.getAttribute("facadeNameExtended"));
		return result;
	}

	@Test
	public void createsFacadeAfterLogin() throws Exception {
		assertEquals("/success.jsp", create("created", "false"));
	}

	@Test
	public void listsFacadesWithTheirExpiry() throws Exception {
		create("expiring", "false");
		// An extended facade forwards to /admin.do instead of /success.jsp.
		assertEquals("/admin.do", create("extended", "true"));
		MockHttpServletRequest request = send("/admin.do", new MockHttpSession(sContext));
		assertEquals("/admin.jsp", request.getAttribute("forward"));
		String listed = "";
		// Facades from other tests may also be listed, so the check below uses contains and relies
		// on the dispatcher's insertion order.
		for (Object view : (List)request.getAttribute("facadeViews")) {
			FacadeView facadeView = (FacadeView)view;
			listed += facadeView.getFacadeName() + " " + facadeView.getServiceURL() + " "
				+ facadeView.getExpires().equals("never") + ", ";
		}
		assertTrue(listed, listed.contains("alice-expiring " + wssURL(sWss) + " false, alice-extended "
			+ wssURL(sWss) + " true"));
	}

	@Test
	public void refusesInvalidStartForms() throws Exception {
		MockHttpServletRequest request = send("/facadeStart.do", new MockHttpSession(sContext),
			"wssURL", "", "facadeName", "bad name", "IPFilterEnabled", "on", "clientIP", "host.example");
		assertEquals("/index.jsp", request.getAttribute("forward"));
		ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
		assertEquals(1, errors.size("wssURL"));
		assertEquals(1, errors.size("facadeName"));
		assertEquals(1, errors.size("filterIP"));

		request = send("/facadeStart.do", new MockHttpSession(sContext),
			"wssURL", "http://localhost:1/WSS/", "facadeName", "unreachable");
		assertEquals("/index.jsp", request.getAttribute("forward"));
		assertEquals(1, ((ActionMessages)request.getAttribute(Globals.ERROR_KEY)).size("preconditions.failed"));
	}

	@Test
	public void showsLoginErrorsOnTheErrorPage() throws Exception {
		// A separate server is used here, so stopping it later leaves the shared one running.
		HttpServer wss = WssStandIn.start(0, "http://localhost:1", "alice:secret");
		MockHttpSession session = new MockHttpSession(sContext);
		forward("/facadeStart.do", session, "wssURL", wssURL(wss), "facadeName", "failing");
		// The wrong password leads connect to throw a ServiceException whose message contains
		// "answered 401".
		assertEquals("/error.jsp", forward("/preconditionControl.do", session, "username", "alice", "password", "no"));
		assertTrue(session.getAttribute("error").toString().contains("answered 401"));

		wss.stop(0);
		// The precondition is still pending after the failed login, so the same step runs again;
		// with the WSS stopped, the connection fails instead.
		assertEquals("/error.jsp", forward("/preconditionControl.do", session, "username", "alice", "password", "no"));
		// matches needs the whole text to fit, from the page heading at the start to the escaped
		// Authenticate URL at the end.
		assertTrue(session.getAttribute("error").toString()
			.matches("<H1>ERROR: Could not connect to service!</H1>.*WSS&amp;REQUEST=Authenticate"));
	}
}
