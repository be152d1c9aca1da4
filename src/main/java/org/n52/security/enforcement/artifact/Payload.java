/*
 * Holds raw bytes with an optional charset name; every getAsStream call returns a fresh stream
 * over the same array, and getAsString decodes with UTF-8 when no encoding was given.
 */
package org.n52.security.enforcement.artifact;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Payload {

	private byte[] m_data;
	private String m_encoding;

	public Payload(byte[] data, String encoding) {
		m_data = data;
		m_encoding = encoding;
	}

	public InputStream getAsStream() {
		return new ByteArrayInputStream(m_data);
	}

	public String getAsString() throws UnsupportedEncodingException {
		return new String(m_data, m_encoding == null ? "UTF-8" : m_encoding);
	}
}
