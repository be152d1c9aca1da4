/*
 * Value holder for FacadeDispatcher.forwardRequest: the facade ID picks the facade, the
 * Transferable is sent on, and the DCP, HTTP_GET or HTTP_POST, decides how WSSSecurityClient sends
 * it.
 */
package org.n52.security.service.facade;

import java.net.URL;

import org.n52.security.enforcement.artifact.Transferable;

public class FacadeRequest {

	private String m_facadeID;
	private URL m_facadeURL;
	private Transferable m_request;
	private String m_dcp;

	public FacadeRequest(String facadeID, URL facadeURL, Transferable request, String dcp) {
		m_facadeID = facadeID;
		m_facadeURL = facadeURL;
		m_request = request;
		m_dcp = dcp;
	}

	public String getFacadeID() {
		return m_facadeID;
	}

	public URL getFacadeURL() {
		return m_facadeURL;
	}

	public Transferable getRequest() {
		return m_request;
	}

	public String getDCP() {
		return m_dcp;
	}
}
