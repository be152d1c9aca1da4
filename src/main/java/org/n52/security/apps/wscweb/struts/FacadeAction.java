/*
 * Base for Struts actions that manage facades: getFacadeService turns the context init-param named
 * by FacadeServlet.FACADE_DISPATCHER_ID_NAME into a service id and returns that service's single
 * cached FacadeDispatcher instance.
 */
package org.n52.security.apps.wscweb.struts;

import org.apache.struts.action.Action;
import org.n52.security.apps.wscweb.FacadeServlet;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.facade.FacadeDispatcher;

/**
 * An action working on the FacadeDispatcher that FacadeServlet uses.
 */
public abstract class FacadeAction extends Action {

	protected FacadeDispatcher getFacadeService() {
		String id = getServlet().getServletContext().getInitParameter(FacadeServlet.FACADE_DISPATCHER_ID_NAME);
		return (FacadeDispatcher)SecurityConfig.getInstance().getServiceConfig(id).getInstance();
	}
}
