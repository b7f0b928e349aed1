/*
 * Shows one news item: the title and time come from Intent extras, and the body is loaded from the
 * url extra into an embedded WebView.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** 广告详情：标题、时间，WebView 打开 url。 */
public class NewsDetail extends FinalActivity {
	/**
	 * The click attribute makes the framework call back(View) when the header back view is tapped.
	 */
	@ViewInject(id=R.id.head_back, click="back") private TextView back;
	@ViewInject(id=R.id.head_text) private TextView head;
	@ViewInject(id=R.id.news_title) private TextView title;
	@ViewInject(id=R.id.news_time) private TextView time;
	@ViewInject(id=R.id.news_web) private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		head.setText("详情");
		title.setText(getIntent().getStringExtra("title"));
		time.setText(getIntent().getStringExtra("time"));
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	void back(View v) {
		finish();
	}
}
