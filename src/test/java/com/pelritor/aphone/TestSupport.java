package com.pelritor.aphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared test helpers: the stand-in server, the device's media provider, and waiting for answers that come back on the main looper. */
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
		// Wraps the current flags, so every other flag keeps its value and only the sandbox
		// context flag is switched off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The replacement stays in the static field for the rest of the process, not only for the
		// calling test.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * Registers the device's media provider, which Robolectric lacks: for an app that targets an
	 * SDK below 30, a camera intent's file Uri is scanned there into a content Uri on its way out.
	 */
	public static void mediaProvider() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The media provider's file scan: one content Uri per scanned path. */
	public static class MediaProvider extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// A path scanned again keeps its first index, so scanning the same file twice gives
			// the same Uri.
			if (!files.contains(path)) {
				files.add(path);
			}
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
					MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), files.indexOf(path) + 1));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void await(Callable<Boolean> condition) {
		// The deadline is wall-clock time, so slow background work counts against the ten seconds.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// The main looper is idled before each check, so results posted from other threads
				// are delivered first.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The 20 ms pause gives background threads time to finish and post to the looper.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition or the sleep fails the test with its cause attached.
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}
}
