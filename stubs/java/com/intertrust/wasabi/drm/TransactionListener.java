// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): what a licence transaction reports.
package com.intertrust.wasabi.drm;

public interface TransactionListener {

	void onTransactionBegin(TransactionType type);

	void onTransactionProgress(TransactionType type, int progress, int total);

	void onTransactionEnd(TransactionType type, int code, String response, String uniqueId);

	void onLicenseDataReceived(byte[] licenseData);
}
