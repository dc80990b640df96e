package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solravik.xs.pojo.Account;
import com.solravik.xs.pojo.GetPwdNums;
import com.solravik.xs.pojo.LimitNums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pojo classes hold in App's preferences: the saved account and the daily limit counters. */
@RunWith(RobolectricTestRunner.class)
public class PojoTest {

	@Test
	public void accountIsSavedAndLoadedOnlyWithARestCard() {
		assertNull(Account.loadAccout());
		assertTrue(Account.saveAccount(new Account("", "13800138000", true, "8800001")));
		Account a = Account.loadAccout();
		assertEquals("13800138000", a.userAccount);
		assertEquals("8800001", a.userRestCard);
		assertTrue(a.isLogin);
		Account.saveAccount(new Account(null, null, false, null));
		assertNull(Account.loadAccout());
	}

	@Test
	public void limitCountersDefaultAndKeepTheirDay() {
		String morning = GetPwdNums.getMorningTime();
		assertTrue(morning.matches("\\d{4}-\\d{2}-\\d{2} 00:00:00"));
		assertEquals(3, GetPwdNums.getNums());
		assertEquals(6, LimitNums.getNums());
		assertEquals(morning, GetPwdNums.getTime());
		assertEquals(morning, LimitNums.getTime());
		GetPwdNums.setNums(1);
		GetPwdNums.setTime("2020-01-01 00:00:00");
		LimitNums.setNums(2);
		assertEquals(1, GetPwdNums.getNums());
		assertEquals("2020-01-01 00:00:00", GetPwdNums.getTime());
		assertEquals(2, LimitNums.getNums());
		assertEquals(morning, LimitNums.getTime());
	}
}
