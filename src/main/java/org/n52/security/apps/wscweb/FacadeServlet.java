/*
 * Exposes registered facades over HTTP: GET and POST requests are wrapped as Transferable objects,
 * turned into a FacadeRequest and handed to the FacadeDispatcher, and the dispatcher's answer is
 * streamed back to the client. doGet sends the rebuilt query string as a text payload, while
 * doPost streams the request body and adds the query string as an attribute. createFacadeRequest
 * splits the path info into a facade id and an extra path, and records the caller's IP and
 * X-Forwarded-For chain. handleFacadeRequest turns facade failures into HTTP status codes. The
 * dispatcher is set once in init and must exist before any request arrives.
 */
package org.n52.security.apps.wscweb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.n52.security.enforcement.artifact.HttpHeaderAttribute;
import org.n52.security.enforcement.artifact.SimpleTransferAttribute;
import org.n52.security.enforcement.artifact.TransferAttribute;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.AbstractSecurityServiceServlet;
import org.n52.security.service.facade.ExpirationConstraint;
import org.n52.security.service.facade.FacadeConstraint;
import org.n52.security.service.facade.FacadeConstraintViolationException;
import org.n52.security.service.facade.FacadeDispatcher;
import org.n52.security.service.facade.FacadeRequest;
import org.n52.security.service.facade.FacadeTools;
import org.n52.security.service.facade.IPFilterConstraint;
import org.n52.security.service.facade.UnknownFacadeException;

public class FacadeServlet extends AbstractSecurityServiceServlet {

	public static final String FACADE_DISPATCHER_ID_NAME =
		"facadedispatcher.id";

	private static final long serialVersionUID = 4371762757682070291L;

	private static Logger sLogger = Logger.getLogger(FacadeServlet.class);

	/**
	 * Set only in init and then shared by every request thread; doGet and doPost throw a
	 * NullPointerException if init has not run.
	 */
	private FacadeDispatcher m_dispatcher;

	/**
	 * @see org.n52.security.service.config.support.AbstractSecurityServiceServlet#init(javax.servlet.ServletConfig, org.n52.security.service.config.ServiceConfig, org.n52.security.service.config.SecurityConfig)
	 */
	protected void init(
		ServletConfig servletConfig,
		ServiceConfig serviceConfig,
		SecurityConfig secConfig)
	{
		sLogger.info("+++ Initializing FacadeServlet +++");

		// The service configuration must supply a FacadeDispatcher instance, otherwise this cast
		// fails with a ClassCastException during initialisation.
		m_dispatcher = (FacadeDispatcher)serviceConfig.getInstance();

		sLogger.info("+++ Initializing FacadeServlet DONE.");
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest servletRequest, HttpServletResponse response)
		throws ServletException, IOException
	{
		//get request content type
		String lEncoding = servletRequest.getCharacterEncoding();
		String lContentType = servletRequest.getContentType();
		// The POST body is passed on as a stream with the client's content type and character
		// encoding, so the payload is not read into memory here.
		Transferable lTrans = TransferableFactory.getInstance().createStreamTransferable(
			lContentType, servletRequest.getInputStream(), lEncoding);
		
		String lQueryString = getQueryString(servletRequest);
		// getQueryString returns an empty string when there is no query, so the attribute is
		// present only for requests that actually carried parameters.
		if(lQueryString.length() > 0){
			lTrans.addAttribute(new SimpleTransferAttribute("request.querystring", lQueryString));
		}

		// build facade request
		FacadeRequest facadeRequest = createFacadeRequest(lTrans, servletRequest, "HTTP_POST");
		
		// handle requests
		handleFacadeRequest(response, facadeRequest);
	}
	
