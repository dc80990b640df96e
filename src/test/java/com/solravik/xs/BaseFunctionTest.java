package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solravik.xs.util.BaseFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The rules BaseFunction holds: phone numbers, device info, md5, Samsung models and tickets, the stored password. */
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
	public void deviceInfoIsModelDashShortRelease() {
		ShadowBuild.setModel("SM-G9500");
		ShadowBuild.setVersionRelease("4.4.2");
		assertEquals("SM-G9500-4.42", BaseFunction.GetDeviceInfo(ctx));
		ShadowBuild.setVersionRelease("4.4");
		assertEquals("SM-G9500-4.44", BaseFunction.GetDeviceInfo(ctx));
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BaseFunction.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", BaseFunction.md5(""));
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

	@Test
	public void storedPasswordIsEncryptedAndReadBack() {
		assertEquals("", BaseFunction.GetNowUserPwdAES(ctx));
		BaseFunction.SaveNowUserPwdAES(ctx, "123456");
		String stored = ctx.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE).getString("passwordAES", "");
		assertNotEquals("", stored);
		assertNotEquals("123456", stored);
		assertEquals("123456", BaseFunction.GetNowUserPwdAES(ctx));
	}
}
