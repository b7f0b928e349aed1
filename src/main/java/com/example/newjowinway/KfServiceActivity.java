/*
 * Fetches the customer service phone number and shows it. Tapping the number opens the dialer with
 * it filled in, and the header back button closes the screen. Both views share onClick and are
 * told apart by id.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 联系客服
 */
public class KfServiceActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.kf_phone)
	private TextView phoneText;

	/**
	 * Stays empty until a Table row arrives; while it is empty, tapping the number does nothing.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_kf_service);
		title.setText("联系客服");
		back.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		new FinalHttp().get(StringUrl.CustomerServicePhone + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
				if (!lists.isEmpty()) {
					// Only the first row is used; a missing phone key gives an empty string, so
					// taps stay ignored.
					phone = lists.get(0).optString("phone");
					phoneText.setText(phone);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			finish();
		} else if (!phone.equals("")) {
			// ACTION_DIAL only opens the dialer with the number; the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}
}
