// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): the licence store, one file of
// licences in the runtime folder.
package com.intertrust.wasabi.licensestore;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LicenseStore {

	public static final int ERROR_STORE = -100005;

	private FileOutputStream out;

	public LicenseStore() throws ErrorCodeException {
		try {
			out = new FileOutputStream(new File(Runtime.home(), "licenses.txt"), true);
		} catch (IOException e) {
			throw new ErrorCodeException(ERROR_STORE, e.toString());
		}
	}

	public void addLicense(String license, String tag) throws ErrorCodeException {
		try {
			out.write((tag + "\t" + license.replace('\n', ' ') + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new ErrorCodeException(ERROR_STORE, e.toString());
		}
	}

	public void close() {
		try {
			out.close();
		} catch (IOException ignored) {
			// already closed
		}
	}
}
