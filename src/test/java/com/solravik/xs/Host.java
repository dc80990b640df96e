/*
 * Helpers that let a test wait for the app's background work, whether it runs through
 * `AsyncTask`'s serial executor or on plain threads, and then drain the main looper so the results
 * reach the views. `settle` is the basic wait; `until` repeats it for work whose end cannot be
 * observed any other way.
 */
package com.solravik.xs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: lets the app's background work (AsyncTasks, plain threads) and the main looper settle. */
public final class Host {

	private Host() {
	}

	/** Drains the AsyncTask queue and the main looper until both stay quiet for a few rounds. */
	public static void settle() {
		// Counts consecutive rounds in which the main looper had nothing pending; four quiet
		// rounds end the loop, and any busy round resets the count to 0.
		int quiet = 0;
		// Bounded at 200 rounds so that a screen that keeps posting work cannot hang a test; each
		// round costs at least 40 ms.
		for (int i = 0; i < 200 && quiet < 4; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			// `SERIAL_EXECUTOR` runs tasks in order, so this no-op releasing the latch means every
			// `AsyncTask` queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				latch.await(10, TimeUnit.SECONDS);
				// Short pause that gives plain threads, which the executor does not track, time to
				// post their results to the main looper.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Idle state is read before draining, so a round counts as quiet only if the previous
			// work posted nothing new.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** For work on plain threads: settles until the condition holds (fails if it never does). */
	public static void until(BooleanSupplier done) {
		// At most 60 `settle` calls, then a hard assertion, so a condition that never becomes true
		// fails the test instead of looping forever.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) settle();
		assertTrue(done.getAsBoolean());
	}
}
