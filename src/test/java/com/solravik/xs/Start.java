/*
 * Runs the app from its launcher intent as a single test and prints the tab screen's tabs, the
 * texts of the showing tab's content and any dialog shown over it. launch opens the launcher
 * activity, advances the main looper three seconds and opens the activity that was then started.
 * tab builds the current tab's content from its spec intent. Both rely on open, which builds an
 * activity from an intent and then drains every service start queued on the application, creating
 * each service and delivering one start command.
 */
package com.solravik.xs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.solravik.xs.backend.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README "Start"): starts the stand-in server and the launcher activity under
 * Robolectric, lets the splash pass and prints what the tab screen then shows. Robolectric neither runs
 * started services nor a TabActivity's tab content, so the host does both here.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity tabs = launch();
		TabHost host = ((android.app.TabActivity) tabs).getTabHost();
		Activity home = tab(tabs);
		List<String> shown = texts(home.getWindow().getDecorView());
		// Read after the tab content has been opened, so this is the latest dialog shown while
		// opening the tabs and their content.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("\n===== " + tabs.getClass().getSimpleName() + ": tabs =====");
		// Tab tags are read as 1, 2, 3 and so on until the first missing tag. Tag i is tab index i
		// - 1 when marking the showing tab.
		for (int i = 1; shadowOf(host).getSpecByTag("" + i) != null; i++) {
			View tab = shadowOf(shadowOf(host).getSpecByTag("" + i)).getIndicatorAsView();
			System.out.println(i + ". " + texts(tab) + (host.getCurrentTab() == i - 1 ? " <- showing" : ""));
		}
		System.out.println("\n===== " + home.getClass().getSimpleName() + " (showing tab) =====");
		for (String s : shown) System.out.println(s);
		if (dialog != null && dialog.isShowing()) {
			System.out.println("\n===== dialog over it =====\n" + texts(dialog.getWindow().getDecorView()));
		}
	}

	/** Starts the launcher activity, lets the splash pass and opens the activity it starts (the tab screen). */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Activity index = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Three seconds of main-looper time lets the splash's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Host.settle();
		return open(shadowOf(index).getNextStartedActivity());
	}

	/** Opens the current tab's content of a tab screen, as the TabActivity would. */
	public static Activity tab(Activity tabs) {
		TabHost host = ((android.app.TabActivity) tabs).getTabHost();
		return open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Builds the activity an intent names, runs the services it starts and lets its background work settle. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			Intent service;
			// Loops until no service start is queued, so a start issued by a running service is
			// also run. Each service gets flags 0 and start id 1.
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
			}
			Host.settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts (or hints) of the visible text views under a view, laid out tall enough that lists show every row. */
	public static List<String> texts(View root) {
		// Measures at an exact width of 1080 with height capped at 20000, then lays out, so that
		// lists create their rows before the texts are collected. The layout height is at least 1.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1));
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Views that are not visible are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			// Falls back to the hint when the text is empty, so empty input fields still
			// contribute what they ask for.
			CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