	private FacadeRequest createFacadeRequest(
		Transferable request,
		HttpServletRequest servletRequest,
		String dcp)
	{
		String pathInfo = servletRequest.getPathInfo();
		// The path info holds the facade id plus an optional trailing path; only the trailing part
		// is stored as the "request.pathinfo" attribute, and the id selects the facade.
		String facadeID = FacadeTools.extractFacadeID(pathInfo);
		String additionalPath = FacadeTools.extractAdditionalPathInfo(pathInfo);
		request.addAttribute(new SimpleTransferAttribute("request.pathinfo", additionalPath));
		
		// add IP attribute
		request.addAttribute(new SimpleTransferAttribute("request.ip", servletRequest.getRemoteAddr()));
		
		String headerXForwardedFor = servletRequest.getHeader("X-Forwarded-For");
		// The client address is appended to any incoming X-Forwarded-For value, separated by " ,";
		// without the header the value is just the remote address.
		headerXForwardedFor = headerXForwardedFor == null ? servletRequest.getRemoteAddr() : headerXForwardedFor.concat( " ," +  servletRequest.getRemoteAddr());
		request.addAttribute(HttpHeaderAttribute.createHttpHeaderAttribute("X-Forwarded-For", headerXForwardedFor));
		
		// determine mere facade url (get facade url and remove the additional path [-> means: keep mere facade url])
		String mereFacadeUrlString = servletRequest.getRequestURL().toString().replaceAll(Pattern.quote(additionalPath) + "$", "");
		// The string above is the request URL with the additional path removed, but only where it
		// sits at the very end. For example, if additionalPath is "/x" and the URL ends in "/x",
		// that suffix is dropped. Pattern.quote keeps characters such as "." in the path from
		// acting as regex syntax, and an empty additional path leaves the URL unchanged.
		URL facadeUrl = null;
		try {
			facadeUrl = new URL(mereFacadeUrlString);
		} catch (MalformedURLException e) {
			// Wrapped unchecked, so in doGet and doPost it leaves the servlet as a runtime
			// exception instead of reaching the status mapping in handleFacadeRequest.
			throw new RuntimeException("Could not create URL instance for String " + mereFacadeUrlString, e);
		}

		return new FacadeRequest(facadeID, facadeUrl, request, dcp);
	}

	private void forwardResponse(HttpServletResponse response, Transferable wssResponse) throws IOException {
		// write payload + set attributes
		OutputStream toClientStream = response.getOutputStream();
		// All headers are set before any payload bytes are written, because the servlet API
		// ignores header changes once the response is committed.
		Collection lHeaders = wssResponse.getAttributes();
		Iterator iter = lHeaders.iterator();
		TransferAttribute tAttr = null;
		
		while (iter.hasNext()) {
			tAttr = (TransferAttribute)iter.next();
			// the Transfer-Encoding header is not passed on to the client
			if(tAttr.getName().equalsIgnoreCase("Transfer-Encoding")){
				if(sLogger.isDebugEnabled()){
					sLogger.debug("Ignoring header 'Transfer-Encoding': " + tAttr.getValue());
				}
				continue;
			}
			
			// Only attributes that are HTTP headers reach the client; other transfer attributes
			// stay internal, and a header's value must be a String for the cast below.
			if(!(tAttr instanceof HttpHeaderAttribute)){
				continue;
			}

			response.setHeader(tAttr.getName(), (String)tAttr.getValue());
			sLogger.info("Setting response header " + tAttr);
		}

		//write out incoming bytes to outputstream
		InputStream in = wssResponse.getPayload().getAsStream();
		// Copies the payload in 2048-byte chunks until read returns -1; a read of 0 bytes writes
		// nothing and the loop continues.
		byte[] buffer = new byte[2048];
		int i = 0;
		
		try {
			while(i != -1){
				i = in.read(buffer);
				if(i >= 0){
					toClientStream.write(buffer, 0, i);
				}
			}
		} finally {
			// The upstream stream is closed even if writing to the client fails, and the client
			// stream is flushed and closed only after a complete copy.
			in.close();
		}
		
		//close stream
		toClientStream.flush();
		toClientStream.close();
		sLogger.info("Incoming bytes successfully diverted to client.");
	}
	
