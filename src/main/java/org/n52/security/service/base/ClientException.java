/*
 * Carries a short code beside the message and cause, so callers can tell failures apart without
 * reading the message text.
 */
package org.n52.security.service.base;

/**
 * A client could not talk to its service; the code tells why
 * (CONNECTION_FAILED, UNEXPECTED_MIME_TYPE).
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private String m_code;

	public ClientException(String code, String message, Throwable cause) {
		super(message, cause);
		m_code = code;
	}

	public String getCode() {
		return m_code;
	}
}
