/*
 * Shows a chat-style feedback thread: the user's messages sit on the right and developer replies
 * on the left, all held in replyList as loaded from UmengFeedback. Submit sends the contact and
 * content text when the network is up, then clears the content box and reloads the thread. A
 * handler polls for developer replies. The first poll is sent at creation, and each reply callback
 * schedules the next poll and reloads the thread when replies arrive. Polling stops once the
 * activity is finishing. loadData builds the adapter once, only notifies it afterwards, and
 * scrolls to the newest message.
 */
package com.pelritor.aphone.ui.settings.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.pelritor.aphone.common.umeng.UmengFeedback;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 反馈
 */
public class FeedbackActivity extends CustomActionBarActivity {

	/**
	 * Milliseconds to wait before the next poll, so each reply callback schedules a poll five
	 * seconds later.
	 */
	private static final int ASYNC_DELAY = 5000;
	
	private ListView listView;
	private TextView contactText;
	private TextView contentText;
	private TextView submitBtn;
	private List<Reply> replyList;
	private BaseAdapter adapter;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_feedback);
		setTitle(R.string.set_question_callback_font);
		listView = (ListView) findViewById(R.id.feedback_list);
		contactText = (TextView) findViewById(R.id.et_number);
		contentText = (TextView) findViewById(R.id.et_content);
		submitBtn = (TextView) findViewById(R.id.feedback_submit);
		submitBtn.getPaint().setFakeBoldText(true);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty content shows a warning toast instead of sending; the contact field is not
				// checked and may be empty.
				if (contentText.getText().length() > 0) {
					contentText.clearFocus();
                    // The keyboard is hidden before the network check, so it closes even when
                    // sending is refused.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0); 
					if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
						SysToast.show(getApplicationContext(), getString(R.string.http_0_code));
						return;
					}
					UmengFeedback.sendMsg(FeedbackActivity.this, contactText.getText().toString(), contentText.getText().toString(), new SyncListener() {
						@Override
						public void onSendUserReply(List<Reply> replyList) {
							LogUtils.e("" + replyList);
							SysToast.show(getApplicationContext(), "反馈已发送");
							// Only the content box is cleared, so the contact stays filled for the
							// next message; loadData then rereads the thread so the sent text
							// shows.
							contentText.setText("");
							loadData();
						}
						
						@Override
						public void onReceiveDevReply(List<Reply> replyList) {
							LogUtils.e("" + replyList);
						}
					});
				} else {
					SysToast.show(getApplicationContext(), "发送内容不能为空");
				}
			}
		});
		loadData();
		// Starts the polling loop; later polls are scheduled only from onReceiveDevReply, so if
		// that callback never fires, polling stops.
		handler.sendEmptyMessage(0);
	}
	
	private void loadData(){
		// Rereads the whole thread each time; the adapter reads replyList through the field, so
		// replacing the list and notifying is enough.
		replyList = UmengFeedback.getUmengFeedBack(this);
		if(adapter == null) {
			adapter = new FeedbackAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Selects the newest message; for example, with 7 replies the selection goes to position
		// 6, and an empty list skips this.
		if( listView.getCount() > 0 ){
			listView.setSelection(listView.getCount() - 1);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Stops the loop once the screen is closing, so no further poll is started.
			if(isFinishing())  return ;
			UmengFeedback.async(FeedbackActivity.this, new SyncListener() {
				@Override
				public void onSendUserReply(List<Reply> replyList) {
					LogUtils.e("" + replyList);
				}
				
				@Override
				public void onReceiveDevReply(List<Reply> replyList) {
					LogUtils.e("" + replyList);
					if(isFinishing())  return ;
					// The next poll is scheduled before the reload, so polling continues even with
					// no new replies; a null or empty list skips only the reload.
					sendEmptyMessageDelayed(0, ASYNC_DELAY);
					if(replyList != null && !replyList.isEmpty()){
						loadData();
					}
				}
			});
		};
	};
	
	private class FeedbackAdapter extends BaseAdapter {
		
		LayoutInflater inflater = LayoutInflater.from(FeedbackActivity.this);

		@Override
		public int getCount() {
			// A null list shows as an empty thread.
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, so lookups happen only when a row
			// is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.feedback_item, parent, false);
				holder = new ViewHolder();
				holder.leftView = convertView.findViewById(R.id.item_left);
				holder.leftTextView = (TextView) convertView.findViewById(R.id.text1);
				holder.rightView = convertView.findViewById(R.id.item_right);
				holder.rightTextView = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Reply reply = replyList.get(position);
			// Developer replies use the left bubble and hide the right; new feedback and user
			// replies do the opposite. A type matching neither branch changes nothing on the row.
			if("dev_reply".equals(reply.type)){
				holder.leftView.setVisibility(View.VISIBLE);
				holder.leftTextView.setText(reply.content);
				holder.rightView.setVisibility(View.GONE);
			} else if("new_feedback".equals(reply.type) || "user_reply".equals(reply.type)){
				holder.leftView.setVisibility(View.GONE);
				holder.rightView.setVisibility(View.VISIBLE);
				holder.rightTextView.setText(reply.content);
			}
			return convertView;
		}
		
		/**
		 * Caches both bubble containers and their text views for one row.
		 */
		class ViewHolder {
			public View leftView;
			public TextView leftTextView;
			public View rightView;
			public TextView rightTextView;
		}
		
	}

}
