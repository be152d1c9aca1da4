/*
 * Struts exception handler that logs the exception and stores an HTML error text in the session as
 * "error" before forwarding to the mapping's "error" forward. The text depends on the exception
 * type: malformed URLs and the client codes CONNECTION_FAILED and UNEXPECTED_MIME_TYPE get a fixed
 * heading, while service and other exceptions show only the message.
 */
package org.n52.security.apps.wscweb.struts;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.util.ResponseUtils;
import org.n52.security.service.base.ClientException;
import org.n52.security.service.base.ServiceException;

/**
 * 
 * Simple exceptionhandler using ExceptionHandler of struts framework.
 * @see org.apache.struts.action.ExceptionHandler
 * @see org.apache.struts.action.RequestProcessor
 *
 */
public class CommonExceptionHandler extends ExceptionHandler {
	private static Logger sLogger = Logger.getLogger(CommonExceptionHandler.class);

	
	
	 /**
     * Handle the exception that is thrown.
     *
     * @param pException the exception that is thrown
     * @param pExceptionConfig the exception configuration
     * @param pMapping the mapping that can be used to find a forward
     * @param pFormInstance the instance of the form
     * @param pRequest the servlet request
     * @param pResponse the servlet response
     * @return the "error" forward of the mapping
     * @throws ServletException for problems thrown by other components
     */

	public ActionForward execute(Exception pException, ExceptionConfig pExceptionConfig,
			ActionMapping pMapping, ActionForm pFormInstance, HttpServletRequest pRequest,
			HttpServletResponse pResponse) throws ServletException {
		// getSession(true) creates a session when none exists, so the error text always has
		// somewhere to live for the error page.
		logException(pException);
		if (pException instanceof MalformedURLException) {
			StringBuffer errorString = new StringBuffer("");
			errorString.append("<H1>ERROR: Service URL is malformed!</H1><br><br>");
			// The fixed headings are raw HTML, but the exception message goes through
			// ResponseUtils.filter, which escapes HTML-special characters so the message is shown
			// as text.
			errorString.append(ResponseUtils.filter(pException.getMessage()));
			pRequest.getSession(true).setAttribute("error", errorString);
			return pMapping.findForward("error");
		}
		else if (pException instanceof ServiceException) {
			// Unlike the other branches, this one stores a String instead of a StringBuffer, so
			// the error page must accept either type for the "error" attribute.
			pRequest.getSession(true).setAttribute("error", ResponseUtils.filter(pException.getMessage()));
			return pMapping.findForward("error");
		}
		else if (pException instanceof ClientException) {
			ClientException ce = (ClientException)pException;
			StringBuffer errorString = new StringBuffer("");
			// Each code check guards against null; a ClientException with no code or an unknown
			// code gets no heading, only the filtered message.
			if ((ce.getCode() != null) && (ce.getCode().equals("CONNECTION_FAILED"))) {
				errorString.append("<H1>ERROR: Could not connect to service!</H1><br><br>");
			}
			if ((ce.getCode() != null) && (ce.getCode().equals("UNEXPECTED_MIME_TYPE"))) {
				errorString.append("<H1>ERROR: Service response has got unexpected mime type!</H1><br><br>");
			}
			errorString.append(ResponseUtils.filter(pException.getMessage()));
			pRequest.getSession(true).setAttribute("error", errorString);
			return pMapping.findForward("error");
		}
		else {
			StringBuffer errorString = new StringBuffer("");
			errorString.append(ResponseUtils.filter(pException.getMessage()));
			pRequest.getSession(true).setAttribute("error", errorString);
			return pMapping.findForward("error");
		}
	}
	
	
	protected void logException(Exception pEx) {
		// Logs through the Struts handler and again at error level on this class's logger, so each
		// handled exception appears in both logs.
		super.logException(pEx);
		sLogger.error(pEx.getMessage(), pEx);
	}
	
	/**
	 * Return the stacktrace of an exception as string
	 * @param e Exception
	 * @return Stacktrace as a string
	 */
	public static String getStackTraceAsString(Exception e) {
		// copy stack trace information to a byte array
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The writer auto-flushes on each println used by printStackTrace, so the bytes are
		// complete before toString converts them with the platform default charset.
		PrintWriter writer = new PrintWriter(bytes, true);
		e.printStackTrace(writer);

		return bytes.toString();
	}
}
