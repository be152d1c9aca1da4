/*
 * Handles one step of the login before a facade is created and keeps its state in the session,
 * where the PreconditionManager and WSSSecurityClient must already be stored under
 * "preconditionManager" and "securitysystemclient". Each call does one of three things: it
 * forwards to createGate when nothing is pending, shows the login form, or authenticates with the
 * posted credentials and then forwards on.
 */
package org.n52.security.apps.wscweb.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.n52.security.precondition.PreconditionManager;
import org.n52.security.service.wss.client.WSSSecurityClient;

/**
 * Leads the user through the WSS preconditions (the login) before the facade is created.
 */
public class PreconditionAction extends Action {

	private static final String PASSWORD_METHOD = "urn:opengeospatial:authNMethod:OWS:1.0:password";

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception
	{
		HttpSession session = request.getSession();
		PreconditionManager preconditionManager = (PreconditionManager)session.getAttribute("preconditionManager");
		if (!preconditionManager.hasUnprocessedPreconditions()) {
			return mapping.findForward("createGate");
		}
		Object precondition = preconditionManager.getNextPrecondition();
		// Only the password method is handled; any other precondition stops the flow with an
		// exception.
		if (!PASSWORD_METHOD.equals(precondition)) {
			throw new Exception("Unsupported precondition " + precondition);
		}
		String username = request.getParameter("username");
		if (username == null) {
			return mapping.findForward("login");
		}
		WSSSecurityClient securityClient = (WSSSecurityClient)session.getAttribute("securitysystemclient");
		// A failed login throws here, before setProcessed, so the precondition stays pending and
		// the next call asks again.
		securityClient.authenticate(username, request.getParameter("password"));
		preconditionManager.setProcessed(precondition);
		session.setAttribute("username", username);
		return mapping.findForward("createGate");
	}
}
