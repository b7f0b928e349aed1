/*
 * Full-screen WebView that loads the url extra from the launching Intent. A plain WebViewClient
 * keeps followed links inside this view instead of an external browser.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页（营业执照）
 */
public class WebViewActivity extends FinalActivity {
	@ViewInject(id = R.id.web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
