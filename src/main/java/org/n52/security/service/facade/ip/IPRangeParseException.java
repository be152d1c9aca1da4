/*
 * Thrown by IPRangeStringUtils when a token is neither an IPv4 nor an IPv6 literal.
 */
package org.n52.security.service.facade.ip;

public class IPRangeParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public IPRangeParseException(String message) {
		super(message);
	}
}
