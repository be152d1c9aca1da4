/*
 * Turns a delimited list of single addresses and from-to ranges into IPRange objects; a single
 * address becomes a range whose two ends are equal.
 */
package org.n52.security.service.facade.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses IP ranges such as "10.0.0.7, 192.168.0.1-192.168.0.255, ::1".
 */
public class IPRangeStringUtils {

	private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:][0-9a-fA-F:.]*");

	public static List parseRanges(String text, String delimiter) throws IPRangeParseException {
		List ranges = new ArrayList();
		// Pattern.quote makes the delimiter literal, so "." or "|" split as plain text; empty
		// tokens, such as the one from ",,", are skipped below.
		String[] tokens = text.split(Pattern.quote(delimiter));
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			if (token.length() == 0) {
				continue;
			}
			int dash = token.indexOf('-');
			if (dash < 0) {
				InetAddress address = parseAddress(token);
				ranges.add(new IPRange(address, address));
			} else {
				ranges.add(new IPRange(parseAddress(token.substring(0, dash).trim()),
					parseAddress(token.substring(dash + 1).trim())));
			}
		}
		return ranges;
	}

	/**
	 * Parses an IPv4 dotted quad or an IPv6 literal, never looking up a host name.
	 */
	static InetAddress parseAddress(String ip) throws IPRangeParseException {
		try {
			if (ip != null && IPV4.matcher(ip).matches()) {
				String[] parts = ip.split("\\.");
				byte[] address = new byte[4];
				for (int i = 0; i < 4; i++) {
					int part = Integer.parseInt(parts[i]);
					if (part > 255) {
						throw new IPRangeParseException("Invalid IP address " + ip);
					}
					address[i] = (byte)part;
				}
				return InetAddress.getByAddress(address);
			}
			// Requiring a colon keeps dotted words made only of hex letters, such as "bad.cafe",
			// away from getByName.
			if (ip != null && ip.indexOf(':') >= 0 && IPV6.matcher(ip).matches()) {
				return InetAddress.getByName(ip);
			}
		} catch (UnknownHostException e) {
			// not a valid literal
		}
		throw new IPRangeParseException("Invalid IP address " + ip);
	}
}
