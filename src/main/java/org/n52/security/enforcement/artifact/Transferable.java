/*
 * Attributes keep their insertion order and may repeat a name, as multi-valued response headers
 * do; getAttributes returns the list itself, so anything added through it is seen by getAttribute.
 */
package org.n52.security.enforcement.artifact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A request or response: content type, payload and attributes.
 */
public class Transferable {

	private String m_contentType;
	private Payload m_payload;
	private List m_attributes = new ArrayList();

	public Transferable(String contentType, Payload payload) {
		m_contentType = contentType;
		m_payload = payload;
	}

	public String getContentType() {
		return m_contentType;
	}

	public Payload getPayload() {
		return m_payload;
	}

	public void addAttribute(TransferAttribute attribute) {
		m_attributes.add(attribute);
	}

	public Collection getAttributes() {
		return m_attributes;
	}

	/**
	 * A linear scan that returns the first attribute with the name, or null; a later attribute
	 * with the same name is never returned.
	 */
	public TransferAttribute getAttribute(String name) {
		for (Iterator iter = m_attributes.iterator(); iter.hasNext();) {
			TransferAttribute attribute = (TransferAttribute)iter.next();
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}
}
