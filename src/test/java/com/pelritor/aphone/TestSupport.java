package com.pelritor.aphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared test helpers: the stand-in server, and waiting for answers that come back on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startServer() {
		StubServer.start();
	}

	/**
	 * Lets an ActivityGroup (LocalActivityManager) start its embedded activities under the host:
	 * with the SDK sandbox activity flag on, ActivityThread asks its system context, which
	 * Robolectric leaves null, so the flag is turned off.
	 */
	public static void allowEmbeddedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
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
