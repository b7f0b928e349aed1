/*
 * Splash screen: shows its layout, then after 1500 ms opens MainActivity and finishes itself so
 * back does not return here.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页，稍候进入主界面
 */
public class FontActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FontActivity.this, MainActivity.class));
				finish();
			}
		}, 1500);
	}
}
