/*
 * Offers two buttons that both open DzActivity, differing only in the type extra, and each passes
 * the saved city along.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.utils.Myshared;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用车：定制公交、定制校车
 */
public class YueZCActivity extends FinalActivity {
	@ViewInject(id = R.id.yuezc_bus, click = "btnClick")
	TextView bus;
	@ViewInject(id = R.id.yuezc_xc, click = "btnClick")
	TextView xc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yuezc);
	}

	public void btnClick(View v) {
		Intent intent = new Intent(this, DzActivity.class);
		// yuezc_bus sends type 1, and any other click, which here can only be yuezc_xc, sends 2.
		intent.putExtra("type", v.getId() == R.id.yuezc_bus ? 1 : 2);
		// Falls back to 青岛 when no city has been saved.
		intent.putExtra("city", new Myshared(this).getString("city", "青岛"));
		startActivity(intent);
	}
}
