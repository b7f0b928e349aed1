/*
 * Shows the announcements for the city saved in Myshared under "city" as a two-line list of title
 * and content. The request goes to News with that city as cityID. An empty answer shows a notice,
 * and a failed request shows a network error.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/** 公告：当前城市的公告，标题与内容。 */
public class GongGaoActivity extends FinalActivity {
	@ViewInject(id=R.id.head_back, click="back") private TextView back;
	@ViewInject(id=R.id.head_text) private TextView title;
	@ViewInject(id=R.id.gonggao_list) private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gonggao);
		title.setText("公告");
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		// Falls back to a built-in city name when none has been saved.
		params.put("cityID", new Myshared(this).getString("city", "青岛"));
		new FinalHttp().get(StringUrl.News + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (JSONObject json : AnalyJson.getJsonList(t.toString(), "Table")) {
					Map<String, String> m = new HashMap<String, String>();
					// optString gives an empty string for a missing key, so every row is kept,
					// possibly with a blank line.
					m.put("title", json.optString("newtitle"));
					m.put("content", json.optString("newscontent"));
					list.add(m);
				}
				if (list.isEmpty()) {
					ToastUtil.show(GongGaoActivity.this, "暂无公告");
				}
				// simple_list_item_2 puts the title in text1 and the content in text2, pairing the
				// key and id arrays by position.
				listview.setAdapter(new SimpleAdapter(GongGaoActivity.this, list, android.R.layout.simple_list_item_2,
						new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(GongGaoActivity.this, "网络连接异常");
			}
		});
	}

	/**
	 * Named in the head_back click binding.
	 */
	void back(View v) {
		finish();
	}
}
