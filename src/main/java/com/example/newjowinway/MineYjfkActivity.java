/*
 * Collects free-text feedback and submits it to the server, closing the screen once the server
 * accepts it. The back view and the submit button share one click handler, which checks for back
 * first, so any other click is handled as a submit. The username comes from the launching Intent
 * rather than from preferences.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈
 */
public class MineYjfkActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.yjfk_content)
	private EditText content;
	@ViewInject(id = R.id.yjfk_submit)
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.mine_yjfk);
		title.setText("意见反馈");
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			finish();
			return;
		}
		// Input that is only whitespace trims to empty and is rejected with a prompt before any
		// request is made.
		String text = content.getText().toString().trim();
		if (text.equals("")) {
			ToastUtil.show(this, "请输入您的意见或建议");
			return;
		}
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		// getStringExtra returns null when the launching Intent carried no username extra.
		params.put("username", getIntent().getStringExtra("username"));
		params.put("content", text);
		new FinalHttp().get(StringUrl.Feedback + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A Table value of "0" means accepted. Comparing from the literal side keeps a
				// null result from throwing, and a null result falls into the failure branch.
				if ("0".equals(AnalyJson.getStringResult(t.toString(), "Table"))) {
					// Uses the application context, which stays valid after the finish() call on
					// the next line.
					ToastUtil.show(getApplicationContext(), "感谢您的反馈");
					finish();
				} else {
					ToastUtil.show(getApplicationContext(), "提交失败");
				}
			}
		});
	}
}
