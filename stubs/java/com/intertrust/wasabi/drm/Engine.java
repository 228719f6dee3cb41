// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): the DRM engine. It personalizes
// the device (a key file in the runtime folder) and runs service tokens against the licence server
// the token names; as every licence server here, that server refuses.
package com.intertrust.wasabi.drm;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Engine {

	public static final int ERROR_INVALID_TOKEN = -100002;
	public static final int ERROR_LICENSE_REFUSED = -100003;
	public static final int ERROR_NOT_PERSONALIZED = -100004;

	private final File key;
	private final List<TransactionListener> listeners = new ArrayList<TransactionListener>();

	public Engine() throws ErrorCodeException {
		key = new File(Runtime.home(), "personality.key");
	}

	public boolean isPersonalized() {
		return key.isFile() && key.length() > 0;
	}

	public void personalize(String token) throws ErrorCodeException {
		try {
			FileOutputStream out = new FileOutputStream(key);
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new ErrorCodeException(ERROR_NOT_PERSONALIZED, e.toString());
		}
	}

	public void addTransactionListener(TransactionListener listener) {
		listeners.add(listener);
	}

	/** The token names its licence server (a url="…" attribute or a plain URL). */
	public void processServiceToken(String token) throws ErrorCodeException {
		Matcher m = Pattern.compile("https?://[^\\s\"'<>]+").matcher(token == null ? "" : token);
		if (!isPersonalized() || !m.find()) {
			throw new ErrorCodeException(isPersonalized() ? ERROR_INVALID_TOKEN : ERROR_NOT_PERSONALIZED, "token not usable");
		}
		for (TransactionListener l : listeners) {
			l.onTransactionBegin(TransactionType.LICENSE_ACQUISITION);
		}
		String response = "licence refused by " + m.group();
		for (TransactionListener l : listeners) {
			l.onTransactionEnd(TransactionType.LICENSE_ACQUISITION, ERROR_LICENSE_REFUSED, response, null);
		}
		throw new ErrorCodeException(ERROR_LICENSE_REFUSED, response);
	}

	public void destroy() {
		listeners.clear();
	}
}
