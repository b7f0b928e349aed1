/*
 * Shows a welcome layout whose start button opens MainActivity and then finishes this screen, so
 * back from the main screen does not return here.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首次启动的欢迎页
 */
public class WelcomeActivity extends FinalActivity {

	@ViewInject(id = R.id.welcome_start, click = "start")
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	public void start(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
