package com.bj.soft.hreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class MainLooper {

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 tries, 20 ms apart, allow roughly 10 s before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// The looper is idled once more so that work posted while the condition became
				// true also runs before the caller checks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
