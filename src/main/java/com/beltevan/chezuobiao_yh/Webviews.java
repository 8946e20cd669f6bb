/*
 * Shows a titled page in a WebView with JavaScript on, loading whatever address url() returns;
 * subclasses change only that address.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页：标题 + 页面（"fullUrl" 整个地址，或 "commids" 服务器的说明页编号）
 */
public class Webviews extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviews);
		((TextView) findViewById(R.id.webviews_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.webviews_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webviews_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps followed links inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url());
	}

	protected String url() {
		String fullUrl = getIntent().getStringExtra("fullUrl");
		// A "fullUrl" extra wins over "commids", which is only used to build the about-page
		// address.
		if (fullUrl != null) {
			return fullUrl;
		}
		return "https://api.app.example/api.php/Home/about?id=" + getIntent().getStringExtra("commids");
	}
}