	private String getQueryString(HttpServletRequest pRequest) throws IOException
	{
		String lQueryString = pRequest.getQueryString();
		
		if(sLogger.isDebugEnabled()){
			sLogger.debug("QuerySting (original): " + lQueryString);
		}
		
		// A request with no query string yields "", so callers never see null.
		if(lQueryString != null){
			// rebuild the query string from the parameter map, encoding names and values; multiple values
			// of one parameter are joined with commas
			StringBuffer lBuffer = new StringBuffer(lQueryString.length());
			Map lMap = pRequest.getParameterMap();
			Iterator lIt = lMap.entrySet().iterator();
			while(lIt.hasNext()){
				Map.Entry lEntry = (Map.Entry)lIt.next();
				// Every name and value is URL-encoded as UTF-8, and a parameter's values are
				// joined with commas. For example, a=[1,2] and b=["x y"] give "a=1,2&b=x+y", with
				// the pairs in the map's iteration order.
				lBuffer.append(URLEncoder.encode((String)lEntry.getKey(), "UTF-8"));
				lBuffer.append("=");
				String[] lValues = (String[])lEntry.getValue();
				for(int i=0; i<lValues.length; i++){
					String lValue = lValues[i];
					lBuffer.append(URLEncoder.encode(lValue, "UTF-8"));
					if(i < lValues.length-1){
						lBuffer.append(",");
					}
				}
				lBuffer.append("&");
			}
			// The buffer is empty when the query string exists but the parameter map has no
			// entries; the result is then "".
			if(lBuffer.length() > 0){
				// remove last "&"
				lBuffer.deleteCharAt(lBuffer.length()-1);
			}
			lQueryString = lBuffer.toString();
			
			if(sLogger.isDebugEnabled()){
				sLogger.debug("QuerySting (new)" + lQueryString);
			}
		} else {
			sLogger.debug("Query string is null. Setting to empty string");
			lQueryString = "";
		}
		
		return lQueryString;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
		throws ServletException, IOException
	{
		//add query string to OWS request
		String owsRequest = getQueryString(servletRequest);
		// For GET the rebuilt query string is itself the payload, sent as UTF-8 plain text, so the
		// dispatcher handles both methods through the same FacadeRequest type.
		Transferable lTrans = TransferableFactory.getInstance().createTextualTransferable("text/plain", owsRequest, "UTF-8");
		
		FacadeRequest facadeRequest = createFacadeRequest(lTrans, servletRequest, "HTTP_GET");
		
		// handle requests
		handleFacadeRequest(servletResponse, facadeRequest);
	}
	
	private void handleFacadeRequest(HttpServletResponse servletResponse,
			FacadeRequest facadeRequest) throws ServletException, IOException {
		try {
			// The dispatcher applies the facade's constraints; a violation, or an id with no
			// registered facade, arrives here as one of the exceptions below.
			Transferable lWSSResponse = m_dispatcher.forwardRequest(facadeRequest);

			forwardResponse(servletResponse, lWSSResponse);
		} catch(FacadeConstraintViolationException fe) {
			FacadeConstraint violatedConstraint = fe.getViolatedConstraint();
			// An IP filter violation gives 403 with the exception message, an expired facade gives
			// 410, and any other violated constraint gives a plain 403.
			if(violatedConstraint instanceof IPFilterConstraint) {
				servletResponse.sendError(HttpServletResponse.SC_FORBIDDEN, fe.getMessage());
			} else if(violatedConstraint instanceof ExpirationConstraint) {
				servletResponse.sendError(HttpServletResponse.SC_GONE, "Facade expired");
			} else {
				servletResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch(UnknownFacadeException ufe) {
			sLogger.warn(ufe.getMessage());
			servletResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "Requested unknown facade");
		} catch (Exception e) {
			// Any other failure, including I/O errors while streaming the response in
			// forwardResponse, is rethrown as a ServletException for the container to handle.
			throw new ServletException(e);
		}
	}

}
