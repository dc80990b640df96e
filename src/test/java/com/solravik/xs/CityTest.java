/*
 * Robolectric tests for the city tab, the find (article) tab and the two web page screens, run
 * against Backend's data. Tab contents are opened from the intents XstabActivity registers, and
 * navigation is checked by taking the next started intent with started. withText finds rows by
 * their shown text, and only rows that are laid out can be found, so tests scroll and settle
 * first.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.CityNewActivity;
import com.solravik.xs.ui.FindActivity;
import com.solravik.xs.ui.HotelListActivity;
import com.solravik.xs.ui.HotelSearchActivity;
import com.solravik.xs.ui.WebtopActivity;
import com.solravik.xs.ui.WebviewActivity;
import com.solravik.xs.ui.XstabActivity;
import com.solravik.xs.util.BaseFunction;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The city tab, the find tab and the web page screens. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	/**
	 * An article's link is this base with its ArticleID appended, e.g. ID 2 gives ...ArticleID=2.
	 */
	static final String PAGE = "http://m.api.hotelapp.example/page/article.html?ArticleID=";

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void cityTabListsSeedCitiesAndPickingOneOpensItsHotelList() {
		// The saved location 北京 is what the search button passes on as cityName, together with
		// CITY_CODE 1.
		BaseFunction.SaveLocationStr(RuntimeEnvironment.getApplication(), "北京");
		Activity a = tab("2");
		assertEquals(CityNewActivity.class, a.getClass());
		GridView hot = a.findViewById(R.id.gv_city_remen);
		ListView all = a.findViewById(R.id.lv_city_all);
		// There are five hot cities; the full list has four cities plus one further row.
		assertEquals(5, hot.getAdapter().getCount());
		assertEquals(1 + 4, all.getAdapter().getCount());

		hot.getChildAt(1).performClick();
		assertEquals("2", started(a, HotelListActivity.class).getStringExtra("CityID"));
		// 丽江 is not among the first rows; selecting row 4 and settling lays it out so that
		// withText can reach it.
		all.setSelection(4);
		Host.settle();
		withText(all, "丽江").performClick();
		assertEquals("7", started(a, HotelListActivity.class).getStringExtra("CityID"));

		a.findViewById(R.id.tv_home_search).performClick();
		Intent search = started(a, HotelSearchActivity.class);
		assertEquals("1", search.getStringExtra("CITY_CODE"));
		assertEquals("北京", search.getStringExtra("cityName"));
	}

	@Test
	public void hotCitiesFailingShowsErrorAndLoadsNoAreas() throws Exception {
		// Removing the cities data makes the hot-city request fail.
		Backend.data.remove("cities");
		CityNewActivity a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
		Host.settle();
		assertEquals(a.getString(R.string.result_error), ShadowToast.getTextOfLatestToast());
		// getHotCityVer was asked for but getAllCity was not, so the full-list load runs only
		// after the hot cities succeed.
		assertTrue(Backend.lastRequest.containsKey("getHotCityVer"));
		assertFalse(Backend.lastRequest.containsKey("getAllCity"));
	}

	@Test
	public void findTabListsArticlesAndOpeningOneLoadsItsLink() throws Exception {
		Activity a = tab("3");
		assertEquals(FindActivity.class, a.getClass());
		ListView lv = a.findViewById(R.id.lv_find_list);
		// Three articles plus one further row. The more footer is hidden because fewer than a page
		// came back.
		assertEquals(3 + 1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.inquires_more_layout).getVisibility());

		View row = withText(lv, "西湖边的民宿，听雨也是风景");
		((View) row.getParent()).findViewById(R.id.img_find_img).performClick();
		Intent open = started(a, WebviewActivity.class);
		assertEquals(PAGE + "2", open.getStringExtra("webUrl"));
		WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
		// WebviewActivity loads the same URL it was given.
		assertEquals(PAGE + "2", shadowOf((WebView) w.findViewById(R.id.wbview_index_main)).getLastLoadedUrl());
	}

	@Test
	public void findTabLoadsTheNextPageAtTheBottom() throws Exception {
		// Articles 4 to 25 are added, making 25 in all with the first three.
		for (int i = 4; i <= 25; i++) {
			Backend.data.getJSONArray("articles").put(new JSONObject().put("ArticleID", "" + i).put("Title", "文章" + i).put("Pic", "").put("Body", ""));
		}
		FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
		Host.settle();
		ListView lv = a.findViewById(R.id.lv_find_list);
		// The first page is 20 articles plus one row, and the more footer shows because more
		// remain.
		assertEquals(20 + 1, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.inquires_more_layout).getVisibility());

		// Scrolling to row 20 and settling puts the list at its end before the idle events arrive.
		lv.setSelection(20);
		Host.settle();
		// stopping twice before the page arrives asks for it once
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
		// Page 2 was requested, and the list now holds all 25 plus the extra row. The footer is
		// hidden because nothing remains.
		assertEquals("2", Backend.lastRequest.get("getArticleList").get("pageIndex"));
		assertEquals(25 + 1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.inquires_more_layout).getVisibility());
	}

	@Test
	public void webPageGoesBackAsItsFromExtraSays() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebtopActivity.class).putExtra("webUrl", PAGE + "1").putExtra("title", "广告");
		// Without a from extra, back only finishes the screen.
		WebtopActivity plain = Robolectric.buildActivity(WebtopActivity.class, in).setup().get();
		assertEquals("广告", ((TextView) plain.findViewById(R.id.tv_head_title)).getText().toString());
		plain.findViewById(R.id.img_head_back).performClick();
		assertTrue(plain.isFinishing());
		assertNull(shadowOf(plain).getNextStartedActivity());

		// The same intent, now with from=index, makes back also start the tab screen.
		WebtopActivity index = Robolectric.buildActivity(WebtopActivity.class, in.putExtra("from", "index")).setup().get();
		index.findViewById(R.id.img_head_back).performClick();
		assertTrue(index.isFinishing());
		started(index, XstabActivity.class);
	}

	@Test
	public void longPressOnAnImageSavesItToDownload() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebtopActivity.class).putExtra("webUrl", PAGE + "1");
		WebtopActivity w = Robolectric.buildActivity(WebtopActivity.class, in).setup().get();
		WebView wv = w.findViewById(R.id.wbview_index_main);
		// The hit test reports an image at a Backend image URL; the long press then opens a popup
		// menu with a save item.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, Backend.image("article_hutong")));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
		Host.settle();
		// Saving writes exactly one non-empty .png file into external storage's Download folder.
		assertEquals("图片已保存至：/Download 文件夹", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
	}

	/** The content of the tab screen's tab `tag`, opened as the tab screen opens it. */
	static Activity tab(String tag) {
		XstabActivity tabs = Robolectric.buildActivity(XstabActivity.class).setup().get();
		// Opens, through Start.open, the content intent that the tab screen registered under the
		// tag.
		return Start.open(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so successive calls see
		// successive launches; if nothing was started, the next line throws NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The shown view under root whose text is text, or null. */
	static View withText(View root, String text) {
		// Searches depth first and returns the first match in child order. Only current children
		// are searched, so list rows that are not laid out are missed.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}
}
