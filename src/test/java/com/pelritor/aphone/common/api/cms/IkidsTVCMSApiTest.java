/*
 * Robolectric tests that call the CMS API against the stub server and record each callback in the
 * order it fires. Every test makes a request, then runs the main looper until "finish" is
 * recorded, so the start, outcome and finish order can be checked as one list. Successful payloads
 * arrive untyped and are parsed into bean classes through Gson. Failure cases also check the toast
 * text shown after the failure.
 */
package com.pelritor.aphone.common.api.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.bean.PosterPageData;
import com.pelritor.aphone.common.api.cms.bean.SeriesPageData;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IkidsTVCMSApiTest {

	private Activity activity;
	/**
	 * Callback names in firing order; a failure entry carries its status code and content so one
	 * string comparison checks all three.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Last payload given to onSuccess; it stays null when only onFailure fires.
	 */
	private Object data;

	@Before
	public void setUp() {
		TestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * handleFailure is the value onFailure returns; every test here passes false.
	 */
	private PelriTorApiCallBack recorder(final boolean handleFailure) {
		return new PelriTorApiCallBack() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public void onSuccess(Object d) {
				data = d;
				events.add("success");
			}

			@Override
			public boolean onFailure(int statusCode, Throwable error, String content) {
				events.add("failure " + statusCode + " " + content);
				return handleFailure;
			}

			@Override
			public void onFinish() {
				events.add("finish");
			}
		};
	}

	@Test
	public void posterAndSeriesReachTheirCallbacksWithTheServersItems() {
		IkidsTVCMSApi.poster(activity, recorder(false));
		// Waiting for "finish" rather than "success" also covers a failed request, whose events
		// are then visible in the assertions.
		TestSupport.await(() -> events.contains("finish"));
		Gson g = new Gson();
		// The payload comes back as a generic object, so it is written to JSON and parsed again
		// into the typed bean.
		PosterPageData posters = g.fromJson(g.toJson(data), PosterPageData.class);
		assertEquals(3, posters.getInfo().length);
		assertEquals("1", posters.getInfo()[0].getType());

		// Cleared so the series request's events are checked on their own; data is overwritten by
		// the new success.
		events.clear();
		IkidsTVCMSApi.series(activity, recorder(false));
		TestSupport.await(() -> events.contains("finish"));
		assertEquals("[start, success, finish]", events.toString());
		SeriesPageData series = g.fromJson(g.toJson(data), SeriesPageData.class);
		assertEquals("1", series.getInfo()[0].getSeriesId());
	}

	@Test
	public void aServerErrorCodeReachesOnFailureThenItsMessageIsShown() {
		// The series path is called without the parameters the API methods add, so the server
		// answers HTTP 200 with an error body, and the failure carries status 200 and the server's
		// message.
		IkidsTVCMSApi.httpRequest(activity, "get", "http://api.media.example/api/v1/media/series",
				new RequestParams(), recorder(false), false);
		TestSupport.await(() -> events.contains("finish"));
		// Index 1 is the entry right after "start", which is always recorded first.
		assertEquals("failure 200 deviceType missing", events.get(1));
		assertNull(data);
		assertEquals("deviceType missing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anHttpFailureShowsTheErrorCodeText() {
		IkidsTVCMSApi.httpRequest(activity, "get", "http://api.media.example/api/v1/no_such_path",
				new RequestParams(), recorder(false), false);
		TestSupport.await(() -> events.contains("finish"));
		// Only the status is fixed here; the content of a 404 body is left unchecked.
		assertTrue(events.get(1).startsWith("failure 404 "));
		assertEquals(activity.getString(R.string.http_404_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerAndLoginGoAsHttpsPostsAndTheLoggedInLevelSurvivesARestart() {
		// the stand-in takes passwords only in an https POST body
		Accounts.newAccount("secret1");
		// The final false is passed as the API method's last argument; the success path must still
		// give start, success and finish in order.
		IkidsTVCMSApi.login(activity, recorder(false), "kid", "123456", false);
		TestSupport.await(() -> events.contains("finish"));
		assertEquals("[start, success, finish]", events.toString());
		Gson g = new Gson();
		UserDataConfig.setUserInfo(activity, g.fromJson(g.toJson(data), UserInfo.class), "123456");
		// Rerunning the application's onCreate reloads the stored user as a fresh start would, so
		// the member level must come from saved data.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("1", UserDataConfig.getUser().getMemberLevel());
	}

	@Test
	public void anAnswerThatIsNoEnvelopeReachesOnFailure() {
		// An image URL answers 200 with a body that is not the JSON envelope, so it still ends in
		// onFailure with status 200 and the generic interface error text.
		IkidsTVCMSApi.httpRequest(activity, "get", "http://api.media.example/images/poster-1.png",
				new RequestParams(), recorder(false), false);
		TestSupport.await(() -> events.contains("finish"));
		assertEquals("start", events.get(0));
		assertTrue(events.get(1), events.get(1).startsWith("failure 200 "));
		assertEquals(activity.getString(R.string.http_interface_code), ShadowToast.getTextOfLatestToast());
	}
}
