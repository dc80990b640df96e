/*
 * Drives the wallet screens with a member already logged in. setUp starts Backend, gives seed
 * member 8800001 the token tk1, saves the logged-in flag and token through BaseFunction, and sets
 * App's account and card, so every screen sees the same member. open builds a screen from an
 * intent whose extras are given as alternating keys and values; rowText and reusedRowText read
 * list rows straight from the adapter. Tests compare the screens with the seed data under
 * Backend.data's wallet entry, and add extra records there before opening the screen that lists
 * them.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.ui.FundsCarryActivity;
import com.solravik.xs.ui.MoneyActivity;
import com.solravik.xs.ui.UserCouponActivity;
import com.solravik.xs.ui.UserFundsActivity;
import com.solravik.xs.ui.UserJFDetailsActivity;
import com.solravik.xs.ui.UserJifenActivity;
import com.solravik.xs.ui.UserRedPacketActivity;
import com.solravik.xs.ui.UserYhqActivity;
import com.solravik.xs.util.BaseFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Token tk1 is set both on the member record and in the app's saved token, so the two
		// agree.
		Backend.find("members", "restCard", "8800001").put("token", "tk1");
		Context c = RuntimeEnvironment.getApplication();
		BaseFunction.SaveHasLogined(c, true);
		BaseFunction.SaveUserToken(c, "tk1");
		App.accountinfo = new Account("", "13800138000", true, "8800001");
		App.userRestCard = "8800001";
	}

	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras are read in pairs, key then value; an odd count throws on the last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		T a = Robolectric.buildActivity(c, i).setup().get();
		Host.settle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView lv, int pos, int id) {
		// No recycled view is passed, so the text is only what this position sets.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void walletShowsBalancePointsAndCouponsFromServer() {
		// The balance 500 comes from the funds extra, while the 2000 points, the 2 coupons and the
		// 4 list rows come from the server.
		MoneyActivity a = open(MoneyActivity.class, "funds", "500", "bonus", "50");
		assertEquals("500", text(a, R.id.tv_money_yue));
		assertEquals("2000", text(a, R.id.tv_money_jifen));
		assertEquals("2", text(a, R.id.tv_money_youhuiquan));
		assertEquals(4, ((ListView) a.findViewById(R.id.lv_coupon_list)).getAdapter().getCount());

		a.findViewById(R.id.tv_money_cha).performClick();
		// tv_money_cha passes the shown points on as the jifen extra.
		assertEquals("2000", shadowOf(a).getNextStartedActivity().getStringExtra("jifen"));
		a.findViewById(R.id.tv_money_kan).performClick();
		assertEquals(UserYhqActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCouponsAreSortedByState() {
		// The seed coupons are split into three lists: two in lv_nouse, one in lv_haduse, and
		// lv_useness, whose first row is checked.
		UserYhqActivity a = open(UserYhqActivity.class);
		ListView nouse = a.findViewById(R.id.lv_nouse);
		assertEquals(2, nouse.getAdapter().getCount());
		assertEquals("满￥300可用", rowText(nouse, 0, R.id.tv_quan_manjian));
		assertEquals("无门槛券", rowText(nouse, 1, R.id.tv_quan_manjian));
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_haduse)).getAdapter().getCount());
		assertEquals("元旦礼券", rowText(a.findViewById(R.id.lv_useness), 0, R.id.tv_quan_leixing));
	}

	@Test
	public void exchangingACouponSpendsPointsAndListsIt() throws Exception {
		UserJifenActivity a = open(UserJifenActivity.class, "jifen", "2000");
		ListView lv = a.findViewById(R.id.lv_jifen);
		// Row 2's button is disabled. Exchanging row 0 takes the shown points from 2000 to 1800.
		assertFalse(lv.getAdapter().getView(2, null, lv).findViewById(R.id.btn_quan_duihuan).isEnabled());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_quan_duihuan).performClick();
		Host.settle();
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1800", text(a, R.id.tv_jifen_num));

		a.findViewById(R.id.btn_jf_details).performClick();
		assertEquals(UserJFDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ListView details = open(UserJFDetailsActivity.class).findViewById(R.id.lv_jifen);
		// The new -200 record is listed first, ahead of the seed +300 record.
		assertEquals("-200", rowText(details, 0, R.id.tv_jfmx_fspoint));
		assertEquals("+300", rowText(details, 1, R.id.tv_jfmx_fspoint));

		ListView nouse = open(UserYhqActivity.class).findViewById(R.id.lv_nouse);
		// The exchanged coupon joins the two unused seed coupons as a third row worth ￥20.
		assertEquals(3, nouse.getAdapter().getCount());
		assertEquals("￥20", rowText(nouse, 2, R.id.tv_quan_jine));
	}

	@Test
	public void anUnknownCodeIsRefusedAndAValidOneActivatesOnce() throws Exception {
		UserCouponActivity a = open(UserCouponActivity.class, "restCard", "8800001");
		EditText num = a.findViewById(R.id.coupons_activation_num);
		Button btn = a.findViewById(R.id.coupons_activation_btn);
		// Whitespace alone is refused with the coupons_is_null toast.
		num.setText("  ");
		btn.performClick();
		assertEquals(a.getString(R.string.coupons_is_null), ShadowToast.getTextOfLatestToast());
		// Each code is answered by a dialog with the given message. The padded code still
		// succeeds, so surrounding spaces do not stop a match, and repeating the code is refused.
		for (String[] c : new String[][] { { "NOPE1", "优惠券号码不存在" }, { " XS8888 ", "优惠券激活成功" }, { "XS8888", "该优惠券已被激活" } }) {
			num.setText(c[0]);
			btn.performClick();
			Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& c[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			// Resetting means each wait only sees the dialog brought by its own code.
			ShadowAlertDialog.reset();
		}
		// Only the one successful activation is added to the member's stored coupons.
		assertEquals(5, Backend.data.getJSONObject("wallet").getJSONObject("8800001").getJSONArray("coupons").length());
	}

	@Test
	public void redPacketAndFundsRecordsListTheSeedRecords() throws Exception {
		UserRedPacketActivity r = open(UserRedPacketActivity.class, "restCard", "8800001", "redPacket", "50");
		// The redPacket extra of 50 is shown with two decimals.
		assertEquals("红包余额：￥50.00", text(r, R.id.red_packet_balance_num_tv));
		r.findViewById(R.id.red_packet_records_tv).performClick();
		ListView red = r.findViewById(R.id.red_packet_records_list);
		// Records only load after the tab is clicked, so the test waits for the adapter to be set.
		Host.until(() -> red.getAdapter() != null);
		assertEquals(2, red.getAdapter().getCount());
		assertEquals("红包抵扣房费", rowText(red, 0, R.id.red_packet_records_title));

		UserFundsActivity f = open(UserFundsActivity.class, "restCard", "8800001", "funds", "500");
		f.findViewById(R.id.funds_records_tv).performClick();
		ListView funds = f.findViewById(R.id.user_funds_records_list);
		Host.until(() -> funds.getAdapter() != null);
		assertEquals(3, funds.getAdapter().getCount());
		assertEquals("订单返现：XS2024050101", rowText(funds, 0, R.id.records_title));
		assertEquals("发生金额：100", rowText(funds, 0, R.id.records_amount));

		f.findViewById(R.id.balance_carry_tv).performClick();
		// The carry screen is built from the intent that balance_carry_tv started, so it gets the
		// same extras.
		Intent next = shadowOf(f).getNextStartedActivity();
		FundsCarryActivity c = Robolectric.buildActivity(FundsCarryActivity.class, next).setup().get();
		ListView carry = c.findViewById(R.id.user_funds_carry_list);
		Host.until(() -> carry.getAdapter() != null);
		assertEquals(2, carry.getAdapter().getCount());
		assertEquals("处理中", rowText(carry, 0, R.id.funds_carry_status));
		assertEquals("已处理", rowText(carry, 1, R.id.funds_carry_status));
	}

	@Test
	public void walletOpenedLoggedOutOnlySaysSo() {
		// Clears the logged-in state both through BaseFunction and in App.accountinfo.
		BaseFunction.SaveHasLogined(RuntimeEnvironment.getApplication(), false);
		App.accountinfo = null;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MoneyActivity.class).putExtra("funds", "0").putExtra("bonus", "0");
		// Only create() is run. The screen must already be finishing afterwards and have shown the
		// mine_hasnot_login toast.
		MoneyActivity a = Robolectric.buildActivity(MoneyActivity.class, i).create().get();
		Host.settle();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.mine_hasnot_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anActivationReachesTheCallerAndAReplyAfterLeavingShowsNoDialog() {
		UserCouponActivity a = open(UserCouponActivity.class, "restCard", "8800001");
		((EditText) a.findViewById(R.id.coupons_activation_num)).setText("XS8888");
		a.findViewById(R.id.coupons_activation_btn).performClick();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Leaving through img_back after an activation returns RESULT_OK to the caller.
		a.findViewById(R.id.img_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		ShadowAlertDialog.reset();
		// Clearing lastRequest lets the wait below detect when b's UserCouponBonud request has
		// been received.
		Backend.lastRequest.clear();
		UserCouponActivity b = open(UserCouponActivity.class, "restCard", "8800001");
		((EditText) b.findViewById(R.id.coupons_activation_num)).setText("NOPE1");
		b.findViewById(R.id.coupons_activation_btn).performClick();
		// b finishes before the reply arrives; once the request has been seen and work has
		// settled, no dialog may have appeared.
		b.finish();
		Host.until(() -> Backend.lastRequest.containsKey("UserCouponBonud"));
		Host.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pointsDetailsFetchTheNextPageOnceWhileItLoads() throws Exception {
		JSONArray points = Backend.data.getJSONObject("wallet").getJSONObject("8800001").getJSONArray("points");
		// Adds 22 records, making 25 in all, so page 1 holds 20 and page 2 the other 5.
		for (int k = 0; k < 22; k++) points.put(new JSONObject().put("OPText", "签到").put("FSPoint", 1).put("YXPoint", 2001 + k).put("OPTime", "2024-06-01 10:00"));
		ListView lv = open(UserJFDetailsActivity.class).findViewById(R.id.lv_jifen);
		assertEquals(20 + 1, lv.getCount());
		// Jumping to the footer and reporting idle twice repeats the scroll end while the first
		// page-2 load is still pending. The count of 25 + 1 shows page 2 was added only once.
		lv.setSelection(lv.getCount() - 1);
		Host.settle();
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
		assertEquals(25 + 1, lv.getCount());
	}

	@Test
	public void aRecordRowThatIsNotAResultShowsNothingOfTheRowItReuses() throws Exception {
		JSONObject w = Backend.data.getJSONObject("wallet").getJSONObject("8800001");
		// A record with Result false is appended to each list; when it reuses row 0's view, none
		// of row 0's text may remain.
		w.getJSONArray("red").put(new JSONObject().put("Result", false));
		w.getJSONArray("funds").put(new JSONObject().put("Result", false));
		UserRedPacketActivity r = open(UserRedPacketActivity.class, "restCard", "8800001", "redPacket", "50");
		r.findViewById(R.id.red_packet_records_tv).performClick();
		ListView red = r.findViewById(R.id.red_packet_records_list);
		Host.until(() -> red.getAdapter() != null);
		// Position 2 is the appended record, after the two seed red-packet rows.
		assertEquals("", reusedRowText(red, 2, R.id.red_packet_records_date));

		UserFundsActivity f = open(UserFundsActivity.class, "restCard", "8800001", "funds", "500");
		f.findViewById(R.id.funds_records_tv).performClick();
		ListView funds = f.findViewById(R.id.user_funds_records_list);
		Host.until(() -> funds.getAdapter() != null);
		// Position 3 is the appended record, after the three seed funds rows.
		assertEquals("", reusedRowText(funds, 3, R.id.records_title));
	}

	/** The text a row shows for position pos when it reuses the view that showed row 0. */
	static String reusedRowText(ListView lv, int pos, int id) {
		// Row 0 is built first and then passed as the convertView, as a list does while scrolling.
		View row = lv.getAdapter().getView(0, null, lv);
		return ((TextView) lv.getAdapter().getView(pos, row, lv).findViewById(id)).getText().toString();
	}
}
