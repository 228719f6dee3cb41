/*
 * Shows a web page inside the app's action-bar screen. launch packs a title and URL into the
 * intent under the keys "title" and "web_url", and onBaseCreate reads both back from those keys,
 * enables JavaScript and loads the URL into the layout's WebView.
 */
package com.pelritor.aphone.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

/**
 * 显示 "web_url" 指向的网页
 */
public class WebViewActivity extends CustomActionBarActivity {

	public static void launch(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("web_url", url);
		activity.startActivity(intent);
	}

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_webview);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes link taps load in this WebView rather than being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
