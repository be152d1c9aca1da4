/*
 * Compares addresses as unsigned big-endian integers, so a range covers every value numerically
 * between its ends, and a range whose start lies above its end matches nothing.
 */
package org.n52.security.service.facade.ip;

import java.math.BigInteger;
import java.net.InetAddress;

/**
 * The addresses from one address to another, both included.
 */
public class IPRange {

	private InetAddress m_from;
	private InetAddress m_to;

	public IPRange(InetAddress from, InetAddress to) {
		m_from = from;
		m_to = to;
	}

	/**
	 * @return false for no address or one of the other IP version
	 */
	public boolean contains(String ip) {
		byte[] address;
		try {
			address = IPRangeStringUtils.parseAddress(ip).getAddress();
		} catch (IPRangeParseException e) {
			return false;
		}
		// IPv4 addresses are 4 bytes and IPv6 addresses 16, so this rejects the other family; an
		// IPv4-mapped IPv6 literal parses to 4 bytes and is compared as IPv4.
		if (address.length != m_from.getAddress().length) {
			return false;
		}
		BigInteger value = new BigInteger(1, address);
		return value.compareTo(new BigInteger(1, m_from.getAddress())) >= 0
			&& value.compareTo(new BigInteger(1, m_to.getAddress())) <= 0;
	}
}
