/*
 * Robolectric tests that pin down BaseFunction's static helpers on the test application context.
 * They cover the phone-number rule, Samsung model detection, first-write-wins storage of a Samsung
 * ticket per order, an empty IMEI when the device has no id, and the model-plus-release string
 * GetDeviceInfo builds.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solravik.xs.util.BaseFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The rules BaseFunction holds: phone numbers, Samsung models and tickets, device id and release. */
@RunWith(RobolectricTestRunner.class)
public class BaseFunctionTest {

	/**
	 * One application context serves every helper call, so a value saved in one call is read back
	 * by the next within the same test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNumberIsElevenDigitsStarting13_14_15_18() {
		assertTrue(BaseFunction.isPhoneNum("13800138000"));
		assertTrue(BaseFunction.isPhoneNum("18912345678"));
		// Same length and digits but a 17 prefix is refused; the cases below refuse 10 digits, 12
		// digits and a letter.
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
		// Detection goes by model tokens such as SM- and GT-, not by the brand word, so "samsung
		// galaxy" is refused.
		assertFalse(BaseFunction.isBelongSamsung("samsung galaxy"));
	}

	@Test
	public void firstSamsungTicketIsKept() {
		// An order with no saved ticket reads back as the empty string, not null.
		assertEquals("", BaseFunction.GetSamsungTicketId(ctx, "A1"));
		BaseFunction.SaveSamsungTicketId(ctx, "A1", "T1");
		// The second save for A1 leaves T1 in place, while a different order's ticket is stored
		// separately.
		BaseFunction.SaveSamsungTicketId(ctx, "A1", "T2");
		BaseFunction.SaveSamsungTicketId(ctx, "B2", "T3");
		assertEquals("T1", BaseFunction.GetSamsungTicketId(ctx, "A1"));
		assertEquals("T3", BaseFunction.GetSamsungTicketId(ctx, "B2"));
	}

	@Test
	public void deviceWithoutAnIdGivesAnEmptyImei() {
		// The phone-state permission is granted so that the null device id, not a missing
		// permission, is the case under test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		shadowOf(ctx.getSystemService(TelephonyManager.class)).setDeviceId(null);
		assertEquals("", BaseFunction.GetIMEI(ctx));
	}

	@Test
	public void releaseWithATwoDigitMajorKeepsItsMinor() {
		ShadowBuild.setModel("M1");
		// Expected output is the model, a dash, then the release as GetDeviceInfo formats it:
		// "4.4.2" gives "4.42", "4.4" gives "4.44", and a two-digit major such as "10.1" stays
		// "10.1".
		String[][] cases = { { "4.4.2", "M1-4.42" }, { "4.4", "M1-4.44" }, { "10.1", "M1-10.1" } };
		for (String[] c : cases) {
			ShadowBuild.setVersionRelease(c[0]);
			assertEquals(c[1], BaseFunction.GetDeviceInfo(ctx));
		}
	}
}
