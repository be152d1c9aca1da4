/*
 * Builds the admin page model: each facade from the facade service is wrapped in a FacadeView for
 * the request's locale, and the list is stored as the "facadeViews" request attribute before
 * forwarding to "adminPage".
 */
package org.n52.security.apps.wscweb.struts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.n52.security.service.facade.Facade;

public class AdminAction extends FacadeAction {

	private static final Logger LOG = Logger.getLogger(FacadeAction.class);

	public ActionForward execute(
		ActionMapping 		mapping,
		ActionForm 		  	form,
		HttpServletRequest  request,
		HttpServletResponse response)
			throws Exception
	{
		List facades = getFacadeService().getFacades();
		List facadeViews = new ArrayList(facades.size());
		Locale requestLocale = request.getLocale();
		for(Iterator iter = facades.iterator(); iter.hasNext();) {
			Facade facade = (Facade)iter.next();
			// If one facade cannot be turned into a view, the error is logged and that facade is
			// left out, so the page still shows all the others.
			try {
				facadeViews.add(new FacadeView(facade, requestLocale));
			} catch(Exception e) {
				LOG.error("Unable to open facade '" + facade.getFacadeName()
						+ "'. Not adding '" + facade.getFacadeName() + "' to list!", e);
			}
		}
		request.setAttribute("facadeViews", facadeViews);
		return mapping.findForward("adminPage");
	}

}
