// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): kinds of licence transactions.
package com.intertrust.wasabi.drm;

public enum TransactionType {
	PERSONALIZATION, LICENSE_ACQUISITION
}
