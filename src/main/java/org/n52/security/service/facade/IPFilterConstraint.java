/*
 * Holds an on-off switch and a list of IPRange entries; check reads the client address from the
 * request's "request.ip" attribute and lets the request pass if any range contains that address.
 */
package org.n52.security.service.facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.n52.security.service.facade.ip.IPRange;

/**
 * When enabled, lets only requests from the given IP ranges pass.
 */
public class IPFilterConstraint implements FacadeConstraint {

	private boolean m_enabled;
	private List m_ranges = new ArrayList();

	public IPFilterConstraint(boolean enabled) {
		m_enabled = enabled;
	}

	public void addIPRanges(List ranges) {
		m_ranges.addAll(ranges);
	}

	public void check(FacadeRequest request) throws FacadeConstraintViolationException {
		// A disabled filter lets every request pass; an enabled filter with no ranges refuses
		// every request.
		if (!m_enabled) {
			return;
		}
		String ip = (String)request.getRequest().getAttribute("request.ip").getValue();
		for (Iterator iter = m_ranges.iterator(); iter.hasNext();) {
			if (((IPRange)iter.next()).contains(ip)) {
				return;
			}
		}
		throw new FacadeConstraintViolationException("Access denied for IP " + ip, this);
	}
}
