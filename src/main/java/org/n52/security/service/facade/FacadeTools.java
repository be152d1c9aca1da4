/*
 * Two static helpers without state that take apart the same path info string.
 */
package org.n52.security.service.facade;

/**
 * Splits a facade servlet's path info "/name/rest".
 */
public class FacadeTools {

	/**
	 * For example, "/open/data" gives "open", "/open" gives "open", and null or "/" give null.
	 */
	public static String extractFacadeID(String pathInfo) {
		if (pathInfo == null || pathInfo.length() < 2) {
			return null;
		}
		int end = pathInfo.indexOf('/', 1);
		return end < 0 ? pathInfo.substring(1) : pathInfo.substring(1, end);
	}

	public static String extractAdditionalPathInfo(String pathInfo) {
		// For example, "/open/data" gives "/data", while "/open" and null give an empty string.
		int start = pathInfo == null ? -1 : pathInfo.indexOf('/', 1);
		return start < 0 ? "" : pathInfo.substring(start);
	}
}
