package com.pelritor.aphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared test helpers: the stand-in server, and waiting for answers that come back on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}
}
