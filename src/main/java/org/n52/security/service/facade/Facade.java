/*
 * Ties a facade name to a WSS client, to a list of constraints that FacadeDispatcher checks in
 * insertion order, and to optional path info that is appended to the client URL for display.
 * getFacadeConstraints returns the list itself, so changes made through it affect later checks.
 */
package org.n52.security.service.facade;

import java.util.ArrayList;
import java.util.List;

import org.n52.security.service.wss.client.WSSSecurityClient;

/**
 * A named entry point that passes requests on through a WSS client.
 */
public class Facade {

	private String m_facadeName;
	private WSSSecurityClient m_securityClient;
	private List m_constraints = new ArrayList();
	private String m_pathInfo;

	public Facade(String facadeName, WSSSecurityClient securityClient) {
		m_facadeName = facadeName;
		m_securityClient = securityClient;
	}

	public String getFacadeName() {
		return m_facadeName;
	}

	public WSSSecurityClient getSecurityClient() {
		return m_securityClient;
	}

	public void addFacadeConstraint(FacadeConstraint constraint) {
		m_constraints.add(constraint);
	}

	public List getFacadeConstraints() {
		return m_constraints;
	}

	public String getPathInfo() {
		return m_pathInfo;
	}

	public void setPathInfo(String pathInfo) {
		m_pathInfo = pathInfo;
	}

	public boolean isSetPathInfo() {
		// Null and empty path info are treated alike, so toString and FacadeView then show the
		// bare client URL.
		return m_pathInfo != null && m_pathInfo.length() > 0;
	}

	public String toString() {
		return "Facade " + m_facadeName + " -> " + m_securityClient.getURL()
			+ (isSetPathInfo() ? m_pathInfo : "") + " " + m_constraints;
	}
}
