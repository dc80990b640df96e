package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solravik.xs.util.BaseFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules BaseFunction holds: phone numbers, Samsung models and tickets. */
@RunWith(RobolectricTestRunner.class)
public class BaseFunctionTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNumberIsElevenDigitsStarting13_14_15_18() {
		assertTrue(BaseFunction.isPhoneNum("13800138000"));
		assertTrue(BaseFunction.isPhoneNum("18912345678"));
		assertFalse(BaseFunction.isPhoneNum("17012345678"));
		assertFalse(BaseFunction.isPhoneNum("1380013800"));
		assertFalse(BaseFunction.isPhoneNum("138001380001"));
		assertFalse(BaseFunction.isPhoneNum("1380013800a"));
	}

	@Test
	public void samsungModelsByToken() {
		assertTrue(BaseFunction.isBelongSamsung("SM-G9500"));
		assertTrue(BaseFunction.isBelongSamsung("GT-I9300"));
		assertFalse(BaseFunction.isBelongSamsung("MI 6"));
		assertFalse(BaseFunction.isBelongSamsung("samsung galaxy"));
	}

	@Test
	public void firstSamsungTicketIsKept() {
		assertEquals("", BaseFunction.GetSamsungTicketId(ctx, "A1"));
		BaseFunction.SaveSamsungTicketId(ctx, "A1", "T1");
		BaseFunction.SaveSamsungTicketId(ctx, "A1", "T2");
		BaseFunction.SaveSamsungTicketId(ctx, "B2", "T3");
		assertEquals("T1", BaseFunction.GetSamsungTicketId(ctx, "A1"));
		assertEquals("T3", BaseFunction.GetSamsungTicketId(ctx, "B2"));
	}
}
