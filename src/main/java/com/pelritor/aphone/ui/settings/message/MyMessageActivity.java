/*
 * Lists the member's reply messages page by page from IkidsTVCMSApi.myMessage and opens the
 * related video when a row is tapped. A pull-to-refresh layout calls loadData. A refresh starts
 * from cursor 0 and replaces mList, while a load-more continues from the stored nextId and
 * appends. The adapter then renders each message with a title that highlights the sender and the
 * video name. On creation the first refresh is started and readMessage is sent once, with its
 * outcome ignored; returning from any started activity reloads the first page.
 */
package com.pelritor.aphone.ui.settings.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.MessageListData;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.artattack.ArtAttackDetailActivity;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends CustomActionBarActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Page size sent with every myMessage request.
     */
    private static final int PER_PAGE = 5;

    private View emptyView;
    private PullToRefreshLayout swipeToLoadLayout;
    private PullableListView mListView;
    /**
     * Cursor from the last successful response; above zero enables load-more, otherwise load-more
     * is turned off.
     */
    private long nextId;
    private List<MessageListData.Message> mList = new ArrayList<MessageListData.Message>();

    /**
     * Adapter over mList; item ids are plain positions.
     */
    BaseAdapter mAdapter = new BaseAdapter() {

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // Row views are looked up once and cached in the tag; recycled rows reuse them, so
            // every field is rebound below.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = LayoutInflater.from(MyMessageActivity.this)
                        .inflate(R.layout.message_item, null);
                itemView.mTimeTextView = (TextView) convertView.findViewById(R.id.message_time);
                itemView.mTitleTextView = (TextView) convertView.findViewById(R.id.message_title);
                itemView.mImageView = (ImageView) convertView.findViewById(R.id.message_image);
                itemView.mContentTextView = (TextView) convertView
                        .findViewById(R.id.message_content);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            MessageListData.Message item = (MessageListData.Message) getItem(position);
            itemView.mTimeTextView.setText(item.messageTime);
            ImageLoader.getInstance().displayImage(item.memberImage, itemView.mImageView);
            // Null or empty content gets a fixed placeholder text; otherwise the content is shown
            // after a fixed prefix.
            if (TextUtils.isEmpty(item.content)) {
                itemView.mContentTextView.setText("Ta回复了你一张图片，点击查看。");
            } else {
                itemView.mContentTextView.setText("Ta说：" + item.content);
            }
            // The trailing space belongs to the nickname span, so it is coloured together with the
            // name.
            String nickname = item.memberNickname + " ";
            String videoName = "《" + item.showVideoName + "》";
            // The template puts the nickname first, which is why the first span can start at index
            // 0.
            String title = String.format("%s回复了你在%s的评论", nickname, videoName);
            SpannableString ss = new SpannableString(title);

            int start = 0;
            int end = nickname.length();
            // For a nickname "ab" the span covers "ab " as [0, 3); SPAN_INCLUSIVE_EXCLUSIVE would
            // extend the colour to text inserted at the start but not at the end.
            ss.setSpan(new ForegroundColorSpan(0xFF333333), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The video span is located by searching the finished title for the bracketed name,
            // and end is start plus that name's length.
            start = title.indexOf(videoName);
            end = start + videoName.length();
            ss.setSpan(new ForegroundColorSpan(0xFF333333), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            itemView.mTitleTextView.setText(ss);

            return convertView;
        }

        class ItemView {
            TextView mTimeTextView;
            TextView mTitleTextView;
            ImageView mImageView;
            TextView mContentTextView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle(R.string.settings_message);
        swipeToLoadLayout = (PullToRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                loadData(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                loadData(false);
            }
        });

        mListView = (PullableListView) findViewById(R.id.swipe_target);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        emptyView = findViewById(R.id.message_empty);

        swipeToLoadLayout.autoRefresh();
        // The read call is made right after the first refresh starts and does not wait for the
        // list to load.
        readMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result, whatever its codes, reloads from the first page.
        loadData(true);
    }

    /**
     * Sends the read notification; the failure handler only returns true and onSuccess is empty,
     * so the screen does not change either way.
     */
    private void readMessage() {

        IkidsTVCMSApi.readMessage(this, UserDataConfig.getInstance(this).getMemberId(), false,
                new PelriTorApiCallBack() {
                    @Override
                    public boolean onFailure(int statusCode, Throwable error, String content) {
                        return true;
                    }

                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    private void loadData(boolean refresh) {

        long targetNextId;
        // Refresh asks from cursor 0; load-more asks from the last stored nextId.
        if (refresh) {
            targetNextId = 0;
        } else {
            targetNextId = nextId;
        }
        IkidsTVCMSApi.myMessage(this, UserDataConfig.getInstance(this).getMemberId(), targetNextId,
                PER_PAGE, false, new PelriTorApiCallBack() {
                    @Override
                    public boolean onFailure(int statusCode, Throwable error, String content) {

                        // Both finish calls are made because the kind of load in progress is not
                        // tracked.
                        swipeToLoadLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        swipeToLoadLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        return false;
                    }

                    @Override
                    public void onSuccess(Object data) {

                        swipeToLoadLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        swipeToLoadLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        // Convert the untyped response into the typed bean
                        Gson g = new Gson();
                        MessageListData pData = g
                                .fromJson(g.toJson(data), MessageListData.class);
                        // nextId is replaced on every success, including a refresh, and drives the
                        // load-more decision below.
                        nextId = pData.nextId;

                        if (refresh) {

                            // A refresh clears the rows before the new page is appended.
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }

                        List<MessageListData.Message> array = pData.message;
                        if (array != null && !array.isEmpty()) {
                            mList.addAll(array);
                            // The adapter is notified right after appending so the new rows are
                            // drawn.
                            mAdapter.notifyDataSetChanged();
                        }

                        // The empty view is hidden on every success and shown only when no further
                        // page exists and there are no rows; in that case the list is hidden and
                        // refresh is turned off.
                        emptyView.setVisibility(View.GONE);

                        if (nextId > 0) {
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);

                            if (mListView.getCount() <= 0) {
                                mListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                swipeToLoadLayout.setRefreshEnabled(false);
                            }
                        }

                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the video named in the tapped message by its showVideoId and showVideoName.
        MessageListData.Message item = (MessageListData.Message) parent.getItemAtPosition(position);
        ArtAttackDetailActivity.launch(this, item.showVideoId, item.showVideoName, 0);

        // Reports a fixed event id through MobclickAgent after the detail screen is launched.
        MobclickAgent.onEvent(this, "MDCC_20160330_017");
    }
}
