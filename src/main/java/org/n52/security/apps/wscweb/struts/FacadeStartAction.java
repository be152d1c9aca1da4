/*
 * First step of the gate wizard: it takes the validated FacadeStartForm and splits any path after
 * "/WSS/" off the WSS URL. It collects the gate settings in a Properties object, creates a
 * WSSSecurityClient and fetches its preconditions. The client, a PreconditionManager and the
 * properties are stored in the session for CreateGateAction, and control goes to
 * "preconditionControl"; errors lead to "failure".
 */
package org.n52.security.apps.wscweb.struts;

import java.net.URL;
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
import org.n52.security.service.wss.client.WSSSecurityClient;

public class FacadeStartAction extends FacadeAction {

	private static final Logger LOGGER = Logger.getLogger(FacadeStartAction.class);

	public ActionForward execute(
		ActionMapping mapping,           
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
	throws Exception{
		
		FacadeStartForm facadeStartForm = (FacadeStartForm) form;

		String wssUrlString = facadeStartForm.getWssURL();
		String gateName = facadeStartForm.getFacadeName();
		boolean extended = facadeStartForm.isExtended();
		boolean ipFilterEnabled = facadeStartForm.isIPFilterEnabled();
		String clientIP = facadeStartForm.getClientIP();
		boolean prependUsername = facadeStartForm.isPrependUsername();
		
		// check if user typed in pathinfo within WSS url
		String lPathInfo = "";
		if ((wssUrlString != null) && (wssUrlString.length()>0)) {
			// Cutting at indexOf + 4 keeps "/WSS" in the URL and the slash in the path. For
			// example, a URL ending in "/WSS/gate1" becomes one ending in "/WSS" with path info
			// "/gate1", and only the first "/WSS/" counts.
			if (wssUrlString.indexOf("/WSS/") >-1) {
				int lIndex = wssUrlString.indexOf("/WSS/") + 4;
				lPathInfo = wssUrlString.substring(lIndex);
				wssUrlString = wssUrlString.substring(0, lIndex);
			}
		}
		
		// stick all gate properties in a Properties container
		Properties gateProperties = new Properties();
		gateProperties.put("gateName", gateName);
		// Flags are stored as Boolean objects because CreateGateAction reads them back with get
		// and casts to Boolean.
		gateProperties.put("extended", new Boolean(extended) );
		gateProperties.put("ipFilterEnabled", new Boolean(ipFilterEnabled));
		gateProperties.put("clientIP", clientIP);
		gateProperties.put("prependUsername", new Boolean(prependUsername));
		gateProperties.put("pathInfo", lPathInfo);
		
		try	{
			// create the wss client for future use
			WSSSecurityClient securityClient = new WSSSecurityClient(new URL(wssUrlString));

			// Fetching the preconditions contacts the service, so an unreachable or malformed URL
			// fails here and the session is left unchanged.
			List preconditions = securityClient.getPreconditions();

			// create precondition manager for future use
			PreconditionManager precManager = new PreconditionManager(preconditions);

			// put the security client and the properties into our session
			request.getSession().setAttribute("preconditionManager", precManager);
			// These attribute names are the ones CreateGateAction reads; renaming one breaks the
			// later step.
			request.getSession().setAttribute("securitysystemclient", securityClient);
			request.getSession().setAttribute("gateProperties", gateProperties);

			LOGGER.debug("Successfully created PreconditionManager");
		} catch (Exception e){

			ActionMessages errors = new ActionMessages();
			// The URL in the message is the trimmed one, without any path info split off above.
			errors.add("preconditions.failed", new ActionMessage("failure.text.getPreconditions", wssUrlString));
			saveErrors(request, errors);
			
			LOGGER.error("Error retrieving preconditions for WSS " + wssUrlString, e);
	
			return mapping.findForward("failure");
		}

		return mapping.findForward("preconditionControl");
	}
}
