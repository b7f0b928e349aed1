/*
 * Shows a notice page whose header back button closes it. When the launching intent has "icon"
 * equal to 1, the title and body switch to the passenger registration notice; otherwise the
 * layout's own text stays.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/*
 * 须知页面
 */
public class AllXzActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.allxz_text)
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_allxz);
		// A missing extra reads as 0, so only an explicit 1 swaps the text.
		if (getIntent().getIntExtra("icon", 0) == 1) {
			title.setText("旅客注册须知");
			text.setText(R.string.lkzcxz);
		}
	}

	public void btnClick(View v) {
		finish();
	}
}
