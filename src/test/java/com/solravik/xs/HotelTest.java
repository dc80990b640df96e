/*
 * Robolectric tests for the hotel flow: searching by keyword, theme or suggestion, paging a city's
 * hotel list, the detail screen's favourite and share actions, and the room-type screen with its
 * date picker. The local `open` builds an activity and then settles background loads, so every
 * assertion reads views that have already been filled. The `rows` and `row` helpers read list
 * contents straight from the adapter, which avoids depending on layout or scrolling. The seed data
 * served by `Backend` fixes the counts and prices expected here, and `Backend.lastRequest` exposes
 * the parameters of the latest call for each method name.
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
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.ui.CalendarActivity;
import com.solravik.xs.ui.DetailActivity;
import com.solravik.xs.ui.FangxingActivity;
import com.solravik.xs.ui.HotelListActivity;
import com.solravik.xs.ui.HotelSearchActivity;
import com.solravik.xs.ui.XstabActivity;
import com.solravik.xs.util.BamAutoLineView;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.DateUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import java.util.Calendar;

/** Search, hotel list, detail (favourite, share), room types for dates and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

	/**
	 * Application context used for preferences and explicit intents. It is shared across tests, so
	 * saved keywords or login state persist only until the next `setUp` restarts `Backend`.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * `setup()` takes the activity through create, start and resume; the following `settle` lets
	 * its network loads finish before the caller inspects views.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		Host.settle();
		return a;
	}

	/** The rows of a list's own adapter (without header or footer). */
	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Passing `null` as the reused view makes the adapter inflate a fresh row for index `i`,
	 * independent of what the `ListView` has laid out.
	 */
	private static View row(ListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Opens search for city "3" with empty keywords, so the typed text is the only search term.
	 */
	private HotelSearchActivity search() {
		Bundle b = new Bundle();
		b.putString("CITY_CODE", "3");
		b.putString("keywords", "");
		b.putString("cityName", "杭州");
		return open(HotelSearchActivity.class, new Intent(ctx, HotelSearchActivity.class).putExtras(b));
	}

	/**
	 * Walks the whole path from a typed keyword through the list and detail screens to the room
	 * types. The search history saves the keyword with a trailing "|", and the room list starts
	 * from today's date.
	 */
	@Test
	public void searchBoxFindsHotelOpensItAndShowsItsRooms() {
		HotelSearchActivity search = search();
		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("外滩");
		// Lets the suggestion lookup triggered by the text change finish before submitting.
		Host.settle();
		search.findViewById(R.id.btn_search_submit).performClick();
		Intent toList = shadowOf(search).getNextStartedActivity();
		assertEquals("外滩|", BaseFunction.GetKeywords(ctx));

		HotelListActivity list = open(HotelListActivity.class, toList);
		ListView lv = list.findViewById(R.id.lv_hotel_list);
		assertEquals(1, rows(lv).getCount());
		row(lv, 0).findViewById(R.id.line_hotel_list_item).performClick();

		DetailActivity detail = open(DetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("上海外滩老洋房", text(detail.getWindow().getDecorView(), R.id.tv_detail_name));
		detail.findViewById(R.id.line_detail_book).performClick();

		FangxingActivity rooms = open(FangxingActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView lvRooms = rooms.findViewById(R.id.lv_fangxing_list);
		assertEquals(2, rows(lvRooms).getCount());
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// When today is a Friday or Saturday the first room's seed price is the higher one, so the
		// expected text depends on the day the test runs.
		boolean weekend = dow == Calendar.FRIDAY || dow == Calendar.SATURDAY;
		assertEquals(weekend ? "￥1580起" : "￥1280起", text(row(lvRooms, 0), R.id.tv_h_HotelPrice));
		assertEquals(DateUtil.getStandardDate(Calendar.getInstance()), Backend.lastRequest.get("getHotelRooms").get("sdate"));
	}

	@Test
	public void typedTextSuggestsPlacesAndHotelsAndThemeTapIsKeptInHistory() {
		// Tapping the second theme chip must open the list by theme "2" and store that theme's
		// name as the only history entry.
		HotelSearchActivity search = search();
		BamAutoLineView themes = (BamAutoLineView) search.findViewById(R.id.bam_search_cj);
		themes.getChildAt(1).findViewById(R.id.tv_detail_imp_tv).performClick();
		Intent byTheme = shadowOf(search).getNextStartedActivity();
		assertEquals("2", byTheme.getStringExtra("ThemeID"));
		assertEquals("古城客栈|", BaseFunction.GetKeywords(ctx));

		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("西湖");
		Host.settle();
		ListView places = search.findViewById(R.id.lv_search_hotels), hotels = search.findViewById(R.id.lv_serach_kezhan);
		// Typing "西湖" must give one place suggestion and list the matching hotel first among the
		// hotel suggestions.
		assertEquals(1, rows(places).getCount());
		assertEquals("杭州西湖山居", text(row(hotels, 0), R.id.tv_search_name));
		row(places, 0).findViewById(R.id.tv_search_name).performClick();
		HotelListActivity list = open(HotelListActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals("西湖", text(list.getWindow().getDecorView(), R.id.tv_head_title));
		assertEquals(11, rows((ListView) list.findViewById(R.id.lv_hotel_list)).getCount());

		// After clearing the box, submitting must show `alert_not_empty` and start nothing, so
		// empty searches never reach the list screen.
		search.findViewById(R.id.img_search_clear).performClick();
		search.findViewById(R.id.btn_search_submit).performClick();
		assertEquals(search.getString(R.string.alert_not_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void cityListLoadsItsNextPageAtTheFooter() throws Exception {
		HotelListActivity list = open(HotelListActivity.class, new Intent(ctx, HotelListActivity.class).putExtra("CityID", "3"));
		ListView lv = list.findViewById(R.id.lv_hotel_list);
		assertEquals("杭州", text(list.getWindow().getDecorView(), R.id.tv_head_title));
		assertEquals(20, rows(lv).getCount());
		lv.setSelection(lv.getCount() - 1);
		Host.settle();
		// Robolectric does not scroll lists, so the list's private scroll listener is fetched by
		// reflection and told that scrolling stopped at the selected last row.
		java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
		assertEquals("2", Backend.lastRequest.get("getHotelList").get("pageIndex"));
		assertEquals(21, rows(lv).getCount());
		// After the second page the "more" footer is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.inquires_more_layout).getVisibility());
	}

	@Test
	public void detailShowsHotelTogglesMembersFavouriteAndShares() throws Exception {
		BaseFunction.SaveHasLogined(ctx, true);
		App.accountinfo = new Account("123456", "13800138000", true, "8800001");
		DetailActivity detail = open(DetailActivity.class, new Intent(ctx, DetailActivity.class).putExtra("hotelID", "1003"));
		View root = detail.getWindow().getDecorView();
		assertEquals("￥620起", text(root, R.id.tv_detail_HotelPrice));
		assertEquals(3, ((BamAutoLineView) detail.findViewById(R.id.bam_detail_list)).getChildCount());
		LinearLayout guess = detail.findViewById(R.id.line_sp_images_detail);
		assertEquals(5, guess.getChildCount());
		assertEquals("杭州/￥300", text(guess.getChildAt(0), R.id.tv_h_HotelAD));

		// `member` is the seed member record itself; after each toggle the test reads its
		// `favorites` array again to see the add and then the removal of "1003".
		JSONObject member = Backend.find("members", "restCard", "8800001");
		detail.findViewById(R.id.line_detail_like).performClick();
		Host.settle();
		assertTrue(member.getJSONArray("favorites").toString().contains("\"1003\""));
		detail.findViewById(R.id.line_detail_like).performClick();
		Host.settle();
		assertFalse(member.getJSONArray("favorites").toString().contains("\"1003\""));

		detail.findViewById(R.id.img_btn_share).performClick();
		// Item 0 of the share chooser dialog triggers the share; `ShareSDK.lastShared` then holds
		// the title, detail URL and hotel image that were passed in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("杭州西湖山居", ShareSDK.lastShared.getTitle());
		assertEquals(App.xs_hotelDetailUrl + "1003", ShareSDK.lastShared.getUrl());
		assertEquals(Backend.image("hotel_1003"), ShareSDK.lastShared.getImageUrl());
	}

	@Test
	public void guestFavouriteLeadsToTheMemberTab() {
		BaseFunction.SaveHasLogined(ctx, false);
		DetailActivity detail = open(DetailActivity.class, new Intent(ctx, DetailActivity.class).putExtra("hotelID", "1001"));
		detail.findViewById(R.id.line_detail_like).performClick();
		assertEquals(detail.getString(R.string.mine_hasnot_login), ShadowToast.getTextOfLatestToast());
		Intent tab = shadowOf(detail).getNextStartedActivity();
		assertEquals(XstabActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(3, tab.getIntExtra("tabid", 0));
	}

	/** Picks the day `date` in an opened calendar (moving to its month) and hands the result back to the caller. */
	private void pick(Activity caller, int requestCode, Calendar date) {
		// Takes the pending start-for-result and checks its request code (111 for check-in, 222
		// for check-out in the tests below).
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		CalendarActivity cal = open(CalendarActivity.class, started.intent);
		// Calendar day views are tagged with the standard date string, so the day is found by tag.
		// One tap on next month is tried when it is not visible, so only dates in the shown or the
		// following month can be picked.
		String tag = DateUtil.getStandardDate(date);
		if (cal.getWindow().getDecorView().findViewWithTag(tag) == null) cal.findViewById(R.id.next_month).performClick();
		cal.getWindow().getDecorView().findViewWithTag(tag).performClick();
		// Robolectric does not route results between activities, so the calendar's result code and
		// intent are delivered to the caller by hand; the settle then lets the room reload finish.
		shadowOf(caller).receiveResult(started.intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		Host.settle();
	}

	@Test
	public void roomPricesFollowTheChosenDatesAndARoomOpensBooking() throws Exception {
		FangxingActivity rooms = open(FangxingActivity.class, new Intent(ctx, FangxingActivity.class).putExtra("hotelID", "1001"));
		ListView lv = rooms.findViewById(R.id.lv_fangxing_list);
		Button full = row(lv, 2).findViewById(R.id.btn_fang_book);
		assertFalse(full.isEnabled());
		assertEquals(rooms.getString(R.string.fangxing_manfang), full.getText().toString());

		Calendar friday = Calendar.getInstance();
		// `do-while` always adds at least one day, so `friday` is the first Friday strictly after
		// today (1 to 7 days ahead).
		do friday.add(Calendar.DAY_OF_MONTH, 1); while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
		rooms.findViewById(R.id.line_fang_ruzhu).performClick();
		pick(rooms, 111, friday);
		// check-in moved past check-out: check-out becomes the next day
		Calendar saturday = (Calendar) friday.clone();
		saturday.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateUtil.getStandardDate(saturday), Backend.lastRequest.get("getHotelRooms").get("edate"));
		assertEquals(DateUtil.getYueriZhouDate(saturday), text(rooms.getWindow().getDecorView(), R.id.tv_fang_tuifang));
		// A single Friday night costs 1080; stretching the stay to Monday gives the 1016 starting
		// price.
		assertEquals("￥1080起", text(row(lv, 0), R.id.tv_h_HotelPrice));

		rooms.findViewById(R.id.line_fang_tuifang).performClick();
		Calendar monday = (Calendar) friday.clone();
		monday.add(Calendar.DAY_OF_MONTH, 3);
		pick(rooms, 222, monday);
		assertEquals("￥1016起", text(row(lv, 0), R.id.tv_h_HotelPrice));

		row(lv, 0).findViewById(R.id.btn_fang_book).performClick();
		Intent booking = shadowOf(rooms).getNextStartedActivity();
		// The booking screen is matched by class name, and the chosen room, hotel and dates are
		// handed over through extras and `App.checkInDate`/`App.departureDate`.
		assertEquals("com.solravik.xs.ui.HotelOrderActivity", booking.getComponent().getClassName());
		assertEquals("1001-A", new JSONObject(booking.getStringExtra("hotelroom")).getString("RoomCode"));
		assertEquals("北京胡同四合院", booking.getStringExtra("HotelName"));
		assertEquals("1001", booking.getStringExtra("hotelID"));
		assertEquals(DateUtil.getStandardDate(friday), App.checkInDate);
		assertEquals(DateUtil.getStandardDate(monday), App.departureDate);
	}

	@Test
	public void recycledRoomRowWithoutPictureDropsTheOtherRoomsPicture() {
		// Hotel "1006" has two rooms, of which only the first has a picture.
		FangxingActivity rooms = open(FangxingActivity.class, new Intent(ctx, FangxingActivity.class).putExtra("hotelID", "1006"));
		ListView lv = rooms.findViewById(R.id.lv_fangxing_list);
		View v = row(lv, 0);
		ImageView logo = v.findViewById(R.id.img_h_HotelLogo);
		// The picture arrives on a plain thread, so the test waits until row 0 actually shows it.
		Host.until(() -> logo.getDrawable() != null);
		// 1006-B has no picture: the row reused from 1006-A must not keep 1006-A's
		assertEquals(v, rows(lv).getView(1, v, lv));
		assertNull(logo.getDrawable());
	}

	@Test
	public void checkOutCalendarRefusesDaysUpToCheckIn() {
		FangxingActivity rooms = open(FangxingActivity.class, new Intent(ctx, FangxingActivity.class).putExtra("hotelID", "1001"));
		rooms.findViewById(R.id.line_fang_tuifang).performClick();
		CalendarActivity cal = open(CalendarActivity.class, shadowOf(rooms).getNextStartedActivityForResult().intent);
		String today = DateUtil.getStandardDate(Calendar.getInstance());
		// If the calendar opens on a month without today, one step back is taken to reach it.
		if (cal.getWindow().getDecorView().findViewWithTag(today) == null) cal.findViewById(R.id.pre_month).performClick();
		cal.getWindow().getDecorView().findViewWithTag(today).performClick();
		assertFalse(cal.isFinishing());
	}
}
