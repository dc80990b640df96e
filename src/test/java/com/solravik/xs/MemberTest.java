/*
 * Robolectric tests for the member area on the fourth tab: logging in and out, the member centre's
 * links and the extras they carry, password recovery, and third-party sign-in. Login state lives
 * in several places at once: preferences read through `BaseFunction`, `App.accountinfo`,
 * `App.userRestCard` and the account saved by `Account`. The tests check that these stay in step
 * with each other and with the seed member record in `Backend`. Requests that reply through a
 * dialog run on plain threads, so the `answer` helper waits with `Host.until` instead of a single
 * settle.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.ui.GetPwdActivity;
import com.solravik.xs.ui.LoginAndMemberCenterActivity;
import com.solravik.xs.ui.MoneyActivity;
import com.solravik.xs.ui.MoreActivity;
import com.solravik.xs.ui.MsgActivity;
import com.solravik.xs.ui.NonMemberOrderInquiresActivity;
import com.solravik.xs.ui.UserCollectionActivity;
import com.solravik.xs.ui.UserCouponActivity;
import com.solravik.xs.ui.UserFundsActivity;
import com.solravik.xs.ui.UserOrdersActivity;
import com.solravik.xs.ui.UserRedPacketActivity;
import com.solravik.xs.ui.UserThirdDengluActivity;
import com.solravik.xs.util.BaseFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out on the fourth tab, the member centre's links, password recovery, third-party login. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Each call builds a new screen, fills both fields, taps login and settles the request, so a
	 * test can log in several times in a row.
	 */
	static LoginAndMemberCenterActivity login(String account, String pwd) {
		LoginAndMemberCenterActivity a = Robolectric.buildActivity(LoginAndMemberCenterActivity.class).setup().get();
		((TextView) a.findViewById(R.id.input_user_account)).setText(account);
		((TextView) a.findViewById(R.id.input_user_pwd)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		Host.settle();
		return a;
	}

	/**
	 * `getNextStartedActivity` removes the intent it returns, so consecutive clicks each see only
	 * their own start, or `null` if nothing started.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void ok() {
		// Confirms the latest dialog (for example the logout confirmation) and lets the work it
		// triggers finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	/** OK on the confirmation, then the message of the dialog the reply shows (the request runs on a plain thread). */
	static String answer() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		ok();
		// The reply dialog is recognised by its identity differing from the confirmation, since
		// both are the latest dialog at different moments.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void seedMemberLogsInAndTheMemberCentreOpensTheMemberScreens() throws Exception {
		// Logging in as the seed member must switch the form to the member centre, show the name
		// and card, and store the login flag, the backend token and card "8800001" in every place
		// the app keeps them.
		LoginAndMemberCenterActivity a = login("13800138000", "123456");
		assertEquals(View.VISIBLE, a.findViewById(R.id.member_center_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
		assertEquals("张三", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.user_restcard)).getText().toString().contains("8800001"));
		assertTrue(BaseFunction.GetHasLogined(a));
		assertEquals(Backend.find("members", "restCard", "8800001").getString("token"), BaseFunction.GetUserToken(a));
		assertEquals("8800001", App.accountinfo.userRestCard);
		assertEquals("8800001", Account.loadAccout().userRestCard);
		assertEquals("8800001", App.userRestCard);

		// Pairs of view ID and expected screen; every one of these links must pass the member's
		// card as `restCard`.
		Object[][] links = { { R.id.tv_user_dingdan, UserOrdersActivity.class }, { R.id.tv_user_xihuan, UserCollectionActivity.class },
				{ R.id.tv_user_msg, MsgActivity.class }, { R.id.user_coupons_layout, UserCouponActivity.class },
				{ R.id.line_user_guanyu, MoreActivity.class }, { R.id.forgot_pwd, GetPwdActivity.class },
				{ R.id.non_member_order_inquires, NonMemberOrderInquiresActivity.class } };
		for (Object[] l : links) {
			Intent i = click(a, (Integer) l[0]);
			assertEquals(((Class<?>) l[1]).getName(), i.getComponent().getClassName());
			assertEquals("8800001", i.getStringExtra("restCard"));
		}
		// The money, funds and red-packet links carry the seed balances (500, 120, 50) as string
		// extras.
		Intent money = click(a, R.id.tv_user_money);
		assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
		assertEquals("500", money.getStringExtra("funds"));
		assertEquals("120", money.getStringExtra("bonus"));
		Intent funds = click(a, R.id.user_funds_layout);
		assertEquals(UserFundsActivity.class.getName(), funds.getComponent().getClassName());
		assertEquals("500", funds.getStringExtra("funds"));
		Intent red = click(a, R.id.user_red_envelopes_layout);
		assertEquals(UserRedPacketActivity.class.getName(), red.getComponent().getClassName());
		assertEquals("8800001", red.getStringExtra("restCard"));
		assertEquals("50", red.getStringExtra("redPacket"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
		LoginAndMemberCenterActivity a = login("13800138000", "");
		assertEquals(a.getString(R.string.please_input_your_pwd), ShadowToast.getTextOfLatestToast());
		login("", "123456");
		assertEquals(a.getString(R.string.please_input_your_account), ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.lastRequest.containsKey("UserLogin"));

		// A wrong password shows the server's message as a toast, keeps the form visible and
		// leaves the login flag off.
		a = login("13800138000", "654321");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_layout).getVisibility());
		assertFalse(BaseFunction.GetHasLogined(a));
	}

	@Test
	public void logoutClearsTheStateAndReturnsToTheForm() {
		LoginAndMemberCenterActivity a = login("13800138000", "123456");
		a.findViewById(R.id.loginout_btn).performClick();
		ok();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.member_center_layout).getVisibility());
		assertFalse(BaseFunction.GetHasLogined(a));
		assertEquals("", BaseFunction.GetUserToken(a));
		assertNull(App.accountinfo);
		assertNull(Account.loadAccout());
	}

	@Test
	public void passwordRecoverySendsANewPasswordToAKnownPhoneOnly() throws Exception {
		GetPwdActivity a = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		((TextView) a.findViewById(R.id.get_pwd_phone)).setText("13700137000");
		a.findViewById(R.id.get_back_pwd_btn).performClick();
		assertEquals(a.getString(R.string.phone_is_not_register), answer());

		((TextView) a.findViewById(R.id.get_pwd_phone)).setText("13800138000");
		a.findViewById(R.id.get_back_pwd_btn).performClick();
		assertEquals(a.getString(R.string.request_has_been_sent), answer());
		assertNotEquals("123456", Backend.find("members", "mobile", "13800138000").getString("password"));
	}

	@Test
	public void thirdPartySignInLogsInTheMemberBoundToThatAccount() throws Exception {
		LoginAndMemberCenterActivity a = Robolectric.buildActivity(LoginAndMemberCenterActivity.class).setup().get();
		Intent i = click(a, R.id.img_login_qq);
		assertEquals(UserThirdDengluActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("QQ", i.getStringExtra("shareAgentId"));
		UserThirdDengluActivity t = Robolectric.buildActivity(UserThirdDengluActivity.class, i).setup().get();
		t.findViewById(R.id.btn_third_denglu).performClick();
		// The sign-in runs on a plain thread, so the test waits until the screen finishes itself.
		Host.until(t::isFinishing);
		assertTrue(BaseFunction.GetHasLogined(t));
		assertEquals(Backend.find("members", "third", "QQ:" + i.getStringExtra("shareId")).getString("restCard"), App.userRestCard);
		assertEquals(Backend.find("members", "restCard", App.userRestCard).getString("token"), BaseFunction.GetUserToken(t));
	}

	@Test
	public void aSavedPasswordIsNotKeptOnTheDevice() {
		Account.saveAccount(new Account("123456", "13800138000", true, "8800001"));
		assertEquals("8800001", Account.loadAccout().userRestCard);
		assertNull(Account.loadAccout().userPwd);
	}
}
