/*
 * Keeps facades by unique name in insertion order. A request is forwarded by looking up its
 * facade, running every constraint in order, and then calling the facade's WSS client with the
 * request's DCP.
 */
package org.n52.security.service.facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.service.config.ServiceConfig;

/**
 * Holds the facades and passes each request on to its facade's WSS.
 */
public class FacadeDispatcher {

	private long m_defaultFacadeTimeout;
	private Map m_facades = new LinkedHashMap();

	public FacadeDispatcher(ServiceConfig config) {
		// A missing or non-numeric defaultFacadeTimeout makes parseLong throw, and
		// ServiceConfig.getInstance wraps that failure.
		m_defaultFacadeTimeout = Long.parseLong(config.getParameter("defaultFacadeTimeout"));
	}

	public long getDefaultFacadeTimeout() {
		return m_defaultFacadeTimeout;
	}

	public synchronized void addFacade(Facade facade) {
		if (m_facades.containsKey(facade.getFacadeName())) {
			throw new IllegalArgumentException("Facade name in use: " + facade.getFacadeName());
		}
		m_facades.put(facade.getFacadeName(), facade);
	}

	public synchronized List getFacades() {
		// Returns a snapshot copy, so callers can iterate while facades are being added.
		return new ArrayList(m_facades.values());
	}

	public Transferable forwardRequest(FacadeRequest request) throws Exception {
		Facade facade;
		synchronized (this) {
			facade = (Facade)m_facades.get(request.getFacadeID());
		}
		if (facade == null) {
			throw new UnknownFacadeException("Unknown facade " + request.getFacadeID());
		}
		// The first violated constraint aborts the request, so neither later constraints nor the
		// WSS client run.
		for (Iterator iter = facade.getFacadeConstraints().iterator(); iter.hasNext();) {
			((FacadeConstraint)iter.next()).check(request);
		}
		return facade.getSecurityClient().doService(request.getRequest(), request.getDCP());
	}
}
