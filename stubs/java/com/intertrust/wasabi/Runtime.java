// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): the runtime, which keeps the
// DRM state (personalization, licences) in the folder it is given.
package com.intertrust.wasabi;

import java.io.File;

public class Runtime {

	public static final int ERROR_NOT_INITIALIZED = -100001;

	private static File home;

	public static void initialize(String path) throws ErrorCodeException {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new ErrorCodeException(ERROR_NOT_INITIALIZED, "cannot use " + path);
		}
		home = dir;
	}

	/** The folder given to initialize (the stand-in's own members use it). */
	public static File home() throws ErrorCodeException {
		if (home == null) {
			throw new ErrorCodeException(ERROR_NOT_INITIALIZED, "runtime not initialized");
		}
		return home;
	}
}
