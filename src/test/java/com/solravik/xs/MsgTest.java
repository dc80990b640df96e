/*
 * Robolectric tests for the messages list, the "more" screen's entries, and the two share paths.
 * The fixture and the open and row-reading helpers come from `WalletTest`, so this class sets up
 * no state of its own. Expectations are drawn from the `articles` array in `Backend.data` and from
 * constants in `App`, so the checks follow the seed data and need no hard-coded copies.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.MoreActivity;
import com.solravik.xs.ui.MsgActivity;
import com.solravik.xs.ui.NoticeActivity;
import com.solravik.xs.ui.TencentStoryActivity;
import com.solravik.xs.ui.WebviewActivity;
import com.solravik.xs.util.BaseFunction;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {

	/**
	 * Reuses `WalletTest`'s fixture; the card "8800001" expected in the share URL below comes from
	 * that state, since this class sets no account itself.
	 */
	@Before
	public void setUp() throws Exception {
		new WalletTest().setUp();
	}

	@Test
	public void messagesListTheServerItemsAndOpenOne() throws Exception {
		MsgActivity a = WalletTest.open(MsgActivity.class);
		ListView lv = a.findViewById(R.id.lv_find_list);
		assertEquals(Backend.data.getJSONArray("articles").length(), lv.getAdapter().getCount());
		assertEquals(Backend.data.getJSONArray("articles").getJSONObject(0).getString("Title"), WalletTest.rowText(lv, 0, R.id.tv_find_title));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_find_img).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("webUrl").endsWith("ArticleID=1"));
	}

	@Test
	public void eachMoreEntryOpensItsScreen() {
		MoreActivity a = WalletTest.open(MoreActivity.class);
		// Triples of view ID, expected screen and expected `webUrl`; a `null` URL asserts that the
		// entry passes no `webUrl` extra at all.
		Object[][] entries = { { R.id.about_solravik, WebviewActivity.class, "http://company.example/about/" },
				{ R.id.solravik_recommend, WebviewActivity.class, App.myRecommend }, { R.id.solravik_notice, NoticeActivity.class, null },
				{ R.id.solravik_share, TencentStoryActivity.class, null } };
		for (Object[] e : entries) {
			a.findViewById((Integer) e[0]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getStringExtra("webUrl"));
		}
		// Sharing to other apps starts a chooser, so the text is read from the intent it wraps in
		// `EXTRA_INTENT`.
		a.findViewById(R.id.solravik_share_others).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.story_default), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareHandsTheAppTextAndLinkToTheShareStandIn() {
		BaseFunction.SaveShareInfo(RuntimeEnvironment.getApplication(), "住进好客栈");
		MoreActivity a = WalletTest.open(MoreActivity.class);
		a.findViewById(R.id.solravik_share_to_friends).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("住进好客栈 " + a.getString(R.string.story_info), ShareSDK.lastShared.getText());
		assertEquals(App.myShareUrl + "&cid=8800001", ShareSDK.lastShared.getUrl());

		TencentStoryActivity t = WalletTest.open(TencentStoryActivity.class);
		((EditText) t.findViewById(R.id.tencent_story_txt)).setText("好地方");
		t.findViewById(R.id.tencent_story_btn).performClick();
		// On the story screen, item 1 of the chooser shares the typed text with `App.myApkUrl` as
		// its link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("好地方", ShareSDK.lastShared.getText());
		assertEquals(App.myApkUrl, ShareSDK.lastShared.getUrl());
	}
}
