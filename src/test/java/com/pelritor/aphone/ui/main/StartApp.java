package com.pelritor.aphone.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.ui.home.HomeActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.io.FileOutputStream;

/**
 * The start: Robolectric as the host launches the launcher activity against the stand-in server,
 * writes a screenshot to target/start.png and prints what the screen shows. Not part of the
 * default test run: `mvn -B test -Dtest=StartApp`. Robolectric's TabHost keeps the tabs' intents
 * without starting them, puts the tab indicators on the TabHost instead of the TabWidget and fires
 * no change for the first tab, so this plays the host's part: it moves the indicators into the
 * TabWidget, selects the first tab, starts its activity and puts its window in place, as the
 * framework's TabHost does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		ShadowTabHost host = shadowOf(tabHost);
		TabWidget tabs = tabHost.getTabWidget();
		while (tabHost.getChildCount() > 0) { // Robolectric's TabHost adds the indicators to itself
			View indicator = tabHost.getChildAt(0);
			tabHost.removeView(indicator);
			// Width 0 with weight 1 shares the widget's width equally among the indicators.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabs.addView(indicator);
		}
		// Highlights the first indicator, which nothing else does here.
		tabs.setCurrentTab(0);
		tabHost.setCurrentTab(0); // the first tab's change, which the framework's TabHost fires on addTab
		// Builds the first tab's activity from the intent Robolectric kept for its spec.
		Activity tab = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(host.getCurrentTabSpec()).getContentAsIntent()).create().start().resume().get();
		// Lets the main activity report the tab as its current activity, as LocalActivityManager
		// would.
		shadowOf(main).setCurrentActivity(tab);
		((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());

		final ListView list = (ListView) tab.findViewById(R.id.home_list);
		// Posters only load once the list has rows.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View root = main.getWindow().getDecorView();
		for (int i = 0; i < 20; i++) { // lets the image loader fetch and show the posters
			Thread.sleep(100);
			TestSupport.await(() -> true);
		}
		// Drawn at the decor view's laid-out size, which the w400dp-h700dp qualifier sets.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
		System.out.println("The screen shows:");
		print(root);
	}

	/**
	 * Depth-first walk that prints every non-empty text. A view that is not VISIBLE hides its
	 * whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
