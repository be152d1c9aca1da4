/*
 * Thrown by FacadeDispatcher.forwardRequest when no facade has the requested ID.
 */
package org.n52.security.service.facade;

public class UnknownFacadeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownFacadeException(String message) {
		super(message);
	}
}
