package com.pelritor.aphone.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite store: one shared helper; each table is created in onCreate.
 * story: stories recorded on this device (columns named after the Story bean's fields).
 */
public class IKidsDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ikids.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_STORY = "story";

	private static IKidsDBHelper instance;

	public static synchronized IKidsDBHelper getinstance(Context context) {
		if (instance == null) {
			instance = new IKidsDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private IKidsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_STORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, audioName TEXT, coveImg TEXT,"
				+ " storyTitle TEXT, uploaded INTEGER, storyTime INTEGER, duration INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY);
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
		values.put("uploaded", uploaded ? 1 : 0);
		values.put("storyTime", time);
		values.put("duration", duration);
		getWritableDatabase().insert(TABLE_STORY, null, values);
	}
}
