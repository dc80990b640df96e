/*
 * Robolectric tests of the booking flow, run against Backend, whose data and lastRequest map are
 * read to check what the screens sent and stored. Each test builds screens with Robolectric and
 * drives them by clicks. Results are passed between screens by hand with receiveResult, and tests
 * wait for replies with Host.until or Host.settle. The stay is one weekday night starting on a
 * Monday a week or more ahead. login puts member 8800001, with 500 in funds, into the logged-in
 * state on both the device and the backend.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.ui.CalendarActivity;
import com.solravik.xs.ui.FangxingActivity;
import com.solravik.xs.ui.HotelOrderActivity;
import com.solravik.xs.ui.HotelReservationActivity;
import com.solravik.xs.ui.ModifyBookingInfoActivity;
import com.solravik.xs.ui.OrderQuanActivity;
import com.solravik.xs.util.BaseFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/** Quote, book (by funds, online), coupons, the success screen, arrival time. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/** A Monday at least a week ahead, so the nights are weekday nights. */
	private final LocalDate monday = LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

	@Before
	public void setUp() throws Exception {
		// Backend is started before each test, then the app-wide stay dates are set to one night,
		// Monday to Tuesday.
		Backend.start();
		App.checkInDate = monday.toString();
		App.departureDate = monday.plusDays(1).toString();
	}

	/** The seed member 8800001 (funds 500) logged in, as the member centre leaves it. */
	private void login() throws Exception {
		// The backend member and the device both get the token "tk", so the two sides agree; the
		// login flag and the Account are saved as well.
		Backend.find("members", "restCard", "8800001").put("token", "tk");
		BaseFunction.SaveHasLogined(ctx, true);
		BaseFunction.SaveUserToken(ctx, "tk");
		Account.saveAccount(new Account("123456", "13800138000", true, "8800001"));
	}


	/**
	 * The id must name a TextView, or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The order screen for one of the hotel's rooms, started as the room list starts it, first quote shown. */
	private HotelOrderActivity order(String hotelId, String roomCode) throws Exception {
		// Looks up the hotel in the backend data and keeps the room whose RoomCode matches. If
		// none matches, room stays null and room.toString() throws.
		JSONObject h = Backend.find("hotels", "HotelID", hotelId);
		JSONArray rooms = h.getJSONArray("Rooms");
		JSONObject room = null;
		for (int i = 0; i < rooms.length(); i++) if (rooms.getJSONObject(i).getString("RoomCode").equals(roomCode)) room = rooms.getJSONObject(i);
		// The extras are the ones the room list passes: the room as JSON text, and the hotel's
		// name, id and address.
		Intent i = new Intent(ctx, HotelOrderActivity.class).putExtra("hotelroom", room.toString()).putExtra("HotelName", h.getString("HotelName"))
				.putExtra("hotelID", hotelId).putExtra("address", h.getString("Address"));
		HotelOrderActivity a = Robolectric.buildActivity(HotelOrderActivity.class, i).setup().get();
		// The deposit text is empty until the first quote has come back, so waiting on it returns
		// a screen that is ready for assertions.
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).length() > 0);
		return a;
	}

	/** Guest name typed, then the pay bar opened and `button` (a payment) tapped. */
	private static void submit(Activity a, String name, int button) {
		((EditText) a.findViewById(R.id.check_in_people_name)).setText(name);
		a.findViewById(R.id.line_order_pay).performClick();
		a.findViewById(button).performClick();
	}

	private static void confirm() {
		// In these flows, the negative button of the latest alert is the one that goes ahead with
		// the payment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void memberBooksFromRoomListPayingTheDepositByFundsAndSeesReservation() throws Exception {
		login();
		// Opened for hotel 1004 with the member logged in.
		FangxingActivity list = Robolectric.buildActivity(FangxingActivity.class, new Intent(ctx, FangxingActivity.class).putExtra("hotelID", "1004")).setup().get();
		ListView rooms = list.findViewById(R.id.lv_fangxing_list);
		// Rows arrive asynchronously, so the test waits for a non-empty adapter before building
		// the first row's view.
		Host.until(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.btn_fang_book).performClick();
		// The order screen is built from the exact intent the list started, so it sees the extras
		// the list really sends.
		Intent toOrder = shadowOf(list).getNextStartedActivity();
		assertEquals("1004", toOrder.getStringExtra("hotelID"));
		HotelOrderActivity a = Robolectric.buildActivity(HotelOrderActivity.class, toOrder).setup().get();
		// 280 here means a weekday night price of 560 for the first room.
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).length() > 0);
		// Half of the weekday price is paid ahead.
		assertEquals("280", text(a, R.id.tv_order_yufudingjin));
		// The room's cancel insurance is paid ahead with the deposit.
		((CheckBox) a.findViewById(R.id.chb_qxx)).setChecked(true);
		// Ticking insurance brings a new quote: 280 plus the 30 insurance gives 310, matching
		// InsurancePrice below.
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("310"));
		// A coupon whose minimum (300) only the insured deposit reaches is offered and taken.
		a.findViewById(R.id.tv_yhq_choose).performClick();
		Intent toQuan = shadowOf(a).getNextStartedActivity();
		// The coupon screen gets the insured deposit as orderAmount, which is what lets a coupon
		// with a 300 minimum appear.
		assertEquals("310", toQuan.getStringExtra("orderAmount"));
		OrderQuanActivity quan = Robolectric.buildActivity(OrderQuanActivity.class, toQuan).setup().get();
		ListView coupons = quan.findViewById(R.id.lv_coupon_list);
		Host.until(() -> coupons.getAdapter() != null);
		coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.line_quan).performClick();
		assertEquals("XS0001", shadowOf(quan).getResultIntent().getStringExtra("couponcode"));
		// The result is delivered by hand with 1001, the code the coupon screen sets. 310 minus
		// the coupon's 50 gives 260.
		shadowOf(a).receiveResult(toQuan, 1001, shadowOf(quan).getResultIntent());
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("260"));
		// The phone is filled from the saved Account, so only the name has to be typed.
		assertEquals("13800138000", text(a, R.id.check_in_people_phone));
		submit(a, "张三", R.id.hotel_order_zijin_pay);
		confirm();
		// The wait ends when the order screen starts the success screen.
		Host.until(() -> shadowOf(a).peekNextStartedActivity() != null);

		JSONArray orders = Backend.data.getJSONArray("orders");
		// The newest order is the last one in the array.
		JSONObject o = orders.getJSONObject(orders.length() - 1);
		assertEquals("8800001", o.getString("RestCard"));
		assertEquals("张三", o.getString("Contactor"));
		// Status 1 here, against 0 for the unpaid online orders in a later test, marks the funds
		// payment as paid. Ysprice 260 is the deposit after the coupon, and the funds fall from
		// 500 by exactly that amount.
		assertEquals(1, o.getInt("Status"));
		assertEquals(260, o.getInt("Ysprice"));
		assertEquals(30, o.getInt("InsurancePrice"));
		assertEquals(50, o.getInt("YouhuiPrice"));
		assertEquals(500 - 260, Backend.find("members", "restCard", "8800001").getInt("funds"));
		// The success screen is built from the intent the order screen started. It must show the
		// order id, the guest and the hotel name.
		HotelReservationActivity done = Robolectric.buildActivity(HotelReservationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(text(done, R.id.hotel_reservation_success).contains(o.getString("OrderID")));
		assertEquals("张三", text(done, R.id.check_in_people_name_tv));
		assertEquals(o.getString("HotelName"), text(done, R.id.book_hotel_name_tv));
	}

	@Test
	public void quoteForTwoRoomsTwoNightsIsFourTimesTheNightlyPrice() throws Exception {
		// No login here; hotel 1009, room 1009-A.
		HotelOrderActivity a = order("1009", "1009-A");
		// Totals below are checked against the Price of the hotel's first room.
		int price = Backend.find("hotels", "HotelID", "1009").getJSONArray("Rooms").getJSONObject(0).getInt("Price");
		a.findViewById(R.id.tv_ord_lidian).performClick();
		// Tapping the departure date asks the calendar for a result with request code 222.
		ShadowActivity.IntentForResult toCalendar = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(222, toCalendar.requestCode);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, toCalendar.intent).setup().get();
		String wednesday = monday.plusDays(2).toString();
		// Day cells are tagged with ISO date strings. If Wednesday is not in the shown month, the
		// next month is opened first.
		if (calendar.getWindow().getDecorView().findViewWithTag(wednesday) == null) calendar.findViewById(R.id.next_month).performClick();
		calendar.getWindow().getDecorView().findViewWithTag(wednesday).performClick();
		shadowOf(a).receiveResult(toCalendar.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		// Monday to Wednesday is two nights of one room, e.g. a price of 300 shows 600.
		Host.until(() -> text(a, R.id.hotel_order_price).endsWith("￥" + price * 2));
		a.findViewById(R.id.add_nights_btn).performClick();
		// After the add button, the total is price times 4, and the last quote's roomInfo
		// "1009-A||2" carries a count of 2 next to the room code.
		Host.until(() -> text(a, R.id.hotel_order_price).endsWith("￥" + price * 4));
		assertEquals("1009-A||2", Backend.lastRequest.get("getOrderPriceAndComm").get("roomInfo"));
		assertEquals(wednesday, Backend.lastRequest.get("getOrderPriceAndComm").get("edate"));
		// The pay bar shows the same total as the order price.
		assertTrue(text(a, R.id.hotel_pay_price).endsWith("￥" + price * 4));
	}

	@Test
	public void onlinePaymentAnsweredUnpaidLeavesOrderUnpaidAndItsCouponUsable() throws Exception {
		login();
		// Funds are cut to 100, so they cover only part of the deposit and the rest has to be paid
		// online.
		Backend.find("members", "restCard", "8800001").put("funds", 100);
		HotelOrderActivity a = order("1007", "1007-P");
		a.findViewById(R.id.tv_yhq_choose).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1001, new Intent().putExtra("coupontype", "xs").putExtra("couponcode", "XS0001"));
		// The 520 deposit minus the coupon's 50 gives 470. The funds take 100 of it and leave 370
		// for the online payment, as tv_order_zijin shows.
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("470"));
		assertEquals(String.format(a.getString(R.string.zijin_dikou), "100", "370"), text(a, R.id.tv_order_zijin));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_order_submit_order_layout).getVisibility());
		// For room 1007-P, the online submit bar is shown and the cancel-insurance row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.line_order_qxx).getVisibility());
		int orders = Backend.data.getJSONArray("orders").length();
		// Each of the two rounds creates a new order with the same coupon, so the first unpaid
		// order did not use it up.
		for (int n = 1; n <= 2; n++) {
			ShadowToast.reset();
			submit(a, "张三", R.id.hotel_order_submit_order_layout);
			// The toast is reset each round, so the wait matches this round's cancel message and
			// not the previous one.
			Host.until(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
			JSONArray all = Backend.data.getJSONArray("orders");
			assertEquals(orders + n, all.length());
			assertEquals(0, all.getJSONObject(orders + n - 1).getInt("Status"));
			// The order keeps the deposit; only the payment is what the funds leave of it.
			assertEquals(470, all.getJSONObject(orders + n - 1).getInt("Ysprice"));
		}
		// Nothing is started and the funds stay at 100, so the funds share is not taken while the
		// online part is unpaid.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(100, Backend.find("members", "restCard", "8800001").getInt("funds"));
	}

	@Test
	public void roomCountPickedWithACouponTickedRefreshesTheQuoteOnce() throws Exception {
		login();
		HotelOrderActivity a = order("1007", "1007-P");
		a.findViewById(R.id.tv_yhq_choose).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1001, new Intent().putExtra("coupontype", "xs").putExtra("couponcode", "XS0001"));
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("470"));
		a.findViewById(R.id.line_order_room_num).performClick();
		// Item 1 of the room-count dialog is two rooms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// two rooms, the coupon dropped
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("1040"));
		// Once all work has settled, every dialog shown along the way must be closed, and the last
		// quote must have been sent with an empty coupon code.
		Host.settle();
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		assertEquals("", Backend.lastRequest.get("getOrderPriceAndComm").get("xsCouponcode"));
	}

	@Test
	public void emptyGuestNameIsRefusedBeforeAnyRequest() throws Exception {
		HotelOrderActivity a = order("1007", "1007-P");
		((EditText) a.findViewById(R.id.check_in_people_phone)).setText("13800138000");
		submit(a, " ", R.id.hotel_order_submit_order_layout);
		assertEquals(a.getString(R.string.people_name_is_null), ShadowToast.getTextOfLatestToast());
		// No getNewCheckInfo request was made, so the name check runs before any network call.
		assertFalse(Backend.lastRequest.containsKey("getNewCheckInfo"));
	}

	@Test
	public void choosingACouponLowersTheQuote() throws Exception {
		login();
		HotelOrderActivity a = order("1007", "1007-P");
		// The deposit before any coupon is 520.
		assertEquals("520", text(a, R.id.tv_order_yufudingjin));
		a.findViewById(R.id.tv_yhq_choose).performClick();
		Intent toQuan = shadowOf(a).getNextStartedActivity();
		assertEquals("520", toQuan.getStringExtra("orderAmount"));
		OrderQuanActivity quan = Robolectric.buildActivity(OrderQuanActivity.class, toQuan).setup().get();
		ListView coupons = quan.findViewById(R.id.lv_coupon_list);
		Host.until(() -> coupons.getAdapter() != null);
		// The member's usable coupons only: not the expired one, not one whose minimum is above the amount.
		assertEquals(2, coupons.getAdapter().getCount());
		coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.line_quan).performClick();
		// The coupon screen answers with 1001, the same code other tests pass by hand.
		assertEquals(1001, shadowOf(quan).getResultCode());
		assertEquals("XS0001", shadowOf(quan).getResultIntent().getStringExtra("couponcode"));
		shadowOf(a).receiveResult(toQuan, 1001, shadowOf(quan).getResultIntent());
		Host.until(() -> text(a, R.id.tv_order_yufudingjin).equals("470"));
		// The quote request carried the chosen code as xsCouponcode.
		assertEquals("XS0001", Backend.lastRequest.get("getOrderPriceAndComm").get("xsCouponcode"));
	}

	@Test
	public void unusableCouponCodeIsRefusedAndDropped() throws Exception {
		login();
		HotelOrderActivity a = order("1007", "1007-P");
		a.findViewById(R.id.tv_yhq_choose).performClick();
		// XS0004 is handed back as if it had been chosen. The screen refuses it with a toast,
		// keeps the 520 deposit and clears the coupon field.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1001, new Intent().putExtra("coupontype", "xs").putExtra("couponcode", "XS0004"));
		Host.until(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("520", text(a, R.id.tv_order_yufudingjin));
		assertEquals("", text(a, R.id.et_order_youhuiquan));
	}

	@Test
	public void reservationGoesToAliPassAndSamsungWallet() throws Exception {
		JSONObject o = new JSONObject().put("OrderID", "20000001");
		// An order with only an OrderID is added to the backend orders before the reservation
		// screen is given that id.
		Backend.data.getJSONArray("orders").put(o);
		// A Samsung model and an installed com.sec.android.wallet package give the Samsung button
		// a wallet to hand off to.
		ShadowBuild.setModel("SM-G9500");
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.sec.android.wallet";
		shadowOf(ctx.getPackageManager()).installPackage(wallet);
		Intent i = new Intent(ctx, HotelReservationActivity.class).putExtra("ordernumber", o.getString("OrderID")).putExtra("hotelname", "酒店")
				.putExtra("room", "房").putExtra("nights", "1间").putExtra("name", "张三").putExtra("sex", "M").putExtra("address", "路")
				.putExtra("startDate", App.checkInDate).putExtra("endDate", App.departureDate).putExtra("aliUserId", "");
		HotelReservationActivity r = Robolectric.buildActivity(HotelReservationActivity.class, i).setup().get();
		r.findViewById(R.id.btn_add_alipass).performClick();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The AliPass request carries the order id as out_trade_no, and its answer is shown as an
		// alert with the success text.
		assertEquals(o.getString("OrderID"), Backend.lastRequest.get("addAliPass").get("out_trade_no"));
		assertEquals(r.getString(R.string.alipass_add_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		r.findViewById(R.id.btn_samsung).performClick();
		Host.until(() -> shadowOf(r).peekNextStartedActivity() != null);
		// The Samsung ticket is "SW" plus the order id. It is sent to the wallet as TICKET_ID and
		// also stored for the order, so GetSamsungTicketId returns it.
		assertEquals("SW20000001", shadowOf(r).getNextStartedActivity().getStringExtra("TICKET_ID"));
		assertEquals("SW20000001", BaseFunction.GetSamsungTicketId(ctx, "20000001"));
	}

	@Test
	public void arrivalTimePickerReturnsTheTime() {
		ModifyBookingInfoActivity m = Robolectric.buildActivity(ModifyBookingInfoActivity.class).setup().get();
		ListView times = m.findViewById(R.id.check_in_time_list);
		// Position 4 of the time list is 18:00; the picker returns it with result code 2.
		times.performItemClick(null, 4, 4);
		assertEquals(2, shadowOf(m).getResultCode());
		assertEquals("18:00", shadowOf(m).getResultIntent().getStringExtra("time"));
	}
}
