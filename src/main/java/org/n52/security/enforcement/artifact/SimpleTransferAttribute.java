/*
 * Holds one name and value pair as a TransferAttribute; the getters return both as given, and
 * toString renders them as name=value.
 */
package org.n52.security.enforcement.artifact;

public class SimpleTransferAttribute implements TransferAttribute {

	private String m_name;
	private Object m_value;

	public SimpleTransferAttribute(String name, Object value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public Object getValue() {
		return m_value;
	}

	public String toString() {
		return m_name + "=" + m_value;
	}
}
