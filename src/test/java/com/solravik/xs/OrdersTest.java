package com.solravik.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;
import com.solravik.xs.ui.CommentActivity;
import com.solravik.xs.ui.DetailActivity;
import com.solravik.xs.ui.LoginAndMemberCenterActivity;
import com.solravik.xs.ui.NonMemberOrderInquiresActivity;
import com.solravik.xs.ui.OrderDetailsActivity;
import com.solravik.xs.ui.UserCollectionActivity;
import com.solravik.xs.ui.UserOrdersActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15, 16, 17 and 19: my orders and their details, the non-member inquiry, comments, my favourites. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** The member centre, logged in as the seed member when account is given. */
	static LoginAndMemberCenterActivity centre(String account) {
		LoginAndMemberCenterActivity a = Robolectric.buildActivity(LoginAndMemberCenterActivity.class).setup().get();
		if (account != null) {
			((TextView) a.findViewById(R.id.input_user_account)).setText(account);
			((TextView) a.findViewById(R.id.input_user_pwd)).setText("123456");
			a.findViewById(R.id.login).performClick();
			Host.settle();
		}
		return a;
	}

	/** Clicks view id on a and starts the screen that click asks for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity a, int id, Class<T> screen) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, i).setup().get();
		Host.settle();
		return next;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static UserOrdersActivity myOrders() {
		return open(centre("13800138000"), R.id.tv_user_dingdan, UserOrdersActivity.class);
	}

	/** Opens row position of my orders as its details screen. */
	static OrderDetailsActivity details(UserOrdersActivity orders, int position) {
		ListView list = orders.findViewById(R.id.user_orders_list);
		list.performItemClick(row(list, position), position, 0);
		Intent i = shadowOf(orders).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("type", -1));
		return Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
	}
}
