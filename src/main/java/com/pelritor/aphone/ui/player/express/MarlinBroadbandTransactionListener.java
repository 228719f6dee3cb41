/*
 * Receives callbacks from the DRM engine while a service token is processed. License bytes passed
 * to onLicenseDataReceived are added to the license store. Every other callback only logs the
 * transaction type.
 */
package com.pelritor.aphone.ui.player.express;

import android.util.Log;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.drm.TransactionListener;
import com.intertrust.wasabi.drm.TransactionType;
import com.intertrust.wasabi.licensestore.LicenseStore;

public class MarlinBroadbandTransactionListener implements TransactionListener {

	static final String TAG = "Listener";

	/**
	 * The bytes are decoded with the platform default charset. The store is closed in finally even
	 * if addLicense fails, and that failure is only logged.
	 */
	public void onLicenseDataReceived(byte[] licenseData) {
		LicenseStore store = null;
		try {
			store = new LicenseStore();
			String license = new String(licenseData);
			store.addLicense(license, "");
		} catch (ErrorCodeException x) {
			Log.e(TAG, "Failed to create License store: " + x.getLocalizedMessage());
		} finally {
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * uniqueId is not used; only the type, code and response string are logged.
	 */
	public void onTransactionEnd(TransactionType type, int code,
			String response, String uniqueId) {
		Log.i(TAG, "END transaction of type " + type + "\tresult code" + code
				+ "\tresult string " + response);
	}

	public void onTransactionBegin(TransactionType type) {
		Log.i(TAG, "BEGIN transaction of type " + type);
	}

	public void onTransactionProgress(TransactionType type, int progress, int total) {
		Log.i(TAG, "PROGRESS (notification of) transaction of type " + type);
	}
}
