package com.pelritor.aphone.common.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.common.utils.DateUtils;
import com.loopj.android.http.RequestParams;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.MessageInfo;
import com.pelritor.aphone.common.api.cms.bean.Story;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own SQLite store: one shared helper; each table is created in onCreate.
 * story: stories recorded on this device (columns named after the Story bean's fields).
 * class_comment: teachers' messages to the member, _id being the server's message id.
 */
public class IKidsDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ikids.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_STORY = "story";
	public static final String TABLE_CLASS_COMMENT = "class_comment";

	/**
	 * There is one helper per process, so all callers share a single connection to ikids.db.
	 */
	private static IKidsDBHelper instance;

	public static synchronized IKidsDBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept because the static instance outlives any Activity
			// that asks for it.
			instance = new IKidsDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private IKidsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column names must match the keys used in saveStory and getStories. "coveImg" is
		// spelled as the Story field.
		db.execSQL("CREATE TABLE " + TABLE_STORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, audioName TEXT, coveImg TEXT,"
				+ " storyTitle TEXT, uploaded INTEGER, storyTime INTEGER, duration INTEGER)");
		// _id has no AUTOINCREMENT because it takes the server's message id. That lets
		// insertTeachMsg replace a message already stored.
		db.execSQL("CREATE TABLE " + TABLE_CLASS_COMMENT + " (_id INTEGER PRIMARY KEY, teacher_name TEXT, message TEXT,"
				+ " created_at TEXT, time TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION drops both tables, so every locally recorded story row and every
		// stored message is lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLASS_COMMENT);
		onCreate(db);
	}

	/**
	 * Keeps a recorded story: its audio file, its picture (may be null), title, whether it is
	 * uploaded, when it was saved (millis) and its length in seconds.
	 */
	public void saveStory(String audioName, String coveImg, String title, boolean uploaded, long time, int duration) {
		ContentValues values = new ContentValues();
		values.put("audioName", audioName);
		values.put("coveImg", coveImg);
		values.put("storyTitle", title);
		// SQLite has no boolean type, so uploaded is stored as 1 or 0.
		values.put("uploaded", uploaded ? 1 : 0);
		values.put("storyTime", time);
		values.put("duration", duration);
		getWritableDatabase().insert(TABLE_STORY, null, values);
	}

	/** The stories recorded on this device, newest first, with storyTime as "yyyy/MM/dd HH:mm:ss". */
	public List<Story> getStories() {
		List<Story> list = new ArrayList<Story>();
		// Rows are sorted on the raw millis, before storyTime is turned into text, so the order
		// stays newest first.
		Cursor c = getReadableDatabase().query(TABLE_STORY, null, null, null, null, null, "storyTime DESC");
		while (c.moveToNext()) {
			Story s = new Story();
			s.isLocalFile = true;
			s.audioName = c.getString(c.getColumnIndex("audioName"));
			s.coveImg = c.getString(c.getColumnIndex("coveImg"));
			s.storyTitle = c.getString(c.getColumnIndex("storyTitle"));
			// Only the formatted text reaches the bean, and the millis value is not carried over.
			s.storyTime = DateUtils.format(c.getLong(c.getColumnIndex("storyTime")), "yyyy/MM/dd HH:mm:ss");
			s.duration = c.getInt(c.getColumnIndex("duration"));
			list.add(s);
		}
		c.close();
		return list;
	}

	public void deleteStory(String audioName) {
		// Every row with this audio name is removed. The audio file itself is not touched here.
		getWritableDatabase().delete(TABLE_STORY, "audioName=?", new String[] { audioName });
	}

	/** Sends a recorded story (audio, picture, title, time, length) to the story server for the member. */
	public void upload(Story story, Activity context, PelriTorApiCallBack callBack) {
		RequestParams params = new RequestParams();
		// When no one is logged in, memberId is sent as an empty string.
		params.put("memberId", UserDataConfig.isLogin() ? UserDataConfig.getUser().getMemberId() : "");
		params.put("storyTitle", story.storyTitle);
		params.put("storyTime", story.storyTime);
		params.put("duration", String.valueOf(story.duration));
		params.put("deviceType", "3");
		try {
			// audioName is used as a file path. If the file is missing, the toast shows and the
			// method returns without calling callBack.
			params.put("audio", new File(story.audioName));
			// A cover path that names no file also ends in the catch, which stops the whole upload
			// with the same toast.
			if (story.coveImg != null)
				params.put("coverImg", new File(story.coveImg), "image/png");
		} catch (FileNotFoundException e) {
			SysToast.show(context, "录音文件不存在");
			return;
		}
		IkidsTVCMSApi.insertStory(context, callBack, params);
	}

	/** Stores teachers' messages; one already stored (same id) is replaced. */
	public void insertTeachMsg(List<MessageInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		// A single transaction makes the batch land all or nothing, and saves one commit per row.
		db.beginTransaction();
		try {
			for (MessageInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("_id", info.id);
				values.put("teacher_name", info.teacher_name);
				values.put("message", info.message);
				values.put("created_at", info.created_at);
				values.put("time", info.time);
				values.put("type", info.type);
				// REPLACE on _id overwrites a message received again with the same server id.
				db.insertWithOnConflict(TABLE_CLASS_COMMENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored teachers' messages, newest first. */
	public Cursor getTeachCursor() {
		// The caller must close the cursor. created_at is TEXT, so "newest first" holds only if
		// its values sort as text in time order.
		return getReadableDatabase().query(TABLE_CLASS_COMMENT, null, null, null, null, null, "created_at DESC");
	}

	/** Drops the stored teachers' messages (at logout: they belong to the member). */
	public void cleanClassComment() {
		getWritableDatabase().delete(TABLE_CLASS_COMMENT, null, null);
	}
}
