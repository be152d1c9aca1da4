/*
 * Fixes the deadline at construction as the current time plus the timeout, so a negative timeout
 * such as -1 yields a facade that is already expired.
 */
package org.n52.security.service.facade;

import java.util.Date;

/**
 * Refuses requests once the timeout (ms) after creation has passed.
 */
public class ExpirationConstraint implements FacadeConstraint {

	private Date m_expirationDate;

	public ExpirationConstraint(long timeout) {
		m_expirationDate = new Date(System.currentTimeMillis() + timeout);
	}

	public Date getExpirationDate() {
		return m_expirationDate;
	}

	public void check(FacadeRequest request) throws FacadeConstraintViolationException {
		// The test is strictly after, so a request in the deadline's exact millisecond still
		// passes.
		if (new Date().after(m_expirationDate)) {
			throw new FacadeConstraintViolationException("Facade expired at " + m_expirationDate, this);
		}
	}
}
