/*
 * Robolectric tests for the app's start-up path and home screen. Each test restarts `Backend` in
 * `setUp`; some tests then edit or remove keys in `Backend.data` before opening a screen, which is
 * how failures are simulated. Screens are reached either through `Start`, which yields the tab
 * activity and its current tab, or by building an activity from an explicit intent. The main
 * looper's clock is advanced by hand, so splash timers and dialog callbacks run only when a test
 * idles it. Outcomes are read from the next started intent, the latest dialog or toast, and the
 * texts collected from a window.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.DetailActivity;
import com.solravik.xs.ui.HomeActivity;
import com.solravik.xs.ui.HotelListActivity;
import com.solravik.xs.ui.HotelSearchActivity;
import com.solravik.xs.ui.IndexActivity;
import com.solravik.xs.ui.LoginAndMemberCenterActivity;
import com.solravik.xs.ui.WebtopActivity;
import com.solravik.xs.ui.XstabActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs before every test, so each test begins from a freshly started `Backend`; edits to
	 * `Backend.data` do not carry over. `checkVersion` is switched on because the update tests
	 * below expect a prompt dialog right after launch.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.start();
		App.checkVersion = true;
	}

	/**
	 * Explicit intent addressed to the Robolectric application, so `Start.open` and
	 * `buildActivity` get a real component to resolve.
	 */
	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * Checks that the launch ends on `XstabActivity`, that the tab tagged "4" hosts the member
	 * screen, and that the home tab shows seed values: a pick, a member price, a theme with its
	 * hotel, and a special.
	 */
	@Test
	public void launchReachesHomeTabFilledFromSeed() {
		Activity tabs = Start.launch();
		assertEquals(XstabActivity.class, tabs.getClass());
		TabHost host = ((XstabActivity) tabs).getTabHost();
		// The tab spec is reached through two shadows because `TabHost` does not expose a tab's
		// content intent; comparing class names proves which activity that tab would load.
		assertEquals(LoginAndMemberCenterActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag("4")).getContentAsIntent().getComponent().getClassName());
		List<String> home = Start.texts(Start.tab(tabs).getWindow().getDecorView());
		// today's pick, a member price, a theme with its hotel, a special
		assertTrue(home.toString(), home.containsAll(Arrays.asList("上海外滩老洋房", "￥1280", "杭州西湖山居", "￥468", "海滨度假",
				"三亚海棠湾海景别墅", "￥1680起", "三亚/￥980")));
	}

	/**
	 * The skip button must both start the tab screen and finish the splash at once, without
	 * waiting for any timer.
	 */
	@Test
	public void skipLeavesTheSplashAtOnce() {
		Activity index = Start.open(intent(IndexActivity.class));
		index.findViewById(R.id.btn_index_jump).performClick();
		assertEquals(XstabActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(index.isFinishing());
	}

	/**
	 * Covers the splash timer across lifecycle changes. While the splash is stopped, 4 seconds of
	 * idle time must start nothing. After it comes back, 4 more seconds must start `XstabActivity`
	 * exactly once.
	 */
	@Test
	public void leavingTheSplashHoldsTheMainScreenUntilItResumes() {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.restart().start().resume().pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(XstabActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/**
	 * Tapping the splash ad opens `DetailActivity` for hotel "1001" with `from` set to "index".
	 * Idling 4 seconds afterwards and finding no further start shows the ad tap also cancelled the
	 * splash's own timed jump.
	 */
	@Test
	public void launchAdOpensItsTargetAndStopsTheSplash() {
		Activity index = Start.open(intent(IndexActivity.class));
		index.findViewById(R.id.img_index_ad).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("hotelID"));
		assertEquals("index", next.getStringExtra("from"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	/**
	 * Each click is followed at once by `getNextStartedActivity`, which removes that intent from
	 * the queue, so the three lookups never see each other's intents.
	 */
	@Test
	public void homeOpensSearchThemeAndBanner() {
		Activity home = Start.tab(Start.launch());
		Start.texts(home.getWindow().getDecorView());
		home.findViewById(R.id.tv_home_search).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(HotelSearchActivity.class.getName(), search.getComponent().getClassName());
		// Search from home is expected to carry city code "0", and the theme link theme ID "1".
		assertEquals("0", search.getStringExtra("CITY_CODE"));
		home.findViewById(R.id.line_theme_go).performClick();
		Intent theme = shadowOf(home).getNextStartedActivity();
		assertEquals(HotelListActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("1", theme.getStringExtra("ThemeID"));
		((ViewGroup) home.findViewById(R.id.adv_pager)).getChildAt(0).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebtopActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("夏日寻舍季", web.getStringExtra("title"));
	}

	/**
	 * Taps the positive button on the update prompt raised at launch, then opens another
	 * `HomeActivity`.
	 */
	@Test
	public void updatePromptWaitsUpdateDaysAfterNotNow() {
		Start.tab(Start.launch());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：首页改版，预订更快捷", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Start.open(intent(HomeActivity.class));
		// `assertSame` on the dialog instance proves the second home screen raised no new prompt;
		// any new dialog would replace the latest one.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Removes the pick and member-price sections from the seed `home` object before opening the
	 * screen. Themes and specials must still appear, so a failure in one section must not stop the
	 * others from filling.
	 */
	@Test
	public void themesLoadWhenTodaysPickAndMemberPricesFail() throws Exception {
		Backend.data.getJSONObject("home").remove("todayRecommend");
		Backend.data.getJSONObject("home").remove("memberHotels");
		Activity home = Start.open(intent(HomeActivity.class));
		List<String> shown = Start.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("杭州西湖山居", "海滨度假", "三亚/￥980")));
	}

	/**
	 * With an empty `ResolveInfo` registered for the store URL's VIEW intent and
	 * `checkActivities(true)` set, only intents that resolve can start; others throw.
	 */
	@Test
	public void updateOpensAnotherBrowserWithoutTheStockOne() {
		Activity home = Start.tab(Start.launch());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(App.url_qqstore));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(home).getNextStartedActivity();
		// Pressing the neutral button must start an implicit VIEW intent on that URL: its data
		// matches and it names no component.
		assertEquals(App.url_qqstore, started.getDataString());
		assertNull(started.getComponent());
	}

	/**
	 * With the whole `home` key removed from the seed data, the screen must report `result_error`
	 * in a toast instead of rendering.
	 */
	@Test
	public void failingBackendShowsTheErrorToast() {
		Backend.data.remove("home");
		Activity home = Start.open(intent(HomeActivity.class));
		assertEquals(home.getString(R.string.result_error), ShadowToast.getTextOfLatestToast());
	}
}
