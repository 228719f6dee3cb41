/*
 * Shows one show video fetched by id: a header with poster, title, a collapsible description,
 * counts and a grid of step pictures, then a grid of related videos, then a bottom bar with
 * favorite, comment, share and buy buttons. onCreate builds the views through initView, and
 * initIntent reads the extras and calls loadData. loadData asks IkidsTVCMSApi for the detail and
 * stores it in mShowVideoDetail. Both adapters, the header and the click handlers read that same
 * field. onResume reloads when the stored member id differs from the current one, and scrolling
 * fades the action-bar title in as the poster leaves the window.
 */
package com.pelritor.aphone.ui.artattack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.android.common.utils.PackageUtils;
import com.android.common.utils.UnitConverter;
import com.android.common.widget.GridViewWithHeaderAndFooter;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.FavoriteResponseData;
import com.pelritor.aphone.common.api.cms.bean.ShowVideo;
import com.pelritor.aphone.common.api.cms.bean.ShowVideoDetail;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBar;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.series.detail.SeriesDetailSharePopup;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.web.WebViewActivity;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for the four bottom-bar buttons; onClick tells them apart by view
 * id.
 */
public class ArtAttackDetailActivity extends UmengBaseActivity implements View.OnClickListener
{
    /**
     * Intent extra keys written by launch and read back in initIntent.
     */
    public static final String EXTRA_SHOW_VIDEO_ID = "showVideoId";
    public static final String EXTRA_SHOW_VIDEO_NAME = "showVideoName";

    private String showVideoName;
    private long showVideoId;
    /**
     * Member id captured at the start of the last loadData; onResume compares it with the current
     * one to detect a login, logout or account switch.
     */
    private String memberId;

    /**
     * Number of description lines shown while collapsed; the show-more button only appears when
     * the text needs more lines than this.
     */
    private static final int INTRODUCE_MAX_LINES = 3;

    /**
     * Grid of related videos that also carries headView as a non-selectable header and a spacer
     * footer.
     */
    private GridViewWithHeaderAndFooter listView;
    private View bottomBar;

    private TextView favoriteButton;

    private CustomActionBar mActionBar;
    private View loadingView;

    /**
     * Null until a load succeeds and reset to null by initIntent; while null, both adapters report
     * zero items and updateFavoriteButton shows the unfavorited icon.
     */
    private ShowVideoDetail mShowVideoDetail;
    private View headView;
    private ImageView posterImageView;
    private TextView titleTextView;
    private TextView introduceTextView;
    private View introduceShowMoreButton;
    private TextView favoriteCountTextView;
    private TextView commentCountTextView;
    private TextView shareCountTextView;
    private GridView stepGridView;

    /**
     * Passes request code -1; Android delivers no result for a negative request code, so this acts
     * like a plain start.
     */
    public static void launch(Activity context, long showVideoId, String name)
    {
        launch(context, showVideoId, name, -1);
    }

