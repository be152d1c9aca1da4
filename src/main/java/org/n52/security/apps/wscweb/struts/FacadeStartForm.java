/*
 * Struts form bean for starting a gate, holding the WSS URL, gate name, client IP ranges and three
 * flags. validate requires a URL that java.net.URL accepts and a name of ASCII letters, digits,
 * '-' and '_'. It also requires an IP list when filtering is on, and any given IP list must parse
 * as comma-separated ranges. reset gives each new form a random UUID name and the caller's address
 * as the default IP.
 */
package org.n52.security.apps.wscweb.struts;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.n52.security.service.facade.ip.IPRangeParseException;
import org.n52.security.service.facade.ip.IPRangeStringUtils;
import org.safehaus.uuid.UUIDGenerator;

public class FacadeStartForm extends ActionForm {

	private static final long serialVersionUID = 1131400245698782121L;
	
	private String m_wssURL;
	private String m_gateName;
	private boolean m_prependUsername = true;
	private String m_clientIP = "";
	/**
	 * These field defaults apply only until reset runs, which sets the IP filter to off and the
	 * client IP to the remote address.
	 */
	private boolean m_ipFilterEnabled = true;
	private boolean m_extended = false;
	
	/**
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(
		ActionMapping mapping,
		HttpServletRequest request)
	{
		// The superclass may return null, so a fresh collection is made so the checks below can
		// always add to it.
		ActionErrors errors = super.validate(mapping, request);
		if(errors == null) {
			errors = new ActionErrors();
		}

		if ((m_wssURL == null) || ("".equals(m_wssURL))) {
			errors.add("wssURL", new ActionMessage("error.wssURL.required"));
		} else {
			try {
				new URL(m_wssURL);
			} catch (MalformedURLException mURL) {
				errors.add("wssURL", new ActionMessage("error.wssURL.incorrect"));
			}
		}
		if ((m_gateName == null) || ("".equals(m_gateName))) {
			errors.add("facadeName", new ActionMessage("error.facadeName.required"));
		} else {
			// check if we got correct characters in facade name
			boolean blnAlphaNumeric = true;
			char [] chr = m_gateName.toCharArray();
			for (int i=0;i<chr.length ;i++ )
			{
				// A name built by reset passes this check, since a UUID string has only hex digits
				// and hyphens.
				if (!((chr[i] >='A' && chr[i] <='Z')
				   || (chr[i]>='a' && chr[i] <='z')
				   || (chr[i]>='0' && chr[i] <='9')
				   || (chr[i] =='-')
				   || (chr[i] =='_')))
				{
					blnAlphaNumeric = false;
					break;
				}
			}
			if (!blnAlphaNumeric){
				errors.add("facadeName", new ActionMessage("error.facadeName.characters"));
			}
		}

		// check validity of (possibly) set clientIP parameter
		boolean clientIPSet = !((m_clientIP == null) || m_clientIP.equals(""));
		// An empty IP list is an error only while filtering is on; a non-empty list is checked in
		// both cases.
		if(m_ipFilterEnabled && !clientIPSet) {
			errors.add("filterIP", new ActionMessage("error.text.noFilterIP"));
		}

		if(clientIPSet) {
			try {
				// Only a parse failure matters here; the parsed ranges are parsed again in
				// CreateGateAction.
				IPRangeStringUtils.parseRanges(getClientIP(), ",");
			} catch (IPRangeParseException e) {
				errors.add("filterIP", new ActionMessage("error.text.filterIPInvalid"));
			}
		}

		return errors;

	}

	public void reset (ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// create default gateName
		m_gateName = UUIDGenerator.getInstance().generateRandomBasedUUID().toString();
		m_prependUsername = true;
		
		// Reset to false so that an unchecked checkbox, which the browser does not submit, stays
		// off after population.
		m_ipFilterEnabled = false;
		m_extended = false;

		// The IP field defaults to the caller's own address, so enabling the filter without
		// editing limits the gate to that client.
		m_clientIP = request.getRemoteAddr();
	}

	/**
	 * Returns the wssURL.
	 * @return String
	 */
	public String getWssURL() {
		return m_wssURL;
	}

	/**
	 * Sets the wssURL.
	 * @param wssURL The wssURL to set
	 */
	public void setWssURL(String wssURL) {
		m_wssURL = wssURL;
	}

	/**
	 * Returns the gateName.
	 * @return String
	 */
	public String getFacadeName() {
		return m_gateName;
	}
	
	/**
	 * Sets the gateName.
	 * @param pGateName The gateName to set
	 */
	public void setFacadeName(String pGateName) {
		m_gateName = pGateName;
	}

	/**
	 * @return Returns the prependUsername.
	 */
	public boolean isPrependUsername() {
		return m_prependUsername;
	}
	
	/**
	 * @param pPrependUsername The prependUsername to set.
	 */
	public void setPrependUsername(boolean pPrependUsername) {
		m_prependUsername = pPrependUsername;
	}
	
	/**
	 * @return Returns the value of the checkbox
	 */
	public boolean isIPFilterEnabled() {
		return m_ipFilterEnabled;
	}
	
	/**
	 * @param pFilterEnabled 
	 *        Sets the checkbox value
	 */
	public void setIPFilterEnabled(boolean pFilterEnabled) {
		this.m_ipFilterEnabled = pFilterEnabled;
	}

	/**
	 * @return IP to filter
	 */
	public String getClientIP() {
		return m_clientIP;
	}

	/**
	 * Sets the client IP. 
	 * @param filterIP The IP to set.
	 */
	public void setClientIP(String filterIP) {
		this.m_clientIP = filterIP;
	}

	/**
	 * @return the extended
	 */
	public boolean isExtended() {
		return m_extended;
	}

	/**
	 * @param pExtended the extended to set
	 */
	public void setExtended(boolean pExtended) {
		m_extended = pExtended;
	}

}
