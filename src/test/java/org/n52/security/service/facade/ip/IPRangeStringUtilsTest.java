/*
 * Checks that IPRangeStringUtils.parseRanges turns a delimited string into IPRange objects,
 * skipping blank entries, and rejects host names and malformed addresses with
 * IPRangeParseException.
 */
package org.n52.security.service.facade.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class IPRangeStringUtilsTest {

	@Test
	public void parsesAddressesAndRanges() throws Exception {
		// The blank token between the two commas is dropped, leaving two ranges.
		List ranges = IPRangeStringUtils.parseRanges(" 10.0.0.1-10.0.0.9 ,, ::1", ",");
		IPRange range = (IPRange)ranges.get(0);
		assertTrue(range.contains("10.0.0.9"));
		assertFalse(range.contains("10.0.0.10"));
		assertFalse(range.contains("::1"));
		assertFalse(range.contains("localhost"));
		assertTrue(((IPRange)ranges.get(1)).contains("0:0:0:0:0:0:0:1"));
		assertEquals(2, ranges.size());
		assertTrue(IPRangeStringUtils.parseRanges(" ", ",").isEmpty());
	}

	@Test
	public void refusesHostNamesAndBadAddresses() {
		// A host name, an octet above 255, three octets, an open-ended range and nine IPv6 groups
		// must each fail.
		String[] tokens = {"localhost", "256.0.0.1", "10.0.0", "10.0.0.1-", "1:2:3:4:5:6:7:8:9"};
		for (int i = 0; i < tokens.length; i++) {
			try {
				IPRangeStringUtils.parseRanges(tokens[i], ",");
				fail(tokens[i]);
			} catch (IPRangeParseException e) {
				// expected
			}
		}
	}
}
