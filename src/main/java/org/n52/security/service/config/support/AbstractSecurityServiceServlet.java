/*
 * During init, resolves its ServiceConfig from the init-param "service.id" and passes it with the
 * SecurityConfig to the subclass's init. This happens after super.init has stored the servlet
 * config, so getServletConfig already works there.
 */
package org.n52.security.service.config.support;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

/**
 * A servlet for the service named by its init-param "service.id".
 */
public abstract class AbstractSecurityServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		SecurityConfig secConfig = SecurityConfig.getInstance();
		init(servletConfig, secConfig.getServiceConfig(servletConfig.getInitParameter("service.id")), secConfig);
	}

	protected abstract void init(
		ServletConfig servletConfig,
		ServiceConfig serviceConfig,
		SecurityConfig secConfig);
}
