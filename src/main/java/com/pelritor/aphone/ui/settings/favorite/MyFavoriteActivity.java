/*
 * Shows the signed-in member's favorites as a paged list and lets the user select items and cancel
 * them as favorites. A pull-to-refresh layout drives loadData, which requests PER_PAGE items from
 * IkidsTVCMSApi.favoriteList. A refresh starts from cursor 0 and replaces mList, while a load-more
 * continues from the stored nextId and appends. mList, mCheckedSet and isEditing are shared state
 * that the adapter's getView reads, so each change is followed by notifyDataSetChanged through
 * setEditing or updateView. Edit mode can only be toggled while the list has rows and no load is
 * running, and while editing both refresh and load-more are disabled so the list cannot change
 * under a selection.
 */
package com.pelritor.aphone.ui.settings.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Favorite;
import com.pelritor.aphone.common.api.cms.bean.FavoriteListData;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.artattack.ArtAttackDetailActivity;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.home.HomeActivity;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyFavoriteActivity extends CustomActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Page size passed to favoriteList on every request.
     */
    private static final int PER_PAGE = 5;

    private View emptyView;
    private View mDeleteButton;
    private View mFooterView;
    private Button mSelectAllButton;
    /**
     * When true, rows show checkboxes, a row tap toggles selection instead of opening the video,
     * and pulling is disabled.
     */
    private boolean isEditing;
    private PullToRefreshLayout swipeToLoadLayout;
    private PullableListView mListView;
    /**
     * Paging cursor from the last successful response; a value above zero means another page
     * exists and enables load-more, zero or less disables it.
     */
    private long nextId;
    /**
     * Favorites picked in edit mode; HashSet membership relies on Favorite's equals and hashCode,
     * and the set is cleared every time setEditing runs.
     */
    private Set<Favorite> mCheckedSet = new HashSet<Favorite>();

    private List<Favorite> mList = new ArrayList<Favorite>();
    /**
     * Adapter over mList; item ids are simply positions, so an item's id changes when rows before
     * it are removed.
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
            // Views are inflated and cached in an ItemView tag only for a fresh row; recycled rows
            // reuse the tag, so every field is rebound below.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = LayoutInflater.from(MyFavoriteActivity.this)
                        .inflate(R.layout.favorite_item, null);
                itemView.checkBox = (CheckBox) convertView.findViewById(R.id.favorite_item_checkbox);
                itemView.coverImgView = (ImageView) convertView
                        .findViewById(R.id.favorite_item_image);
                itemView.nameTextView = (TextView) convertView.findViewById(R.id.favorite_item_name);
                itemView.visitTextView = (TextView) convertView
                        .findViewById(R.id.favorite_item_visit);
                itemView.durationTextView = (TextView) convertView
                        .findViewById(R.id.favorite_item_duration);

                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            Favorite item = (Favorite) getItem(position);
            ImageLoader.getInstance().displayImage(item.coverImage, itemView.coverImgView);
            itemView.nameTextView.setText(item.name);
            // Concatenating with an empty string turns the count into text before it reaches
            // setText.
            itemView.visitTextView.setText(item.visitCount + "");
            itemView.durationTextView.setText(HomeActivity.getDurationString(item.playTime));
            // The checkbox state is recomputed from mCheckedSet on each bind, otherwise a recycled
            // row would keep another row's check.
            if (isEditing) {
                itemView.checkBox.setVisibility(View.VISIBLE);
                itemView.checkBox.setChecked(mCheckedSet.contains(item));
            } else {
                itemView.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ItemView {
            CheckBox checkBox;
            ImageView coverImgView;
            TextView nameTextView;
            TextView visitTextView;
            TextView durationTextView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setTitle(R.string.settings_favorite);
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

        emptyView = findViewById(R.id.favorite_empty);
        mFooterView = findViewById(R.id.favorite_footer);
        mDeleteButton = findViewById(R.id.favorite_delete);
        mDeleteButton.setOnClickListener(this);
        mSelectAllButton = (Button) findViewById(R.id.favorite_all);
        mSelectAllButton.setOnClickListener(this);
        // Starts the initial load through the layout's refresh path rather than by calling
        // loadData directly.
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.favorite_delete) {
            // Nothing is sent when no item is selected.
            if (mCheckedSet.size() > 0) {
                // The selected favoriteIds are copied into an array in the set's iteration order.
                long[] favoriteIds = new long[mCheckedSet.size()];
                int i = 0;
                for (Favorite item : mCheckedSet) {
                    favoriteIds[i] = item.favoriteId;
                    i++;
                }
                IkidsTVCMSApi.cancelFavorite(this, UserDataConfig.getInstance(this).getMemberId(),
                        favoriteIds, true, new PelriTorApiCallBack() {
                            @Override
                            public void onSuccess(Object data) {

                                // The callback reads mCheckedSet as it is when the server answers,
                                // not as it was at click time; matching items are removed by
                                // equality, the selection is emptied, and updateView refreshes the
                                // footer and leaves edit mode if no rows remain.
                                for (Favorite item : mCheckedSet) {
                                    mList.remove(item);
                                }
                                mCheckedSet.clear();
                                updateView();
                            }
                        });
            }
        } else if (v.getId() == R.id.favorite_all) {

            if (mListView.getCount() > 0) {
                // When every row is already checked, the button acts as unselect-all: with 3 rows
                // and 3 checked it clears the set, while with 3 rows and 2 checked it adds all 3,
                // and the set ignores the duplicates.
                if (mCheckedSet.size() > 0 && mCheckedSet.size() == mListView.getCount()) {

                    mCheckedSet.clear();
                } else {
                    for (int position = 0; position < mListView.getCount(); position++) {
                        mCheckedSet.add(mList.get(position));
                    }
                }
                updateView();
            }

        }
    }

    @Override
    protected void onRightButtonClick() {

        // Editing is only toggled when there is data and neither refresh nor load-more is running,
        // so mList cannot change under a selection.
        if (!mList.isEmpty() && !swipeToLoadLayout.isLoadingMore()
                && !swipeToLoadLayout.isRefreshing()) {
            setEditing(!isEditing);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any returning result, whatever its codes, reloads from the first page and replaces the
        // list.
        loadData(true);
    }

    private void loadData(boolean refresh) {

        // Refresh starts from cursor 0; load-more continues from the nextId of the previous
        // response.
        long targetNextId;
        if (refresh) {
            targetNextId = 0;
        } else {
            targetNextId = nextId;
        }
        IkidsTVCMSApi.favoriteList(this, UserDataConfig.getInstance(this).getMemberId(),
                targetNextId, PER_PAGE, false, new PelriTorApiCallBack() {
                    @Override
                    public boolean onFailure(int statusCode, Throwable error, String content) {

                        // Both finish calls are made because it is not tracked whether this was a
                        // refresh or a load more.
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
                        FavoriteListData pData = g.fromJson(g.toJson(data),
                                FavoriteListData.class);
                        // nextId is stored before the list changes so that setEditing(false) below
                        // reads the new cursor when it decides whether to re-enable load-more.
                        nextId = pData.nextId;

                        if (refresh) {

                            // A refresh discards all rows already shown before the new page is
                            // added.
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }

                        List<Favorite> array = pData.favoriteList;
                        if (array != null && !array.isEmpty()) {
                            mList.addAll(array);

                            // Receiving items leaves edit mode, clears any selection and shows the
                            // Edit button; setEditing also notifies the adapter, which is the only
                            // notify after addAll.
                            setEditing(false);
                        }

                        // With no favorites the right-hand button is removed, so there is nothing
                        // to start editing from.
                        if (mList.isEmpty()) {
                            setRightButton(null);
                        }

                        // emptyView is hidden on every success and shown again only when no
                        // further page exists and the list has no rows: for example, nextId 0 with
                        // an empty response hides the list, shows the empty view and turns refresh
                        // off.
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

    private void setEditing(boolean isEditing) {

        this.isEditing = isEditing;
        // Each switch, in either direction, drops the current selection.
        mCheckedSet.clear();
        if (isEditing) {

            setRightButton(getString(R.string.cancel));
            mFooterView.setVisibility(View.VISIBLE);
            // updateFooter runs after the clear, so Delete starts disabled and the toggle button
            // reads select-all.
            updateFooter();
            swipeToLoadLayout.setLoadMoreEnabled(false);
            swipeToLoadLayout.setRefreshEnabled(false);
        } else {

            setRightButton(getString(R.string.edit));
            mFooterView.setVisibility(View.GONE);
            // Load-more comes back only when the last response reported a further page.
            swipeToLoadLayout.setLoadMoreEnabled(nextId > 0 ? true : false);
            swipeToLoadLayout.setRefreshEnabled(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called after any selection or list change; it refreshes the footer and rows, and once the
     * list is empty it leaves edit mode and hides the right-hand button.
     */
    private void updateView() {

        updateFooter();
        mAdapter.notifyDataSetChanged();
        if (mList.isEmpty()) {
            setEditing(false);
            setRightButton(null);
        }
    }

    private void updateFooter() {

        mDeleteButton.setEnabled(mCheckedSet.size() > 0);
        // The label switches to unselect-all only when every row is checked; with an empty list it
        // stays select-all because the size must be above zero.
        if (mCheckedSet.size() > 0 && mCheckedSet.size() == mListView.getCount()) {
            mSelectAllButton.setText(R.string.favorite_unselect_all);
        } else {
            mSelectAllButton.setText(R.string.favorite_select_all);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is resolved through the list view, so the position is read against the
        // adapter's current mList.
        Favorite item = (Favorite) parent.getItemAtPosition(position);
        if (isEditing) {

            // In edit mode a tap toggles the item's membership in the selection instead of opening
            // it.
            if (mCheckedSet.contains(item)) {
                mCheckedSet.remove(item);
            } else {
                mCheckedSet.add(item);
            }

            updateView();
        } else {
            // Outside edit mode a tap opens the detail screen for the favorite's showVideoId with
            // its name as title.
            ArtAttackDetailActivity.launch(this, item.showVideoId, item.name, 0);
        }
    }
}
