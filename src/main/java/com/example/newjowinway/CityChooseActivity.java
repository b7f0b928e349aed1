/*
 * Lists city names fetched from the server and returns the one tapped. The "type" extra picks the
 * mode: "1" lists start cities from Cityfocus, and anything else lists destinations from
 * Endstation for the city in the "city" extra. The tapped name goes back with result code 1 under
 * "city".
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 城市选择：type "1" 出发城市（开通城市），"2" 到达城市（city 可达的目的地）；选中后 setResult(1, "city")。 */
public class CityChooseActivity extends FinalActivity implements OnItemClickListener {
	@ViewInject(id=R.id.head_back, click="back") private TextView back;
	@ViewInject(id=R.id.head_text) private TextView title;
	@ViewInject(id=R.id.city_current) private TextView current;
	@ViewInject(id=R.id.city_list) private ListView listview;
	/**
	 * Backs the list adapter directly, so a tapped position indexes the same name that is shown.
	 */
	private ArrayList<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_choose);
		// Any type other than "1", including a missing extra, selects the destination mode.
		final boolean start = "1".equals(getIntent().getStringExtra("type"));
		String city = getIntent().getStringExtra("city");
		title.setText(start ? "选择出发城市" : "选择到达城市");
		current.setText((start ? "当前城市：" : "出发城市：") + city);
		listview.setOnItemClickListener(this);
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		if (!start) {
			params.put("cityID", city);
		}
		new FinalHttp().get((start ? StringUrl.Cityfocus : StringUrl.Endstation) + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						for (JSONObject json : AnalyJson.getJsonList(t.toString(), "Table")) {
							try {
								// A row lacking the mode's key is logged and skipped; the loop
								// continues with the next row.
								cities.add(json.getString(start ? "cityname" : "zdzmc"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty result still gets an empty adapter after the notice.
						if (cities.isEmpty()) {
							ToastUtil.show(CityChooseActivity.this, "暂无可选城市");
						}
						listview.setAdapter(new ArrayAdapter<String>(CityChooseActivity.this,
								android.R.layout.simple_list_item_1, cities));
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtil.show(CityChooseActivity.this, "网络连接异常");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Back leaves through back() without setting any result.
		setResult(1, new Intent().putExtra("city", cities.get(position)));
		finish();
	}

	/**
	 * Named by the head_back click binding, so renaming it breaks the back button.
	 */
	void back(View v) {
		finish();
	}
}
