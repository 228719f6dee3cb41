/*
 * Builds the app's main screen as a three-tab host (home, series list, settings), each tab running
 * its own activity, with a custom action bar whose title follows the selected tab. onCreate sets
 * up the action bar first, because the tab-change listener installed in initTabHost writes to the
 * myActionBar field it fills. It then registers for XG push and, once registration succeeds,
 * uploads the returned token to the CMS against the current member id. Back presses need a second
 * press within two seconds to exit.
 */
package com.pelritor.aphone.ui.main;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.android.common.utils.UnitConverter;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.bi.BISupport;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBar;
import com.pelritor.aphone.ui.home.HomeActivity;
import com.pelritor.aphone.ui.series.SeriesListActivity;
import com.pelritor.aphone.ui.settings.SettingsActivity;
import com.ralnozo.aphone.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class MainTabActivity extends TabActivity {

    private CustomActionBar myActionBar;
    /**
     * Elapsed-realtime timestamp, in ms, of the last back press that showed the exit toast; it
     * starts at 0 and is compared in onBackPressed.
     */
    private long exitTime = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Must run before initTabHost: the tab-change listener dereferences myActionBar, which is
        // only assigned here.
        initActionBar();
        initTabHost();
        startPush();
    }

    /**
     * 启动信鸽推送服务
     */
    private void startPush() {
        // Registration uses the application context, so the callbacks hold no reference to this
        // activity instance beyond the anonymous class itself.
        XGPushManager.registerPush(this.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // On success data is taken to be the push token: it is cast to String and sent
                // with the stored member id, so a non-String value would throw ClassCastException
                // here.
                LogUtils.e(data + "," + flag);
                // 插入数据到CMS系统中绑定当前用户
                IkidsTVCMSApi.uploadToken(MainTabActivity.this.getApplicationContext(), UserDataConfig.getInstance(MainTabActivity.this.getApplicationContext()).getMemberId(),
                        (String) data, false, new PelriTorApiCallBack() {

                            public void onSuccess(Object response) {
                            }

                            public boolean onFailure(int statusCode, Throwable error, String content) {
                                return true;
                            }
                        });
            }

            @Override
            public void onFail(Object data, int flag, String msg) {
                LogUtils.e(data + "," + flag + "," + msg);
            }
        });
    }

    /**
     * 初始化自定义标题栏
     */
    private void initActionBar() {
        ActionBar bar = getActionBar();
        bar.show();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.custom_action_bar);
        // The root of custom_action_bar must be a CustomActionBar, or this cast fails at startup.
        myActionBar = (CustomActionBar) bar.getCustomView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at elapsed time 10000 ms with exitTime 0 gives 10000 > 2000, so
        // the toast shows and exitTime becomes 10000; a second press at 11500 gives 1500, which
        // takes the exit branch, while a press at 12500 (2500) would just show the toast again.
        if ((SystemClock.elapsedRealtime() - exitTime) > 2000) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.index_double_back_exit), Toast.LENGTH_SHORT).show();
            exitTime = SystemClock.elapsedRealtime();
        } else {
            // Reports the exit through BISupport before finishing, so every exit through a double
            // back press is logged there.
            BISupport.exit(this.getApplicationContext());
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e("newConfig:" + newConfig);
    }

    /**
     * 初始化Tab
     */
    private void initTabHost() {
        TabHost tabHost = getTabHost();
        // onTabChanged receives the tag passed to newTabSpec, which is the localized title string,
        // so the action bar shows that string rather than the indicator label.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabName) {
                myActionBar.setTitle(tabName);
            }
        });
        String tabName = getString(R.string.home_title);
        Intent intent = new Intent(this, HomeActivity.class);
        // The spec tag comes from resources, while the indicator text is a hard-coded literal, so
        // the two can differ; the tag alone drives the title.
        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(createTab(R.drawable.main_tab_home_selector, "创意")).setContent(intent));

        tabName = getString(R.string.series_title);
        intent = new Intent(this, SeriesListActivity.class);
        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(createTab(R.drawable.main_tab_series_selector, "节目")).setContent(intent));

        tabName = getString(R.string.settings_title);
        intent = new Intent(this, SettingsActivity.class);
        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(createTab(R.drawable.main_tab_settings_selector, "我的")).setContent(intent));
    }


    /**
     * 创建Tab
     */
    private View createTab(int iconId, String text) {
        // main_tab's root view must be a TextView; it is inflated with no parent, so its layout
        // params come from the TabWidget when it is attached.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab, null);
        Drawable drawable = getResources().getDrawable(iconId);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to a
        // 24dp square; without them the icon would not show at the intended size.
        drawable.setBounds(0, 0, UnitConverter.dip2px(this, 24), UnitConverter.dip2px(this, 24));
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setText(text);
        return tv;
    }

}
