/*
 * WSSSecurityClient.doService copies only attributes of this type onto the outgoing request and
 * wraps each response header in one.
 */
package org.n52.security.enforcement.artifact;

/**
 * A transfer attribute that is sent as an HTTP header.
 */
public class HttpHeaderAttribute extends SimpleTransferAttribute {

	private HttpHeaderAttribute(String name, String value) {
		super(name, value);
	}

	public static HttpHeaderAttribute createHttpHeaderAttribute(String name, String value) {
		return new HttpHeaderAttribute(name, value);
	}
}
