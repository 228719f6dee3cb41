/*
 * Shows the logged-in user's profile line above a list of teaching messages read from the local
 * database through a cursor. It then asks the server for newer messages, stores any that come
 * back, and requeries the same cursor so the list redraws. A static flag keeps a second request
 * from starting while one is still outstanding. When nobody is logged in, the method returns
 * early, so no cursor, adapter or request is created. onDestroy closes the cursor, and the
 * callback checks for that before refreshing.
 */
package com.pelritor.aphone.ui.settings.classcomment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.MessageInfo;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

import java.util.HashMap;
import java.util.List;

/**
 * 上课报告
 */
public class ClassCommentActivity extends CustomActionBarActivity {

	private Cursor cursor;
	/**
	 * Because the flag is static, every instance of this activity shares it. While one request is
	 * in flight, a newly opened screen skips its own request until a callback clears the flag.
	 */
	private static boolean requestPending;
	private BaseAdapter adapter;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_class_comment);
		setTitle(R.string.class_report);
		TextView tv = (TextView) findViewById(R.id.text_top);
		final UserInfo user = UserDataConfig.getUser();
		// Returning here leaves cursor and adapter null and sends no request.
		if(!UserDataConfig.isLogin()){
			tv.setText("未登录");
			return;
		}
		// A null difficulty becomes empty text; otherwise String.format would print the word null.
		String difficultyString = user.getDifficulty();
		if(difficultyString == null)
		{
			difficultyString = "";
		}
		tv.setText(String.format("姓名：%s  \n性别：%s    年龄：%s    学习难度：%s",
				user.getUserName(),user.getMemberGenderDisplayString(), user.getAge(), difficultyString));
		// 读取本地数据库
		cursor = IKidsDBHelper.getInstance(getApplicationContext()).getTeachCursor();
		adapter = new MyAdapter(this, cursor);
		ListView view = (ListView) findViewById(R.id.list);
		view.setAdapter(adapter);
		doRequest();
	}
	
	private void doRequest(){
		if(!requestPending){
			requestPending = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("deviceType", "3");
			params.put("member_id", UserDataConfig.getUser().getMemberId());
			// Only the first row's created_at value is sent, under the key create_at. With a null
			// cursor or an empty table, the parameter is left out.
			if (cursor != null && cursor.moveToFirst()) {
				String time = cursor.getString(cursor.getColumnIndex("created_at"));
				try {
					params.put("create_at", time);
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
			IkidsTVCMSApi.messages(this, new PelriTorApiCallBack() {
				@Override
				public void onSuccess(Object body) {
					LogUtils.e("~~~" + body);
					requestPending = false;
					// 存库
					Gson gson = new Gson();
					// The body is turned back into JSON and parsed as a list of MessageInfo, so
					// the conversion depends only on its JSON shape. A null result skips the
					// insert.
					List<MessageInfo> list = gson.fromJson(gson.toJson(body), new TypeToken<List<MessageInfo>>() {
					}.getType());
					if (list != null) {
						IKidsDBHelper.getInstance(getApplicationContext()).insertTeachMsg(list);
					}
					// the cursor is closed and cleared once the activity is destroyed
					if (adapter != null && cursor != null) {
						// requery reloads rows into the same cursor the adapter holds, and
						// notifyDataSetChanged redraws the list from them.
						cursor.requery();
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public boolean onFailure(int statusCode, Throwable throwable, String errorMsg) {
					// The flag is cleared on failure too, otherwise no later screen could request
					// again.
					requestPending = false;
					return false;
				}
			}, params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
	}
	
	private class MyAdapter extends ResourceCursorAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context, Cursor c) {
			// autoRequery is false, so the list changes only when the request callback calls
			// requery and notifyDataSetChanged.
			super(context, R.layout.class_comment_item, c, false);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Fills the four text fields from the row the cursor is currently positioned on; the
		 * adapter moves the cursor to that row before each call.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.text_time)).setText(cursor.getString(cursor.getColumnIndex("time")));
			((TextView) view.findViewById(R.id.text_type)).setText(cursor.getString(cursor.getColumnIndex("type")));
			((TextView) view.findViewById(R.id.text_name)).setText(cursor.getString(cursor.getColumnIndex("teacher_name")));
			((TextView) view.findViewById(R.id.text_msg)).setText(cursor.getString(cursor.getColumnIndex("message")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates against the parent without attaching, so the list can add the row itself.
			return inflater.inflate(R.layout.class_comment_item, parent, false);
		}

	}

}
