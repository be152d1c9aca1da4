/*
 * Last step of the gate wizard: it reads the WSS client, precondition manager, gate properties and
 * username that earlier steps put in the session, and registers a new Facade with the dispatcher.
 * Any problem, such as missing properties or unprocessed preconditions, is logged and leads to the
 * "failure" forward with a message. On success the facade name, with and without path info, is
 * stored in the session, and extended gates forward to "admin" while the others forward to
 * "success".
 */
package org.n52.security.apps.wscweb.struts;

import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.n52.security.precondition.PreconditionManager;
import org.n52.security.service.facade.ExpirationConstraint;
import org.n52.security.service.facade.Facade;
import org.n52.security.service.facade.FacadeDispatcher;
import org.n52.security.service.facade.IPFilterConstraint;
import org.n52.security.service.facade.ip.IPRangeStringUtils;
import org.n52.security.service.wss.client.WSSSecurityClient;

/**
 * The Action that does the work of creating the Facade in the Facadeservice and forwards
 * to the result page. In order to work properly, there must be a PreconditionManager
 * and a gateProperties-Property in the user's session. 
 * 
 */
public class CreateGateAction extends FacadeAction {
	
	private static Logger sLogger = Logger.getLogger(CreateGateAction.class);
	
	public ActionForward execute(
		ActionMapping mapping, 
		ActionForm form, 
		HttpServletRequest request, 
		HttpServletResponse response)
		throws Exception
	{
		Facade facade;
		FacadeDispatcher facadeDispatcher = getFacadeService();
		WSSSecurityClient securityClient = (WSSSecurityClient)request.getSession().getAttribute("securitysystemclient");
		PreconditionManager preconditionManager = (PreconditionManager)request.getSession().getAttribute("preconditionManager");
		
		// get gate properties
		Properties gateProperties = (Properties)request.getSession().getAttribute("gateProperties");
		String username = (String)request.getSession().getAttribute("username");
		String lGateName = "";
		
		try {
			// A null precondition manager is let through; only a manager that still holds
			// unprocessed preconditions stops the creation.
			if (preconditionManager != null && preconditionManager.hasUnprocessedPreconditions()) {
				throw new Exception("There are unprocessed preconditions left - will not proceed!");
			}
			if (gateProperties == null) {
				throw new Exception("Properties for gate are not set!");
			}
			// The flags are stored as Boolean objects, not strings, so they are read with get and
			// cast; a missing flag throws here and ends in the failure forward.
			boolean lPrependUsername = ((Boolean)gateProperties.get("prependUsername")).booleanValue();
			lGateName = gateProperties.getProperty("gateName");
			String clientIP = gateProperties.getProperty("clientIP");
			boolean ipFilterEnabled = ((Boolean)gateProperties.get("ipFilterEnabled")).booleanValue();

			if(clientIP==null){
				clientIP="";
			}
			
			if(lPrependUsername){
				// prepend username
				lGateName = username + "-" + lGateName;
			}
			
			boolean extended = ((Boolean) gateProperties.get("extended")).booleanValue();
			
			IPFilterConstraint ipFilterConstraint = new IPFilterConstraint(ipFilterEnabled);
			// Comma-separated ranges from the form are parsed into IP ranges. The constraint is
			// added to every facade, and its enabled flag decides whether it filters.
			List rangesList = IPRangeStringUtils.parseRanges(clientIP, ",");
			ipFilterConstraint.addIPRanges(rangesList);
			
			facade = new Facade(lGateName, securityClient);
			// Non-extended facades expire after the dispatcher's default timeout; extended facades
			// get no expiration constraint.
			if(!extended){
				// create FacadeConstraint instances
				facade.addFacadeConstraint(new ExpirationConstraint(
						facadeDispatcher.getDefaultFacadeTimeout()));
			}
				
			String pathInfo = gateProperties.getProperty("pathInfo");
			if(pathInfo != null) {
				// The start action always stores a path info string, which may be empty, so this
				// call normally runs even when the user gave no path.
				facade.setPathInfo(pathInfo);
			}
			facade.addFacadeConstraint(ipFilterConstraint);
			
			facadeDispatcher.addFacade(facade);
			
			sLogger.info("Successfully created facade " + facade);
		} catch (Exception e) {

			ActionMessages lErrors = new ActionMessages();
			lErrors.add("failure.text", new ActionMessage("failure.text.noGate"));
			saveErrors(request, lErrors);

			sLogger.error("Facade creation failed for " + username  + " at " 
				+ (securityClient != null ? securityClient.getURL() : null) + " and gatename " + lGateName , e);
			// The failure message is saved before the forward, so the failure page can show it.
			return mapping.findForward("failure");
		}
		
		// set the gateName for pickup by the result page
		request.getSession(true).setAttribute("facadeName", facade.getFacadeName());
		String facadeNameWithPath = facade.getFacadeName();

		if(facade.isSetPathInfo()) {
			facadeNameWithPath = facadeNameWithPath + facade.getPathInfo();
		}
		request.getSession(true).setAttribute("facadeNameExtended", facadeNameWithPath);

		// gateProperties cannot be null here, because a null value would already have thrown
		// inside the try block.
		boolean extended = ((Boolean) gateProperties.get("extended")).booleanValue();
		if(extended) {
			return mapping.findForward("admin");
		}
		// hand control to JSP
		return mapping.findForward("success");
	}

}
