/*
 * Lists the schools of the city in the "city" extra and returns the one tapped. A default result
 * with icon 1 is set first, so leaving through either back path still returns it. A tap replaces
 * it with icon 2 and the chosen SchoolModel under "school". Both use RESULT_OK, so callers tell
 * them apart by icon.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.SchoolModel;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校：点选返回 icon 2 与 school，返回键返回 icon 1
 */
public class GetSchoolActivity extends FinalActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.getschool_list)
	ListView listView;
	/**
	 * Kept in step with the adapter's name list, so a tapped position picks the matching model.
	 */
	private List<SchoolModel> schools = new ArrayList<SchoolModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getschool);
		title.setText("选择学校");
		// DzActivity reads the result's "icon" without a null check, so every way out carries one.
		setResult(RESULT_OK, new Intent().putExtra("icon", 1));
		listView.setOnItemClickListener(this);
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("cityID", getIntent().getStringExtra("city"));
		new FinalHttp().get(StringUrl.Schoollist + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				List<String> names = new ArrayList<String>();
				for (JSONObject o : AnalyJson.getJsonList(t.toString(), "Table")) {
					try {
						// All four fields are read before either list grows, and the same name
						// read succeeds again on the next line. A bad row is therefore dropped
						// from both lists and their indexes stay aligned.
						schools.add(new SchoolModel(o.getString("school_id"), o.getString("school_name"), o.getString("latitude"), o.getString("longitude")));
						names.add(o.getString("school_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty list still gets an empty adapter after the notice.
				if (names.isEmpty())
					ToastUtil.show(GetSchoolActivity.this, "暂无学校信息");
				listView.setAdapter(new ArrayAdapter<String>(GetSchoolActivity.this, android.R.layout.simple_list_item_1, names));
			}
		});
	}

	public void btnClick(View v) {
		// Finishes with the icon 1 result set in onCreate.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("icon", 2).putExtra("school", schools.get(position)));
		finish();
	}
}
