/*
 * Reads a setting by prefixing its name with the service id: id "facade" and name
 * "defaultFacadeTimeout" read "facade.defaultFacadeTimeout" from the properties object shared with
 * SecurityConfig.
 */
package org.n52.security.service.config;

import java.util.Properties;

/**
 * The settings of one service: the properties "ID.name".
 */
public class ServiceConfig {

	private String m_id;
	private Properties m_properties;
	private Object m_instance;

	ServiceConfig(String id, Properties properties) {
		m_id = id;
		m_properties = properties;
	}

	public String getParameter(String name) {
		return m_properties.getProperty(m_id + "." + name);
	}

	/**
	 * @return the one instance of the class named by "ID.class", made with this config
	 */
	public synchronized Object getInstance() {
		if (m_instance == null) {
			try {
				// The named class needs a public constructor that takes a ServiceConfig. Any
				// failure, a missing "class" property included, is wrapped and leaves m_instance
				// null, so a later call retries.
				m_instance = Class.forName(getParameter("class"))
					.getConstructor(new Class[] {ServiceConfig.class}).newInstance(new Object[] {this});
			} catch (Exception e) {
				throw new RuntimeException("Could not create service " + m_id, e);
			}
		}
		return m_instance;
	}
}
