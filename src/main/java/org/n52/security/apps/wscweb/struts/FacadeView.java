/*
 * Wraps a Facade for display; each getter reads the facade at call time, and the locale only
 * affects how getExpires formats a date.
 */
package org.n52.security.apps.wscweb.struts;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.Locale;

import org.n52.security.service.facade.ExpirationConstraint;
import org.n52.security.service.facade.Facade;

/**
 * A facade as the admin page shows it.
 */
public class FacadeView {

	private Facade m_facade;
	private Locale m_locale;

	public FacadeView(Facade facade, Locale locale) {
		m_facade = facade;
		m_locale = locale;
	}

	public String getFacadeName() {
		return m_facade.getFacadeName();
	}

	public String getServiceURL() {
		// The facade's path info is dropped when it is null or empty.
		return m_facade.getSecurityClient().getURL() + (m_facade.isSetPathInfo() ? m_facade.getPathInfo() : "");
	}

	public String getExpires() {
		// The first ExpirationConstraint found decides the shown date, and later ones are ignored.
		for (Iterator iter = m_facade.getFacadeConstraints().iterator(); iter.hasNext();) {
			Object constraint = iter.next();
			if (constraint instanceof ExpirationConstraint) {
				return DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, m_locale)
					.format(((ExpirationConstraint)constraint).getExpirationDate());
			}
		}
		return "never";
	}
}
