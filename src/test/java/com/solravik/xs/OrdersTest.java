/*
 * Drives the member order screens under Robolectric against Backend, which is started before every
 * test, and checks both what the screens show and what Backend recorded or stored. Static helpers
 * chain the navigation. centre logs in through the member centre, open clicks a view, checks which
 * screen the click started and builds it, and details opens an order row as its details screen.
 * Backend.lastRequest gives the parameters of the latest call for each endpoint name. Backend.data
 * and Backend.find seed or inspect records, so any seeding has to happen before the screen under
 * test loads its list.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.CommentActivity;
import com.solravik.xs.ui.DetailActivity;
import com.solravik.xs.ui.HotelOrderActivity;
import com.solravik.xs.ui.LoginAndMemberCenterActivity;
import com.solravik.xs.ui.NonMemberOrderInquiresActivity;
import com.solravik.xs.ui.OrderDetailsActivity;
import com.solravik.xs.ui.UserCollectionActivity;
import com.solravik.xs.ui.UserOrdersActivity;
import com.solravik.xs.ui.XstabActivity;
import com.solravik.xs.util.DateUtil;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** My orders and their details, the non-member inquiry, comments, my favourites. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test and ahead of any screen being built, since the screens send their
		// requests to Backend.
		Backend.start();
	}

	/** The member centre, logged in as the seed member when account is given. */
	static LoginAndMemberCenterActivity centre(String account) {
		// setup() takes the activity through creation and resume, so its views exist before the
		// fields are filled. With a null account the screen comes back logged out, which is what
		// the non-member inquiry test needs.
		LoginAndMemberCenterActivity a = Robolectric.buildActivity(LoginAndMemberCenterActivity.class).setup().get();
		if (account != null) {
			((TextView) a.findViewById(R.id.input_user_account)).setText(account);
			((TextView) a.findViewById(R.id.input_user_pwd)).setText("123456");
			// The login answer comes after the click, so the screen is only handed back once
			// Host.settle has returned.
			a.findViewById(R.id.login).performClick();
			Host.settle();
		}
		return a;
	}

	/** Clicks view id on a and starts the screen that click asks for. */
	static <T extends Activity> T open(Activity a, int id, Class<T> screen) {
		a.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so a later call sees only activities started
		// after this click.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails fast if the click started a different screen. The new screen is then built from
		// the intent exactly as sent, so its extras reach it.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, i).setup().get();
		Host.settle();
		return next;
	}

	/** The list's rows, less its "more" footer. */
	static int rows(ListView list) {
		// Assumes the adapter always ends with the more footer: 21 adapter items count as 20 rows,
		// and an empty adapter would give -1.
		return list.getAdapter().getCount() - 1;
	}

	static View row(ListView list, int position) {
		// No recycled view is passed, so the row shows only what this position sets.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		// Needs an alert dialog to have been shown already, which is why callers check for null
		// before calling it inside Host.until.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static UserOrdersActivity myOrders() {
		// Logs in as seed member 13800138000 and opens my orders from the member centre.
		return open(centre("13800138000"), R.id.tv_user_dingdan, UserOrdersActivity.class);
	}

	/** Opens row position of my orders as its details screen. */
	static OrderDetailsActivity details(UserOrdersActivity orders, int position) {
		ListView list = orders.findViewById(R.id.user_orders_list);
		// performItemClick goes through the list's item-click listener as a tap would, using a row
		// view built for that position.
		list.performItemClick(row(list, position), position, 0);
		Intent i = shadowOf(orders).getNextStartedActivity();
		// The list sends type 1, while the non-member inquiry test expects type 0.
		assertEquals(1, i.getIntExtra("type", -1));
		return Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
	}


	@Test
	public void orderBookedInTheAppIsListedFirstAndOpensItsDetails() throws Exception {
		LoginAndMemberCenterActivity centre = centre("13800138000");
		// The stay starts ten days ahead and lasts two nights, which gives the night count checked
		// later in the details date line.
		LocalDate in = LocalDate.now().plusDays(10);
		// Set before the booking screen is built. The details assertion later rebuilds the
		// expected date line from these same App fields.
		App.checkInDate = in.toString();
		App.departureDate = in.plusDays(2).toString();
		// Books the first room of seed hotel 1006, passing the room as JSON text together with the
		// hotel name, id and address.
		JSONObject h = Backend.find("hotels", "HotelID", "1006"), room = h.getJSONArray("Rooms").getJSONObject(0);
		HotelOrderActivity book = Robolectric.buildActivity(HotelOrderActivity.class, new Intent(centre, HotelOrderActivity.class)
				.putExtra("hotelroom", room.toString()).putExtra("HotelName", h.getString("HotelName")).putExtra("hotelID", "1006")
				.putExtra("address", h.getString("Address"))).setup().get();
		// Waits until tv_order_yufudingjin has text before the guest fields are filled and payment
		// starts.
		Host.until(() -> ((TextView) book.findViewById(R.id.tv_order_yufudingjin)).length() > 0);
		((TextView) book.findViewById(R.id.check_in_people_name)).setText("张三");
		((TextView) book.findViewById(R.id.check_in_people_phone)).setText("13800138000");
		book.findViewById(R.id.line_order_pay).performClick();
		book.findViewById(R.id.hotel_order_zijin_pay).performClick();
		// The pay choice raises a dialog that is confirmed with its negative button; the booking
		// counts as done once the screen starts its next activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.until(() -> shadowOf(book).peekNextStartedActivity() != null);
		JSONArray all = Backend.data.getJSONArray("orders");
		// The new order is the last one appended to Backend's orders, and its id is what the list
		// and the details must show.
		String id = all.getJSONObject(all.length() - 1).getString("OrderID");

		UserOrdersActivity orders = open(centre, R.id.tv_user_dingdan, UserOrdersActivity.class);
		// The list request carries the logged-in member's restCard, 8800001.
		assertEquals("8800001", Backend.lastRequest.get("getOrderInfo").get("restCard"));
		ListView list = orders.findViewById(R.id.user_orders_list);
		// Four seed orders plus the one just booked, not counting the footer.
		assertEquals(4 + 1, rows(list));
		View first = row(list, 0);
		assertEquals("成都宽窄巷子客栈", text(first, R.id.hotel_name));
		// The booked order is listed first, with its number after the order_head prefix and the
		// to_confirm state.
		assertEquals(orders.getString(R.string.order_head) + id, text(first, R.id.order_num));
		assertEquals(orders.getString(R.string.to_confirm), text(first, R.id.order_state));

		OrderDetailsActivity d = details(orders, 0);
		View v = d.getWindow().getDecorView();
		assertEquals(id, text(v, R.id.order_details_order_num));
		// The expected line is built from the same App dates through DateUtil, so the check does
		// not depend on the day the test runs.
		assertEquals(DateUtil.getYueriDate(DateUtil.getCalendar(App.checkInDate)) + " - " + DateUtil.getYueriDate(DateUtil.getCalendar(App.departureDate))
				+ " , 共2晚×1间", text(v, R.id.order_details_hotel_date));
		assertEquals("张三", text(v, R.id.order_details_check_in_name));
		// This member view hides the contact phone that the non-member view shows, and the comment
		// button is hidden for this order.
		assertEquals(View.GONE, v.findViewById(R.id.order_details_hotel_contact_phone_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.order_comments_btn).getVisibility());
		// Clicking tv_ord_detail_mx reveals line_order_mx_bg; the test expects two child views in
		// line_mingxi_money and a room count of 1.
		v.findViewById(R.id.tv_ord_detail_mx).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.line_order_mx_bg).getVisibility());
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.line_mingxi_money)).getChildCount());
		assertEquals("1间", text(v, R.id.tv_mingxi_jian));

		// Booking again leads to the detail screen of the same hotel, 1006.
		Intent again = click(d, R.id.order_again_btn);
		assertEquals(DetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1006", again.getStringExtra("hotelID"));
		d.findViewById(R.id.btn_order_share).performClick();
		// The first share item shares App.myShareUrl with the member's card appended as cid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(App.myShareUrl + "&cid=8800001", ShareSDK.lastShared.getUrl());
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void statusFilterAndNextPage() throws Exception {
		JSONArray all = Backend.data.getJSONArray("orders");
		// Adds twenty copies of the first order with ids 30000 to 300019. Together with the four
		// seed orders that makes 24 orders for the member.
		for (int i = 0; i < 20; i++) all.put(new JSONObject(all.getJSONObject(0).toString()).put("OrderID", "3000" + i));
		UserOrdersActivity orders = myOrders();
		ListView list = orders.findViewById(R.id.user_orders_list);
		// Only 20 rows arrive on the first load, so the other four wait for page 2.
		assertEquals(20, rows(list));
		View more = row(list, 20);
		// The footer click shows a loading dialog and requests pageIndex 2.
		more.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.settle();
		assertEquals("2", Backend.lastRequest.get("getOrderInfo").get("pageIndex"));
		// Page 2 appends the remaining four orders, and the footer is hidden afterwards.
		assertEquals(24, rows(list));
		assertEquals(View.GONE, more.getVisibility());

		// Filter item 3 sends status 2 and item 4 sends -1. Each choice restarts at page 1 and
		// leaves one seed order, 10000003 or 10000004, with its state text.
		String[] states = { "2", "-1" };
		int[] items = { 3, 4 };
		String[] texts = { orders.getString(R.string.forpayment), orders.getString(R.string.cancelled) };
		String[] ids = { "10000003", "10000004" };
		for (int i = 0; i < 2; i++) {
			orders.findViewById(R.id.orders_screen_btn).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[i]);
			Host.settle();
			assertEquals(states[i], Backend.lastRequest.get("getOrderInfo").get("status"));
			assertEquals("1", Backend.lastRequest.get("getOrderInfo").get("pageIndex"));
			assertEquals(1, rows(list));
			assertEquals(orders.getString(R.string.order_head) + ids[i], text(row(list, 0), R.id.order_num));
			assertEquals(texts[i], text(row(list, 0), R.id.order_state));
		}
	}

	@Test
	public void nonMemberFindsAnOrderByPhoneAndNumberAndAWrongNumberIsRefused() {
		NonMemberOrderInquiresActivity q = open(centre(null), R.id.non_member_order_inquires, NonMemberOrderInquiresActivity.class);
		TextView num = q.findViewById(R.id.non_member_order_num), phone = q.findViewById(R.id.non_member_phone);
		// A phone without an order number is refused with the input_order_num toast.
		phone.setText("13700137000");
		q.findViewById(R.id.non_member_order_inquires_btn).performClick();
		assertEquals(q.getString(R.string.input_order_num), ShadowToast.getTextOfLatestToast());
		num.setText("10000005");
		// A ten-digit phone fails the phone check, and neither refusal starts a screen.
		phone.setText("1370013700");
		q.findViewById(R.id.non_member_order_inquires_btn).performClick();
		assertEquals(q.getString(R.string.please_input_phone_number), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());

		phone.setText("13700137000");
		Intent i = click(q, R.id.non_member_order_inquires_btn);
		// With type 0 the details screen loads the order itself, so the test waits for the order
		// number to appear.
		assertEquals(0, i.getIntExtra("type", -1));
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
		View v = d.getWindow().getDecorView();
		Host.until(() -> text(v, R.id.order_details_order_num).length() > 0);
		assertEquals("成都宽窄巷子客栈", text(v, R.id.order_details_hotel_name));
		assertEquals(d.getString(R.string.confirmed), text(v, R.id.order_details_order_status));
		// Unlike the member view, this view shows the hotel contact phone.
		assertEquals("0571-88881006", text(v, R.id.order_details_hotel_contact_phone));
		assertEquals(d.getString(R.string.female), text(v, R.id.order_details_check_gender));
		assertEquals(View.GONE, v.findViewById(R.id.order_comments_btn).getVisibility());

		// Order 10000001 is refused for this phone. The details screen still opens, but shows the
		// error dialog and leaves the order number empty.
		num.setText("10000001");
		OrderDetailsActivity wrong = Robolectric.buildActivity(OrderDetailsActivity.class, click(q, R.id.non_member_order_inquires_btn)).setup().get();
		// The wait requires the non_member_order_inquires_error message itself, so an earlier
		// dialog cannot satisfy it.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(wrong.getString(R.string.non_member_order_inquires_error)));
		assertEquals("", text(wrong.getWindow().getDecorView(), R.id.order_details_order_num));
	}

	@Test
	public void commentOnAStayIsStoredOnceOnTheServer() throws Exception {
		// Row 3 of my orders is order 10000001, and its details show the comment button.
		OrderDetailsActivity d = details(myOrders(), 3);
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_comments_btn).getVisibility());
		Intent i = click(d, R.id.order_comments_btn);
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		assertEquals("10000001", text(c.getWindow().getDecorView(), R.id.comment_order_num));
		assertEquals("￥20", text(c.getWindow().getDecorView(), R.id.comment_prize));
		// A single click on comment_grade leads to a stored Grade of 0.
		c.findViewById(R.id.comment_grade).performClick();
		((TextView) c.findViewById(R.id.comment_content)).setText("安静，茶香满院");
		c.findViewById(R.id.comment_submit_btn).performClick();
		// The success dialog appears once the comment is stored, and the test then reads it
		// straight from Backend's order record.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(c.getString(R.string.comment_success)));
		JSONObject o = Backend.find("orders", "OrderID", "10000001");
		assertEquals("0", o.getJSONObject("Comment").getString("Grade"));
		assertEquals("安静，茶香满院", o.getJSONObject("Comment").getString("Content"));
		// Confirming the success dialog leads to the tab screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(XstabActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// A second submit is answered with comment_successed and leaves the stored grade
		// unchanged, so the comment is stored only once.
		c.findViewById(R.id.comment_submit_btn).performClick();
		Host.until(() -> dialogMessage().equals(c.getString(R.string.comment_successed)));
		assertEquals("0", o.getJSONObject("Comment").getString("Grade"));
	}

	@Test
	public void favouriteAddedOnTheDetailScreenIsListedOpensAndIsDeleted() throws Exception {
		LoginAndMemberCenterActivity centre = centre("13800138000");
		// Hotel 1002 is opened directly while the member is still logged in from centre.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(centre, DetailActivity.class).putExtra("hotelID", "1002")).setup().get();
		Host.settle();
		// Host.settle lets the line_detail_like request finish before the favourites list is
		// opened.
		detail.findViewById(R.id.line_detail_like).performClick();
		Host.settle();

		UserCollectionActivity coll = open(centre, R.id.tv_user_xihuan, UserCollectionActivity.class);
		ListView list = coll.findViewById(R.id.lv_user_coll);
		int n = rows(list);
		// The hotel just added appears as the last row.
		View last = row(list, n - 1);
		assertEquals("上海外滩老洋房", text(last, R.id.tv_coll_hotel_name));
		last.findViewById(R.id.rl_coll_cell).performClick();
		assertEquals("1002", shadowOf(coll).getNextStartedActivity().getStringExtra("hotelID"));

		last.findViewById(R.id.btn_coll_del).performClick();
		// The delete is confirmed with the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals("1002", Backend.lastRequest.get("DelUserColl").get("hotelid"));
		assertEquals(n - 1, rows(list));
		// The id must be gone from the member's stored favourites, not only from the list.
		assertFalse(Backend.find("members", "restCard", "8800001").getJSONArray("favorites").toString().contains("\"1002\""));
	}

	@Test
	public void afterADeleteTheNextPageStillBringsEveryFavourite() throws Exception {
		JSONArray hotels = Backend.data.getJSONArray("hotels"), fav = new JSONArray();
		// Sets 22 favourites, the first 22 seed hotels, which is more than one page of 20.
		for (int i = 0; i < 22; i++) fav.put(new JSONObject().put("HotelID", hotels.getJSONObject(i).getString("HotelID")).put("Idate", "2024-05-01"));
		Backend.find("members", "restCard", "8800001").put("favorites", fav);
		UserCollectionActivity coll = open(centre("13800138000"), R.id.tv_user_xihuan, UserCollectionActivity.class);
		ListView list = coll.findViewById(R.id.lv_user_coll);
		assertEquals(20, rows(list));
		// Deleting row 0 leaves 19 rows shown and 21 favourites stored.
		row(list, 0).findViewById(R.id.btn_coll_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		// rows(list) is the footer's position, so this click loads the next page.
		row(list, rows(list)).performClick();
		Host.settle();
		assertEquals(21, rows(list));
		// Rows 19 and 20 are hotels 20 and 21, so the page fetched after the delete skipped none
		// of the remaining favourites.
		assertEquals(hotels.getJSONObject(20).getString("HotelName"), text(row(list, 19), R.id.tv_coll_hotel_name));
		assertEquals(hotels.getJSONObject(21).getString("HotelName"), text(row(list, 20), R.id.tv_coll_hotel_name));
	}

	@Test
	public void loggedOutTheMemberListsCloseWithoutLoading() {
		for (Class<? extends Activity> screen : java.util.List.of(UserCollectionActivity.class, UserOrdersActivity.class)) {
			// An empty restCard extra counts as logged out. Each screen has to finish without a
			// dialog and without sending any request.
			Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("restCard", "")).setup().get();
			Host.settle();
			assertTrue(a.isFinishing());
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(Backend.lastRequest.isEmpty());
	}

	@Test
	public void samsungWalletTicketIsAddedForTheOrderThenViewed() throws Exception {
		// Sets a device model and installs the wallet package before the details screen is built;
		// the test then expects btn_samsung to be visible.
		ShadowBuild.setModel("SM-G9500");
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.sec.android.wallet";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
		OrderDetailsActivity d = details(myOrders(), 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_samsung).getVisibility());
		d.findViewById(R.id.btn_samsung).performClick();
		// The first click adds the ticket: it starts the wallet's download activity with ticket id
		// SW10000004 and shows samsung_add_success.
		Host.until(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent download = shadowOf(d).getNextStartedActivity();
		assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", download.getComponent().getClassName());
		assertEquals("SW10000004", download.getStringExtra("TICKET_ID"));
		assertEquals(d.getString(R.string.samsung_add_success), dialogMessage());
		// A second click on the same button opens the ticket's detail view instead of adding the
		// ticket again.
		Intent view = click(d, R.id.btn_samsung);
		assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity", view.getComponent().getClassName());
		assertEquals("SW10000004", view.getStringExtra("TICKET_ID"));
	}
}
