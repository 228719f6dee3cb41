/*
 * Builds a playable URL for DRM-protected HLS content. makeUrl starts the DRM runtime in the app's
 * private "wasabi" directory and personalizes the engine if needed. It then fetches a service
 * token from tokenUrl over HTTP and hands it to processToken, whose listener stores the license
 * data it receives. Finally it starts a local PlaylistProxy that serves the original URL. A single
 * static proxy is shared, and stopProxy shuts the previous one down before a new one starts.
 */
package com.pelritor.aphone.ui.player.express;

import android.content.Context;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.utils.HttpUtils;
import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.drm.Engine;
import com.intertrust.wasabi.drm.TransactionListener;
import com.intertrust.wasabi.media.PlaylistProxy;

public class ExpressUtil {
	private static PlaylistProxy playerProxy;
	public static Result makeUrl(Context context, String url, String tokenUrl) {
		Engine engine = null;
		try {
			// getDir creates the private directory if it does not exist yet, so the runtime always
			// gets an existing absolute path.
			com.intertrust.wasabi.Runtime.initialize(context.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath());
			engine = new Engine();
			// Personalization is only done when the engine reports it has not been done yet; the
			// elapsed time is logged.
			if (!engine.isPersonalized()) {
				long ms = System.currentTimeMillis();
				engine.personalize(null);
				LogUtils.d("Wasabi successfully personalized in (ms): " + (System.currentTimeMillis() - ms));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("Wasabi failed personalization - exiting");
			
			Result result = new Result();
			result.err = "由于内容保护，无法直接在root后的手机上播放";
			
			return result;
		} finally {
			if (engine != null) {
				engine.destroy();
			}
		}
		String token = HttpUtils.httpGet(context, tokenUrl, null);
		// A failed token fetch returns null rather than a Result, so callers must handle both null
		// and an err-carrying Result.
		if(token == null) {
			return null;
		}
		
		boolean drm_result = false;
		long ms = System.currentTimeMillis();
		// The outcome only selects a log message; the proxy is started either way.
		drm_result = processToken(token);
		if (!drm_result) {
			LogUtils.d("Could not acquire license from the license acquisition token - exiting");
		}
		LogUtils.d("License successfully acquired in (ms): " + (System.currentTimeMillis() - ms));
		Result result = null;
		try {
			// Stopping any earlier proxy first keeps at most one proxy in the static field.
			stopProxy();
			playerProxy = new PlaylistProxy();
			playerProxy.start();
			String proxy_url = playerProxy.makeUrl(url, PlaylistProxy.MediaSourceType.HLS, new PlaylistProxy.MediaSourceParams());
			result = new Result();
			result.url = proxy_url;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Errors from stop are ignored, and the field is cleared anyway, so repeated calls are
	 * harmless no-ops.
	 */
	public static void stopProxy() {
		if(playerProxy != null) {
			try{playerProxy.stop();} catch(Exception e){}
			playerProxy = null;
		}
	}

	/**
	 * Returns true only if processServiceToken completes without an ErrorCodeException; license
	 * data delivered to the attached listener is written to the license store.
	 */
	private static boolean processToken(String action_token) {
		Engine engine = null;
		try {
			engine = new Engine();
			TransactionListener listener = new MarlinBroadbandTransactionListener();
			engine.addTransactionListener(listener);
			engine.processServiceToken(action_token);

			return true;
		} catch (ErrorCodeException x) {
		} finally {
			if (engine != null) {
				engine.destroy();
			}
		}

		return false;
	}

	/**
	 * makeUrl fills exactly one field: err on an initialization failure, url on success.
	 */
	public static class Result {
		public String url;
		public String err;
	}
}
