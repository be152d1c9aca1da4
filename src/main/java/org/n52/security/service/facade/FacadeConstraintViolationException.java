/*
 * Names the constraint that refused a request, so a handler can tell an expiry from an IP refusal
 * by the constraint's type.
 */
package org.n52.security.service.facade;

public class FacadeConstraintViolationException extends Exception {

	private static final long serialVersionUID = 1L;

	private FacadeConstraint m_violatedConstraint;

	public FacadeConstraintViolationException(String message, FacadeConstraint violated) {
		super(message);
		m_violatedConstraint = violated;
	}

	public FacadeConstraint getViolatedConstraint() {
		return m_violatedConstraint;
	}
}
