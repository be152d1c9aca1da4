/*
 * WSSSecurityClient throws this for HTTP status 400 or above, with the error body in the message.
 */
package org.n52.security.service.base;

/**
 * The service answered with an error.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