    public static void launch(Activity context, long showVideoId, String name, int requestCode)
    {
        Intent intent = new Intent(context, ArtAttackDetailActivity.class);
        intent.putExtra(EXTRA_SHOW_VIDEO_ID, showVideoId);
        intent.putExtra(EXTRA_SHOW_VIDEO_NAME, name);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The action bar is looked up before initIntent, which sets its title. initView runs before
     * initIntent because initIntent and loadData touch listView, bottomBar and loadingView, which
     * initView assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_attack_detail);
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setBackButton();
        initView();
        initIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read on every resume, including the first one; loadData in onCreate already stored the
        // same id, so the first resume does not load twice.
        String newMemberId = UserDataConfig.getInstance(this).getMemberId();
        LogUtils.e("memberId:" + memberId + ",newMemberId:" + newMemberId);
        // Null-safe inequality check: null to id (login), id to null (logout), or two different
        // ids (account switch) each trigger a reload.
        if ((memberId == null && newMemberId != null)
                || (memberId != null && newMemberId == null)
                || (memberId != null && newMemberId != null && !memberId.equals(newMemberId)))
        {
            loadData();
        }
    }

    /**
     * The list and bottom bar stay invisible until loadData succeeds and reveals them. A missing
     * id extra becomes 0.
     */
    private void initIntent(Intent intent)
    {
        showVideoName = intent.getStringExtra(EXTRA_SHOW_VIDEO_NAME);
        mActionBar.setTitle(showVideoName);
        showVideoId = intent.getLongExtra(EXTRA_SHOW_VIDEO_ID, 0);
        listView.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        mShowVideoDetail = null;
        loadData();
    }

    private void loadData()
    {
        // Stored before the request starts, not on success, so onResume compares against the id
        // that was actually sent.
        memberId = UserDataConfig.getInstance(this).getMemberId();
        // The numeric id is sent as text, e.g. 42 becomes "42". onStart shows the loading view and
        // onFinish hides it.
        IkidsTVCMSApi.getShowVideoDetail(ArtAttackDetailActivity.this, memberId, "" + showVideoId, new PelriTorApiCallBack()
        {
            @Override
            public void onSuccess(Object object)
            {
                Gson g = new Gson();
                // Serializes whatever object the callback delivers to JSON and parses it back as
                // ShowVideoDetail, so fields map by name whatever the delivered type is.
                mShowVideoDetail = g.fromJson(g.toJson(object), ShowVideoDetail.class);
                // The header is filled before the list is made visible. notifyDataSetChanged then
                // makes the related-video grid pick up relatedVideos, since getCount reads
                // mShowVideoDetail directly.
                showHeader();
                bottomBar.setVisibility(View.VISIBLE);
                updateFavoriteButton();
                listView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart()
            {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish()
            {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Picks one of four icons from two choices: favorited or not, and isTestA or not.
     */
    private void updateFavoriteButton()
    {
        if (mShowVideoDetail != null && mShowVideoDetail.isFavorited())
        {
            if (isTestA())
            {
                Drawable drawable = getResources().getDrawable(R.drawable.art_attack_favorite_checked2);
                // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized
                // here to 19 by 17 dp.
                drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
                favoriteButton.setCompoundDrawables(null, drawable, null, null);
            }
            else
            {
                Drawable drawable = getResources().getDrawable(R.drawable.art_attack_favorite_checked);
                drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
                favoriteButton.setCompoundDrawables(null, drawable, null, null);
            }
        }
        else
        {
            if (isTestA())
            {
                Drawable drawable = getResources().getDrawable(R.drawable.art_attack_favorite2);
                drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
                favoriteButton.setCompoundDrawables(null, drawable, null, null);
            }
            else
            {
                Drawable drawable = getResources().getDrawable(R.drawable.art_attack_favorite);
                drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
                favoriteButton.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Does nothing until a detail has loaded.
     */
    private void showHeader()
    {
        if (mShowVideoDetail != null)
        {
            ImageLoader.getInstance().displayImage(mShowVideoDetail.coverImage, posterImageView);
            titleTextView.setText(mShowVideoDetail.name);
            // Removes the line limit before setting the text so the line count measured later
            // reflects the full description.
            introduceTextView.setMaxLines(Integer.MAX_VALUE);
            introduceTextView.setText(mShowVideoDetail.description);
            // Posted so the check runs after the text view has laid out the new text and
            // getLineCount is meaningful. For example, 5 lines exceeds 3, so the button shows and
            // the text collapses to 3 lines. With 2 lines the button is hidden and tapping the
            // text does nothing.
            introduceTextView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (introduceTextView.getLineCount() <= INTRODUCE_MAX_LINES)
                    {
                        introduceShowMoreButton.setVisibility(View.INVISIBLE);
                        introduceTextView.setClickable(false);
                    }
                    else
                    {
                        introduceShowMoreButton.setVisibility(View.VISIBLE);
                        introduceTextView.setClickable(true);
                        showMoreIntroduce(false);
                    }
                }
            });
            // Counts are shown by string concatenation, so a count of 0 displays as "0".
            favoriteCountTextView.setText("" + mShowVideoDetail.favoriteCount);
            commentCountTextView.setText("" + mShowVideoDetail.commentCount);
            shareCountTextView.setText("" + mShowVideoDetail.shareCount);

            // The step adapter is attached on each load, not once in initView, so the step grid
            // rebuilds from the newly loaded descriptionPictures.
            stepGridView.setAdapter(mStepAdapter);
        }
    }

    /**
     * Inflates the header and assigns every header field. initView calls this before setAdapter,
     * and showHeader and onScroll rely on the fields it sets.
     */
    private void addHeader()
    {
        headView = getLayoutInflater().inflate(R.layout.art_attack_detail_header, null);
        headView.findViewById(R.id.art_attack_detail_play).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds a ShowVideo carrying only the fields copied from the detail, for the
                // player.
                ShowVideo publicVideo = new ShowVideo();
                publicVideo.showVideoId = mShowVideoDetail.showVideoId;
                publicVideo.shareURL = mShowVideoDetail.shareURL;
                publicVideo.videoURL = mShowVideoDetail.videoURL;
                publicVideo.name = mShowVideoDetail.name;
                publicVideo.coverImage = mShowVideoDetail.coverImage;

                PlayUtil.launchPlayActivity(ArtAttackDetailActivity.this, publicVideo);
                MobclickAgent.onEvent(ArtAttackDetailActivity.this, "MDCC_20160330_010");
            }
        });
        posterImageView = (ImageView) headView.findViewById(R.id.art_attack_detail_image);
        titleTextView = (TextView) headView.findViewById(R.id.art_attack_detail_title);
        introduceTextView = (TextView) headView.findViewById(R.id.art_attack_detail_introduce);
        favoriteCountTextView = (TextView) headView.findViewById(R.id.art_attack_favorite_count);
        commentCountTextView = (TextView) headView.findViewById(R.id.art_attack_comment_count);
        shareCountTextView = (TextView) headView.findViewById(R.id.art_attack_share_count);
        introduceShowMoreButton = headView.findViewById(R.id.art_attack_detail_show);
        introduceShowMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button's selected state doubles as the expanded flag, so both this button
                // and tapping the text toggle from its current value.
                showMoreIntroduce(!introduceShowMoreButton.isSelected());
            }
        });
        introduceTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMoreIntroduce(!introduceShowMoreButton.isSelected());
            }
        });
        stepGridView = (GridView) headView.findViewById(R.id.art_attack_detail_step);
        stepGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Opens the picture browser at the tapped step, with the whole picture list so the
                // browser can page through the others.
                imageBrowser(position, mShowVideoDetail.descriptionPictures);
            }
        });

        // Adds the header as not selectable, so taps on it do not reach the grid's item listener.
        listView.addHeaderView(headView, null, false);
    }

    /**
     * Stores the expanded state in the button's selected flag, sets the line limit (unlimited or
     * 3), logs an event only when expanding, then notifies the related-video adapter so the grid
     * refreshes.
     */
    private void showMoreIntroduce(boolean show)
    {
        introduceShowMoreButton.setSelected(show);
        if (show)
        {
            introduceTextView.setMaxLines(Integer.MAX_VALUE);
            MobclickAgent.onEvent(this, "MDCC_20160330_002");
        }
        else
        {
            introduceTextView.setMaxLines(INTRODUCE_MAX_LINES);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void imageBrowser(int position, ArrayList<String> list)
    {
        // ImageDetailActivity receives the unmodified picture URLs, without the suffix the step
        // grid adds.
        ImageDetailActivity.launch(this, position, list);
        MobclickAgent.onEvent(this, "MDCC_20160330_003");
    }

    private void initView()
    {
        listView = (GridViewWithHeaderAndFooter) findViewById(R.id.art_attack_detail_list);
        addHeader();
        // A plain 10 dp spacer in the background color, added as a non-selectable footer.
        View footerView = new View(this);
        footerView.setBackgroundColor(getResources().getColor(R.color.background));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(this, 10));
        footerView.setLayoutParams(params);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MobclickAgent.onEvent(ArtAttackDetailActivity.this, "MDCC_20160330_004");
                // Opens the detail for the tapped related video and finishes this one, so tapping
                // through related videos replaces the screen instead of stacking new ones.
                ShowVideo item = (ShowVideo) mAdapter.getItem(position);
                launch(ArtAttackDetailActivity.this, item.showVideoId, item.name, -1);
                ArtAttackDetailActivity.this.finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Every scroll callback updates the title fade.
                ArtAttackDetailActivity.this.onScroll();
            }
        });

        loadingView = findViewById(R.id.loading);
        bottomBar = findViewById(R.id.art_attack_bottom);
        favoriteButton = (TextView) bottomBar.findViewById(R.id.art_attack_favorite);
        favoriteButton.setOnClickListener(this);
        TextView commentButton = (TextView) bottomBar.findViewById(R.id.art_attack_comment);
        commentButton.setOnClickListener(this);
        TextView shareButton = (TextView) bottomBar.findViewById(R.id.art_attack_share);
        shareButton.setOnClickListener(this);
        TextView buyButton = (TextView) bottomBar.findViewById(R.id.art_attack_buy);
        buyButton.setOnClickListener(this);

        if (isTestA())
        {
            Drawable drawable = getResources().getDrawable(R.drawable.art_attack_comment_pressed2);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            commentButton.setCompoundDrawables(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.art_attack_share_pressed2);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            shareButton.setCompoundDrawables(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.art_attack_buy_pressed2);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            buyButton.setCompoundDrawables(null, drawable, null, null);
        }
        else
        {
            Drawable drawable = getResources().getDrawable(R.drawable.art_attack_comment_selector);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            commentButton.setCompoundDrawables(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.art_attack_share_selector);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            shareButton.setCompoundDrawables(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.art_attack_buy_selector);
            drawable.setBounds(0, 0, UnitConverter.dip2px(this, 19), UnitConverter.dip2px(this, 17));
            buyButton.setCompoundDrawables(null, drawable, null, null);
        }
    }

    private boolean isTestA()
    {
        // True only when the channel meta-data equals "qq"; this picks the icon set and the labels
        // recorded with the analytics events.
        return "qq".equals(PackageUtils.getMetaData(this, "UMENG_CHANNEL"));
    }

    /**
     * Fades the action-bar title in as the poster scrolls above the window top. With a poster
     * height of 300 and y = -150, alpha is 0.5; at y = -450 it would be 1.5 and is capped at 1; at
     * y >= 0 alpha is 0. Float division means a zero height gives infinity, which is capped to 1
     * instead of throwing.
     */
    private void onScroll()
    {
        // While the list is still invisible before loading, the title alpha is left unchanged.
        if (listView.isShown())
        {
            int[] loc = new int[2];
            posterImageView.getLocationInWindow(loc);
            int y = loc[1];
            int height = posterImageView.getHeight();
            if (y < 0)
            {
                float alpha = -1.0f * y / height;
                if (alpha > 1)
                    alpha = 1;
                mActionBar.titleTextView.setAlpha(alpha);
            }
            else
            {
                mActionBar.titleTextView.setAlpha(0);
            }
        }
    }

    /**
     * Adapter for the related-video grid, backed directly by mShowVideoDetail.relatedVideos.
     */
    BaseAdapter mAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return mShowVideoDetail != null && mShowVideoDetail.relatedVideos != null ? mShowVideoDetail.relatedVideos.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mShowVideoDetail.relatedVideos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Items have no stable ids; the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder itemView;
            if (convertView == null)
            {
                itemView = new ViewHolder();
                convertView = LayoutInflater.from(ArtAttackDetailActivity.this).inflate(R.layout.art_attack_detail_item, null);
                itemView.coverImgView = (ImageView) convertView.findViewById(R.id.art_attack_detail_item_image);
                itemView.visitTextView = (TextView) convertView.findViewById(R.id.art_attack_detail_item_visit);
                itemView.titleTextView = (TextView) convertView.findViewById(R.id.art_attack_detail_item_title);
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (ViewHolder) convertView.getTag();
            }
            // Only the edge columns get a 15 dp margin. With 2 columns, position 0 gets left
            // padding, 1 gets right padding and 2 gets left padding again. With a single column
            // every position matches the first branch, so only left padding is applied.
            if (position % listView.getNumColumns() == 0)
            {
                convertView.setPadding(UnitConverter.dip2px(ArtAttackDetailActivity.this,15), 0, 0, 0);
            }
            else if (position % listView.getNumColumns() == (listView.getNumColumns() - 1))
            {
                convertView.setPadding(0, 0, UnitConverter.dip2px(ArtAttackDetailActivity.this,15), 0);
            }
            else
            {
                convertView.setPadding(0, 0, 0, 0);
            }
            ShowVideo item = (ShowVideo) getItem(position);
            ImageLoader.getInstance().displayImage(item.coverImage, itemView.coverImgView);
            itemView.titleTextView.setText(item.name);
            itemView.visitTextView.setText("" + item.visitCount);
            return convertView;
        }

        class ViewHolder
        {
            private ImageView coverImgView;
            private TextView visitTextView;
            private TextView titleTextView;
        }
    };
    /**
     * Adapter for the step-picture grid in the header, backed by
     * mShowVideoDetail.descriptionPictures.
     */
    BaseAdapter mStepAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return mShowVideoDetail != null && mShowVideoDetail.descriptionPictures != null ? mShowVideoDetail.descriptionPictures.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mShowVideoDetail.descriptionPictures.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder itemView;
            if (convertView == null)
            {
                itemView = new ViewHolder();
                convertView = LayoutInflater.from(ArtAttackDetailActivity.this).inflate(R.layout.art_attack_detail_step_item, null);
                itemView.coverImgView = (ImageView) convertView.findViewById(R.id.art_attack_detail_step_image);
                itemView.indexTextView = (TextView) convertView.findViewById(R.id.art_attack_detail_step_index);
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (ViewHolder) convertView.getTag();
            }

            // Steps are numbered from 1, so position 0 shows "1".
            itemView.indexTextView.setText("" + (position + 1));
            String item = (String) getItem(position);
            // Appends a fixed query suffix to each picture URL before loading it into the grid
            // cell.
            item += "?imageView2/3/w/220/h/160";
            ImageLoader.getInstance().displayImage(item, itemView.coverImgView);
            return convertView;
        }

        class ViewHolder
        {
            private ImageView coverImgView;
            private TextView indexTextView;
        }
    };

    /**
     * When the user is not logged in, opens LoginActivity and returns false. No result is handled
     * on return; onResume's member-id check reloads the detail after a login.
     */
    private boolean checkLogin()
    {
        boolean isLogin = UserDataConfig.getInstance(this).isLogin();
        if (!isLogin)
        {
            startActivityForResult(new Intent(this, LoginActivity.class), 0);
        }
        return isLogin;
    }

    /**
     * Dispatches by view id to favorite, comment, share or buy. Each branch also records an
     * analytics event, labelled by isTestA where a label is added.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.art_attack_favorite)
        {
            if (checkLogin())
            {
                // A favorited video is cancelled by its stored favoriteId; an unfavorited one is
                // favorited by showVideoId.
                if (mShowVideoDetail.isFavorited())
                {
                    IkidsTVCMSApi.cancelFavorite(this, UserDataConfig.getInstance(this).getMemberId(),
                            new long[]{mShowVideoDetail.favoriteId}, true, new PelriTorApiCallBack()
                            {
                                @Override
                                public void onSuccess(Object data)
                                {
                                    // Local state changes only after the server confirms; clearing
                                    // favoriteId keeps it consistent with the unfavorited state.
                                    // The favorite count in the header is not changed.
                                    mShowVideoDetail.isFavorited = 0;
                                    mShowVideoDetail.favoriteId = 0;
                                    updateFavoriteButton();
                                    HashMap<String, String> eventMap = new HashMap<String, String>();
                                    eventMap.put("FavoriteBtnClick", "取消收藏");
                                    eventMap.put("FavoriteBtnABTest", isTestA() ? "应用宝" : "其他");
                                    MobclickAgent.onEvent(ArtAttackDetailActivity.this, "MDCC_20160330_005", eventMap);
                                }
                            });
                }
                else
                {
                    IkidsTVCMSApi.favorite(this, UserDataConfig.getInstance(this).getMemberId(), "" + showVideoId, true, new PelriTorApiCallBack()
                    {
                        @Override
                        public void onSuccess(Object data)
                        {
                            Gson g = new Gson();
                            // The response's favoriteId is kept so a later cancel can send it.
                            FavoriteResponseData favoriteData = g.fromJson(g.toJson(data), FavoriteResponseData.class);
                            mShowVideoDetail.isFavorited = 1;
                            mShowVideoDetail.favoriteId = favoriteData.favoriteId;
                            updateFavoriteButton();
                            HashMap<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("FavoriteBtnClick", "成功收藏");
                            eventMap.put("FavoriteBtnABTest", isTestA() ? "应用宝" : "其他");
                            MobclickAgent.onEvent(ArtAttackDetailActivity.this, "MDCC_20160330_005", eventMap);
                        }
                    });
                }
            }
            else
            {
                // When not logged in, only an event recording the trip to the login page is
                // logged; the favorite is not retried after login.
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("EnterLoginPageMethods", "从收藏按钮点击进入登录页面");
                MobclickAgent.onEvent(this, "MDCC_20160330_011", eventMap);
            }
        }
        else if (v.getId() == R.id.art_attack_comment)
        {
            ArtAttackCommentActivity.launch(this, showVideoId);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("CommentsBtnABTest", isTestA() ? "应用宝" : "其他");
            MobclickAgent.onEvent(this, "MDCC_20160330_006", eventMap);
        }
        else if (v.getId() == R.id.art_attack_share)
        {
            // The share popup gets the shared text resource plus the detail's cover image, share
            // URL and id.
            new SeriesDetailSharePopup(this, v, getString(R.string.share_content_show), mShowVideoDetail.coverImage, mShowVideoDetail.shareURL, mShowVideoDetail.showVideoId).show();
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("ShareBtnABTest", isTestA() ? "应用宝" : "其他");
            MobclickAgent.onEvent(this, "MDCC_20160330_007", eventMap);
        }
        else if (v.getId() == R.id.art_attack_buy)
        {
            // Opens the product page in a web view titled with the video name.
            WebViewActivity.launch(this, mShowVideoDetail.name, mShowVideoDetail.productURL);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("ShoppingCartBtnABTest", isTestA() ? "应用宝" : "其他");
            MobclickAgent.onEvent(this, "MDCC_20160330_009", eventMap);
        }
    }
}
