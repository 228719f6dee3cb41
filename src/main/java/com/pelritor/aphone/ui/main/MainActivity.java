/*
 * Hosts four screens as embedded activities inside one container and switches between them from a
 * bottom row of image tabs. onCreate builds the tabs and shows the home screen, then starts a
 * background update check whose result may raise a dialog on the UI thread. Every onResume warns
 * when the network is down. The tab listener, the four view getters and currentClick work
 * together: a click restarts the tab's activity through the LocalActivityManager, puts its decor
 * view into the container and highlights only that tab. A second back press within two seconds
 * reports exit through BISupport and finishes.
 */
package com.pelritor.aphone.ui.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.utils.PackageUtils;
import com.pelritor.aphone.common.api.bi.BISupport;
import com.pelritor.aphone.common.utils.HttpUtils;
import com.pelritor.aphone.common.utils.PelriTorConfig;
import com.pelritor.aphone.ui.home.HomeActivity;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.record.RecordActivity;
import com.pelritor.aphone.ui.series.SeriesListActivity;
import com.pelritor.aphone.ui.settings.SettingsActivity;
import com.pelritor.aphone.ui.update.UpdateActivity;
import com.ralnozo.aphone.R;

import org.json.JSONObject;

public class MainActivity extends ActivityGroup  {
	/**
	 * Manager of this group's embedded activities; each view getter starts its screen through it.
	 */
	private LocalActivityManager localManager;
	private LinearLayout ikidsContain;
	private ImageView  homeRadio,demandRadio,mycenterRadio,settingRadio;
	private View homeView,demandView,mycenterView,settingView;
	private LayoutParams layoutParams;
	private Intent homeIntent,demandIntent,mycenterIntent,settingIntent;
	/**
	 * Id of the selected tab view; 0 until the first click, so the first performClick on the home
	 * tab always passes the changed-tab test.
	 */
	private int currentClick;
	/**
	 * elapsedRealtime of the last back press that showed the exit hint; 0 means there has been
	 * none yet.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        checkUpdate();
	}

	private void checkUpdate() {
		// Network I/O runs on a plain thread off the UI thread; any result that needs the UI goes
		// through showUpdateDialog, which moves back to the UI thread with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					/**
					 * osv: Android的版本信息 sv: app的版本信息 devicetype: 3为手机
					 */
					String url = String.format(
							"http://api.kids-video.example/update/check?" +
							"name=%s&channel=%s&platform=%s&osv=%s&sv=%s&devicetype=%s&format=json",
							"pelritor", "", "aPhone", Build.VERSION.RELEASE,
							PlayUtil.getVersionName(getApplicationContext()), "3");
					String response = HttpUtils.httpGet(MainActivity.this, url,
							null);
					// url and description are read before mode is checked, so a response missing
					// either key falls into the catch even for mode 1.
					JSONObject j = new JSONObject(response);
					String apkUrl = j.getString("url");
					String description = j.getString("description");
					int mode = j.getInt("mode");
					// Mode 1 only records the server's version name through PelriTorConfig,
					// writing it only when it differs from the stored value; no dialog is shown.
					if (mode == 1) {
						String versionName = j.getString("distVersionName");
						if (!versionName.equals(PelriTorConfig
								.getUpdate(getApplicationContext()))) {
							PelriTorConfig.setUpdate(getApplicationContext(),
									versionName);
						}
					} else {
						// Other modes compare the installed version code with distVersion:
						// installed 12 and distVersion 13 opens the dialog. Mode 3 makes it
						// forced; any other mode makes it optional.
						long current = PackageUtils
								.getVersionCode(getApplicationContext());
						long distVersion = j.getInt("distVersion");
						if (current < distVersion) {
							showUpdateDialog(mode == 3, apkUrl, description);
						}
					}
				} catch (Exception e) {
					LogUtils.e("" + e, e);
				}
			}
		}.start();
	}

	private void showUpdateDialog(final boolean forceUpdate, final String apkUrl,
			final String description) {
		// Called from the checker thread, so the dialog is built and shown on the UI thread.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("检测到新版本，是否立即更新")
						.setMessage(description)
						.setNegativeButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Hands the download URL to UpdateActivity under the "url" extra
								// and closes this screen.
								Intent it = new Intent(MainActivity.this,
										UpdateActivity.class);
								it.putExtra("url", apkUrl);
								startActivity(it);
								finish();
							}
						});
				// Only an optional update offers the postpone button; its null listener just
				// dismisses the dialog.
				if (!forceUpdate) {
					builder.setPositiveButton("以后再说", null);
				}
				Dialog dialog = builder.show();
				// A forced update closes this activity on any dismissal, including the back key,
				// so the tabs cannot be used without updating.
				if (forceUpdate) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});
				}
			}
			
		});
	}
	
    /**
     * Runs on every resume, so the offline warning appears again each time the user returns while
     * still offline.
     */
    protected void onResume() {
    	super.onResume();
    	checkNetwork();    	
    };
    private void checkNetwork() {
    	if(!NetworkUtils.isNetworkAvailable(this)) {
    		//提示用户去设置网络
    		new AlertDialog.Builder(this).setMessage("网络似乎有些问题，不能正常显示图片，请检查网络").setPositiveButton("好", null)
    		.setNegativeButton("设置", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Before Ice Cream Sandwich the wireless settings screen opens; on later
					// releases the main settings screen opens.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					} else {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
				
				}
			}).show();
    	}
    }
	
	private void initView() {
		localManager = getLocalActivityManager();
		ikidsContain = (LinearLayout) findViewById(R.id.main_container);
		
		homeRadio = (ImageView) findViewById(R.id.homeRadio);
		demandRadio = (ImageView) findViewById(R.id.demandRadio);
		settingRadio = (ImageView) findViewById(R.id.settingRadio);
	    mycenterRadio = (ImageView) findViewById(R.id.mycenterRadio);
		
		// menuClickListener is a field initialised at construction, before onCreate, so it is
		// already non-null here.
		homeRadio.setOnClickListener(menuClickListener);
		demandRadio.setOnClickListener(menuClickListener);
		mycenterRadio.setOnClickListener(menuClickListener);
		settingRadio.setOnClickListener(menuClickListener);
        
		homeIntent = new Intent(this,HomeActivity.class);
		demandIntent = new Intent(this,SeriesListActivity.class);
		mycenterIntent = new Intent(this,RecordActivity.class);
		settingIntent = new Intent(this,SettingsActivity.class);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
        // Home is added directly, then performClick runs the tab listener. With currentClick still
        // 0, that listener resets all icons, records the home id and loads home again. The last
        // line re-applies the highlighted home icon.
        homeView = getHomeView();
        ikidsContain.removeAllViews();
        ikidsContain.addView(homeView,layoutParams);
        homeRadio.performClick();
        homeRadio.setImageResource(R.drawable.home_bar_h_icon);
	} 
	
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View buttonView) {
			// Clicking the tab that is already selected does nothing, so its screen is not
			// restarted.
			if(currentClick != buttonView.getId()) {
				// All four icons are reset to their normal image first, so only the clicked tab
				// ends up highlighted.
				homeRadio.setImageResource(R.drawable.home_bar_m_icon);
				demandRadio.setImageResource(R.drawable.dianbo_bar_m_icon);
				mycenterRadio.setImageResource(R.drawable.mycenter_bar_m_icon);
				settingRadio.setImageResource(R.drawable.setting_bar_m_icon);
				currentClick = buttonView.getId();
				switch (buttonView.getId()) {
				case R.id.homeRadio:
					homeView = getHomeView();
					ikidsContain.removeAllViews();
					ikidsContain.addView(homeView,layoutParams);
					homeRadio.setImageResource(R.drawable.home_bar_h_icon);
					homeRadio.requestFocus();
					break;
				case R.id.demandRadio:
					demandView = getDemandView();
					ikidsContain.removeAllViews();
					ikidsContain.addView(demandView,layoutParams);
					demandRadio.setImageResource(R.drawable.dianbo_bar_h_icon);
					demandRadio.requestFocus();
					break;
				case R.id.mycenterRadio:
					mycenterView = getMyCenterView();
					ikidsContain.removeAllViews();
					ikidsContain.addView(mycenterView,layoutParams);
					mycenterRadio.setImageResource(R.drawable.mycenter_bar_h_icon);
					mycenterRadio.requestFocus();
					break;
				case R.id.settingRadio:
					settingView = getSettingView();
					ikidsContain.removeAllViews();
					ikidsContain.addView(settingView,layoutParams);
					settingRadio.setImageResource(R.drawable.setting_bar_h_icon);
					settingRadio.requestFocus();
					break;
				}
			}
		}
	};
	/**
	 * 获取家庭主页
	 */
	public View getHomeView() {
		// Starts the embedded activity under the id "HomeActivity" and returns its window's decor
		// view for the container. addFlags changes the stored intent, so the flag stays set on
		// later calls.
		homeView = localManager.startActivity("HomeActivity",homeIntent
        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		return homeView;
	}
	/**
	 * 获取点播主页
	 */
	public View getDemandView() {
		demandView = localManager.startActivity("DemandAllListActivity",demandIntent
        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		return demandView;
	}
	
	/**
	 * 用户中心主页
	 */
	public View getMyCenterView(){
		mycenterView = localManager.startActivity("MyCenterActivity",mycenterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) .getDecorView();
		return mycenterView;
	}
	public View getSettingView(){
		settingView = localManager.startActivity("SettingActivity",settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) .getDecorView();
		return settingView;
	}
	/*两秒内连按返回键退出程序*/
	@Override
	public void onBackPressed() {
		// With presses at 10000 ms, 11500 ms and 12500 ms: the first shows the hint and stores
		// 10000. The second exits, since 1500 is not above 2000. Had it come at 12500, the
		// difference of 2500 would only show the hint again.
		if ((SystemClock.elapsedRealtime() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), getString(R.string.index_double_back_exit),
					Toast.LENGTH_SHORT).show();
			exitTime = SystemClock.elapsedRealtime();
		} else {
			BISupport.exit(getApplicationContext());
			finish();
		}
	}
}
