// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): the playlist proxy, a local
// HTTP server on 127.0.0.1 that the player is pointed at and that relays the protected stream's
// playlist and segments from their origin.
package com.intertrust.wasabi.media;

import com.intertrust.wasabi.ErrorCodeException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlaylistProxy {

	public static final int ERROR_PROXY = -100006;

	public enum MediaSourceType {
		HLS, DASH, SINGLE_FILE
	}

	public static class MediaSourceParams {
	}

	private HttpServer server;
	private final List<String> sources = new ArrayList<String>();

	public void start() throws ErrorCodeException {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 8);
		} catch (IOException e) {
			throw new ErrorCodeException(ERROR_PROXY, e.toString());
		}
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange ex) throws IOException {
				relay(ex);
			}
		});
		server.start();
	}

	/** A local URL for the source: /<n>/<file>, where paths beside the file resolve against the source. */
	public synchronized String makeUrl(String url, MediaSourceType type, MediaSourceParams params) throws ErrorCodeException {
		if (server == null) {
			throw new ErrorCodeException(ERROR_PROXY, "proxy not started");
		}
		sources.add(url);
		String file = url.substring(url.lastIndexOf('/') + 1);
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + (sources.size() - 1) + "/" + file;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void relay(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getRawPath().split("/", 3);
		String source = null;
		synchronized (this) {
			try {
				source = parts.length == 3 ? sources.get(Integer.parseInt(parts[1])) : null;
			} catch (RuntimeException ignored) {
				// not one of ours
			}
		}
		int status = 404;
		byte[] body = new byte[0];
		if (source != null) {
			// Relays the origin's bytes to the player unchanged, with no decryption, unlike the
			// Wasabi SDK's proxy, which serves the player decrypted Marlin-protected media.
			HttpURLConnection conn = (HttpURLConnection) new URL(new URL(source), parts[2]).openConnection();
			status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			body = buf.toByteArray();
			if (conn.getContentType() != null) {
				ex.getResponseHeaders().set("Content-Type", conn.getContentType());
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
