/*
 * Loads help entries from HelpCenter using only the base params and lists each as a title over its
 * content. The header back button, wired to this activity's onClick, closes the screen.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 帮助中心
 */
public class HelpActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.help_listView)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_help);
		title.setText("帮助中心");
		// The activity is registered only on the back view, so onClick finishes on any click it
		// receives.
		back.setOnClickListener(this);
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		new FinalHttp().get(StringUrl.HelpCenter + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				for (JSONObject json : AnalyJson.getJsonList(t.toString(), "Table")) {
					Map<String, String> map = new HashMap<String, String>();
					// optString keeps rows with missing keys as blank text instead of dropping
					// them.
					map.put("title", json.optString("title"));
					map.put("content", json.optString("content"));
					data.add(map);
				}
				// Each map's title and content fill text1 and text2 of the two-line row, in array
				// order.
				listView.setAdapter(new SimpleAdapter(HelpActivity.this, data, android.R.layout.simple_list_item_2,
						new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
