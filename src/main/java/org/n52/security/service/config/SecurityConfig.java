/*
 * Lazily loads the properties once and hands out one ServiceConfig per id, creating each on first
 * request; both methods are synchronized. Because the same ServiceConfig comes back for an id, its
 * single service instance is shared by everyone who asks with that id.
 */
package org.n52.security.service.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of /security-config.properties, one ServiceConfig per service id.
 */
public class SecurityConfig {

	private static SecurityConfig sInstance;

	private Properties m_properties = new Properties();
	private Map m_serviceConfigs = new HashMap();

	private SecurityConfig() throws IOException {
		InputStream in = SecurityConfig.class.getResourceAsStream("/security-config.properties");
		try {
			m_properties.load(in);
		} finally {
			in.close();
		}
	}

	public static synchronized SecurityConfig getInstance() {
		if (sInstance == null) {
			try {
				sInstance = new SecurityConfig();
			} catch (IOException e) {
				throw new RuntimeException("Could not load security-config.properties", e);
			}
		}
		return sInstance;
	}

	public synchronized ServiceConfig getServiceConfig(String id) {
		ServiceConfig config = (ServiceConfig)m_serviceConfigs.get(id);
		if (config == null) {
			config = new ServiceConfig(id, m_properties);
			m_serviceConfigs.put(id, config);
		}
		return config;
	}
}
