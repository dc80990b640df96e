/*
 * Robolectric tests of the sign-in (daka) screens, run against Backend's daka data for member card
 * 8800001. Each screen is built and settled through open, so the data it loads is shown before the
 * assertions. Sign-ins, popup buttons and the city journey screen are driven by clicks. The member
 * starts at 4 days, with 天津 reached and 济南 next.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.UserDakaActivity;
import com.solravik.xs.ui.UserDakaCityActivity;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DakaTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// The settle after setup lets the screen's requests answer before the test reads any
		// views.
		T a = Robolectric.buildActivity(c, i).setup().get();
		Host.settle();
		return a;
	}

	static UserDakaActivity daka(String card) {
		// The member is chosen by the restCard extra.
		return open(UserDakaActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDakaActivity.class).putExtra("restCard", card));
	}

	static String text(Object v, int id) {
		// Works on an activity's decor view or on any view, such as a popup's content.
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMembersSignInDays() {
		UserDakaActivity a = daka("8800001");
		assertEquals("4", text(a, R.id.tv_daka_tianshu));
		assertEquals("天津", text(a, R.id.tv_daka_benzhan));
		assertEquals("下一站：济南", text(a, R.id.tv_daka_xiazhan));
		// The week row holds seven day cells.
		assertEquals(7, ((ViewGroup) a.findViewById(R.id.line_daka_days)).getChildCount());
	}

	@Test
	public void signingInAddsADayOncePerDate() throws Exception {
		UserDakaActivity a = daka("8800001");
		a.findViewById(R.id.btn_daka).performClick();
		Host.settle();
		// A sign-in that reaches no city shows successPopup with the new total of 5.
		assertTrue(a.successPopup.isShowing());
		assertEquals("签到成功，已累计签到5天", text(a.successPopup.getContentView(), R.id.tv_daka_pop_get));
		a.successPopup.getContentView().findViewById(R.id.btn_daka_pop_yes).performClick();
		Host.settle();
		assertEquals("5", text(a, R.id.tv_daka_tianshu));

		a.findViewById(R.id.btn_daka).performClick();
		Host.settle();
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		// A second sign-in on the same date is refused with a toast, and a freshly opened screen
		// still reads 5, so the backend counted that date once.
		assertEquals("5", text(daka("8800001"), R.id.tv_daka_tianshu));
	}

	@Test
	public void aSignInThatReachesACityLightsItAndAWeekInARowLightsAllSevenDays() throws Exception {
		JSONArray week = new JSONArray();
		// Six consecutive past days (d from 6 down to 1) make today's sign-in the seventh in a
		// row, for a total of 7.
		for (int d = 6; d >= 1; d--) week.put(LocalDate.now().minusDays(d).toString());
		Backend.data.getJSONObject("daka").getJSONObject("signs").put("8800001", week);
		UserDakaActivity a = daka("8800001");
		a.findViewById(R.id.btn_daka).performClick();
		Host.settle();
		// Reaching 济南 shows cityPopup instead of successPopup, with tv_daka_pop_jizuo reading 3.
		assertTrue(a.cityPopup.isShowing());
		assertEquals("恭喜点亮【济南】", text(a.cityPopup.getContentView(), R.id.tv_daka_pop_city_title));
		assertEquals("3", text(a.cityPopup.getContentView(), R.id.tv_daka_pop_jizuo));
		a.cityPopup.getContentView().findViewById(R.id.btn_daka_pop_sure).performClick();
		Host.settle();
		assertEquals("7", text(a, R.id.tv_daka_tianshu));
		assertEquals("下一站：南京", text(a, R.id.tv_daka_xiazhan));
		ViewGroup days = a.findViewById(R.id.line_daka_days);
		int yellow = a.getResources().getColor(R.color.yellow_xs);
		// The seventh day cell's line is drawn in yellow_xs.
		assertEquals(yellow, ((ColorDrawable) days.getChildAt(6).findViewById(R.id.line_daka_day_line).getBackground()).getColor());
	}

	@Test
	public void cityJourneyListsTheCitiesReached() {
		UserDakaActivity a = daka("8800001");
		a.findViewById(R.id.img_daka_map).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("8800001", next.getStringExtra("restCard"));
		assertEquals(UserDakaCityActivity.class.getName(), next.getComponent().getClassName());
		UserDakaCityActivity c = open(UserDakaCityActivity.class, next);
		// The journey screen shows tv_daka_city_jizuo as 2 and six city items, of which item 1 is
		// 天津.
		assertEquals("2", text(c, R.id.tv_daka_city_jizuo));
		ViewGroup citys = c.findViewById(R.id.bam_daka_citys);
		assertEquals(6, citys.getChildCount());
		assertEquals("天津", text(citys.getChildAt(1), R.id.tv_daka_city_item));

		citys.getChildAt(2).findViewById(R.id.img_daka_city_item).performClick();
		// A city not yet reached cannot be opened; a reached one opens its cityPopup.
		assertEquals("不可查看，暂未点亮该城市", ShadowToast.getTextOfLatestToast());
		citys.getChildAt(1).findViewById(R.id.img_daka_city_item).performClick();
		assertTrue(c.cityPopup.isShowing());
		assertEquals("恭喜点亮【天津】", text(c.cityPopup.getContentView(), R.id.tv_daka_pop_city_title));
	}

	@Test
	public void aCardThatIsNoMembersIsRefused() throws Exception {
		UserDakaActivity a = daka("8899999");
		// Card 8899999 has no member, so the toast says so and the day count stays empty.
		assertEquals("会员不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.tv_daka_tianshu));
	}
}
