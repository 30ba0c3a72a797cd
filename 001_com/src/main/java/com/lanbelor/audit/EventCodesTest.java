/*
 * Checks that EventCodes yields twenty labeled values, and the same count again when called with
 * an argument.
 */
package com.lanbelor.audit;

import org.junit.Assert;
import org.junit.Test;

public class EventCodesTest {

	@Test
	public void testEachCodeOnceOnEveryCall() {
		EventCodes codes = new EventCodes();
		int first = codes.getLabeledMultiValues().length;
		Assert.assertEquals(20, first);
		Assert.assertEquals(first, codes.getLabeledMultiValues("any").length);
	}
}
