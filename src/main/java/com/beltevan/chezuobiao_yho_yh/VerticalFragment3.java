/*
 * Second page of the goods detail: a WebView that loads the address saved under html in the shared
 * preferences, only when the host calls initView().
 */
package com.beltevan.chezuobiao_yho_yh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;

/**
 * 商品详情第二页：图文详情（第一页保存的商品网址 "html"），拖到第二页时才加载
 */
public class VerticalFragment3 extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vertical_fragment3, null);
		webView = (WebView) view.findViewById(R.id.vertical_fragment3_wv);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		return view;
	}

	public void initView() {
		String url = DBSharedPreferences.getPreferences().init(getActivity()).GetResultString("html", "");
		// Does nothing if the view is not created yet or no address is saved.
		if (webView != null && !url.isEmpty()) {
			webView.loadUrl(url);
		}
	}
}
