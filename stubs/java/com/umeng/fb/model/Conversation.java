// Stand-in for the Umeng feedback SDK (com.umeng.fb): this device's feedback conversation, kept in
// preferences and synced with the feedback endpoint of the stand-in server.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Conversation {

	private static final String URL = "http://api.media.example/api/v1/feedback/replies";
	private static final Gson GSON = new Gson();

	private final FeedbackAgent agent;

	public Conversation(FeedbackAgent agent) {
		this.agent = agent;
	}

	public List<Reply> getReplyList() {
		String json = agent.getPreferences().getString("replies", "[]");
		return new ArrayList<Reply>(Arrays.asList(GSON.fromJson(json, Reply[].class)));
	}

	/** Adds a user reply here; the next {@link #sync} sends it. */
	public void addUserReply(String content) {
		synchronized (Conversation.class) {
			List<Reply> list = getReplyList();
			Reply reply = new Reply();
			reply.content = content;
			reply.type = Reply.TYPE_USER_REPLY;
			reply.status = Reply.STATUS_NOT_SENT;
			reply.created_at = System.currentTimeMillis();
			list.add(reply);
			save(list);
		}
	}

	/**
	 * On a background thread: sends the replies not sent yet, then takes the server's list for this
	 * device. The listener hears the outcome on the main thread (empty lists when the server could
	 * not be reached; unsent replies then wait for the next sync).
	 */
	public void sync(final SyncListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("umeng-fb-sync") {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<Reply> received = new ArrayList<Reply>();
				synchronized (Conversation.class) {
					List<Reply> list = getReplyList();
					Set<String> known = new HashSet<String>();
					try {
						String contact = GSON.toJson(agent.getUserInfo().getContact());
						for (Reply r : list) {
							known.add(r.reply_id);
							if (Reply.STATUS_NOT_SENT.equals(r.status)) {
								Reply stored = GSON.fromJson(request("device=" + enc(agent.getUid()) + "&contact=" + enc(contact)
										+ "&type=" + enc(r.type) + "&content=" + enc(r.content), true), Reply.class);
								r.reply_id = stored.reply_id;
								r.status = Reply.STATUS_SENT;
								sent.add(r);
							}
						}
						Reply[] all = GSON.fromJson(request("device=" + enc(agent.getUid()), false), Reply[].class);
						list = new ArrayList<Reply>();
						for (Reply r : all) {
							r.status = Reply.STATUS_SENT;
							if (Reply.TYPE_DEV_REPLY.equals(r.type) && !known.contains(r.reply_id)) {
								received.add(r);
							}
							list.add(r);
						}
					} catch (Exception e) {
						Log.w("UmengFeedback", "sync failed: " + e);
					}
					save(list);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onSendUserReply(sent);
						listener.onReceiveDevReply(received);
					}
				});
			}
		}.start();
	}

	private void save(List<Reply> list) {
		agent.getPreferences().edit().putString("replies", GSON.toJson(list)).commit();
	}

	/** POSTs the form (or GETs with it as the query) and gives the "data" of the server's answer. */
	private static JsonElement request(String form, boolean post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(post ? URL : URL + "?" + form).openConnection();
		try {
			if (post) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			JsonObject res = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
			if (!"0".equals(res.get("code").getAsString())) {
				throw new IOException(res.get("error").getAsString());
			}
			return res.get("data");
		} finally {
			c.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
