/*
 * Lists custom bus or school-bus lines near the start and end coordinates given in the intent. The
 * user can join one, or submit a demand when none suit. The "dzType" extra "dzxc" selects the
 * school variant, which changes URLs and JSON keys. Each tap first goes through loggedIn, which
 * refreshes the username that params() adds to every request. A normal line is joined at once. A
 * school line first opens ChoosePassenger to pick students, and the join is finished in
 * onActivityResult with the line stored in chosen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CustomizedAdapter;
import com.example.model.CustomizedModel;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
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
 * 定制公交/校车查询结果：参与线路，或无合适线路时提交需求
 */
public class DzResultActivity extends FinalActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.dz_result_list)
	ListView listView;
	@ViewInject(id = R.id.dz_result_none)
	View none;
	@ViewInject(id = R.id.dz_result_demand, click = "btnClick")
	Button demand;
	/**
	 * Filled in response order and handed to the adapter, so a list position indexes the matching
	 * line.
	 */
	private ArrayList<CustomizedModel> lines = new ArrayList<CustomizedModel>();
	/**
	 * Set on each item tap before the login check, and read again in onActivityResult for the
	 * school join.
	 */
	private CustomizedModel chosen;
	private Intent in;
	private boolean xc;
	/**
	 * Read from the shared "userid" value; empty means not logged in.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_result);
		in = getIntent();
		xc = "dzxc".equals(in.getStringExtra("dzType"));
		title.setText(xc ? "定制校车" : "定制公交");
		username = new Myshared(this).getString("userid", "");
		listView.setOnItemClickListener(this);
		AjaxParams params = params();
		// Each coordinate is passed on as the string extra of the same name.
		for (String k : new String[] { "start_lat", "start_lng", "end_lat", "end_lng" })
			params.put(k, in.getStringExtra(k));
		new FinalHttp().get((xc ? StringUrl.DataSearchLocalXC : StringUrl.DataSearchLocal) + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				for (JSONObject o : AnalyJson.getJsonList(t.toString(), "Table")) {
					try {
						// The school variant reads the destination from school_name and the price
						// from perprice. A row missing any key read here is logged and dropped.
						CustomizedModel c = new CustomizedModel("", o.getString("deptime"), "", o.getString("qdzmc"),
								o.getString(xc ? "school_name" : "zdzmc"), o.getString(xc ? "perprice" : "price"));
						c.setLineid(o.getString("lineid"));
						c.setLinestate(o.getString("linestate"));
						if (xc)
							c.setSchool_id(o.getString("school_id"));
						lines.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The none view is only shown here; a successful demand hides it again in send.
				if (lines.isEmpty())
					none.setVisibility(View.VISIBLE);
				listView.setAdapter(new CustomizedAdapter(DzResultActivity.this, lines));
			}
		});
	}

	/**
	 * Builds fresh base params for each request; callers refresh username through loggedIn first,
	 * otherwise the last value read is sent.
	 */
	private AjaxParams params() {
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("cityID", in.getStringExtra("city"));
		return params;
	}

	/** Joins a line or sends a demand, showing the server's message. */
	private void send(String url, AjaxParams params, final boolean isDemand) {
		new FinalHttp().get(url + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				ToastUtil.show(DzResultActivity.this, AnalyJson.getStringResult(t.toString(), "Msg"));
				// Only a demand answered with Code "0000" hides the none view; joins just show the
				// message.
				if (isDemand && "0000".equals(AnalyJson.getStringResult(t.toString(), "Code")))
					none.setVisibility(View.GONE);
			}
		});
	}

	private boolean loggedIn() {
		// Re-read on every tap, so a login finished in LoginActivity counts without recreating
		// this screen. When it is empty, the login screen opens and the tap is dropped; the user
		// must tap again.
		username = new Myshared(this).getString("userid", "");
		if (username.equals(""))
			startActivity(new Intent(this, LoginActivity.class));
		return !username.equals("");
	}

	public void btnClick(View v) {
		if (v.getId() == R.id.head_back) {
			finish();
		} else if (loggedIn()) {
			AjaxParams params = params();
			params.put("start_name", in.getStringExtra("start_name"));
			params.put("end_name", in.getStringExtra("end_name"));
			// Any click other than head_back comes from the demand button; the demand also carries
			// the start and end names from the intent.
			send(xc ? StringUrl.xc_userdemand_insert : StringUrl.userdemand_insert, params, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chosen = lines.get(position);
		if (!loggedIn())
			return;
		if (xc) {
			Intent intent = new Intent(this, ChoosePassenger.class);
			intent.putExtra("icon", "xsxx");
			intent.putExtra("school_id", chosen.getSchool_id());
			intent.putExtra("city", in.getStringExtra("city"));
			// Request code 1 is the one onActivityResult accepts.
			startActivityForResult(intent, 1);
		} else {
			AjaxParams params = params();
			params.put("lineid", chosen.getLineid());
			send(StringUrl.line_dkt_join, params, false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChoosePassenger "xsxx" returns 22 with the chosen students under "qpr" (none when left by the back key).
		if (requestCode != 1 || resultCode != 22 || data == null || data.getSerializableExtra("qpr") == null)
			return;
		List<PassengerModel> students = (List<PassengerModel>) data.getSerializableExtra("qpr");
		if (students.isEmpty()) {
			ToastUtil.show(this, "请选择学生");
			return;
		}
		String ids = "";
		for (PassengerModel p : students)
			ids += (ids.equals("") ? "" : ",") + p.getS_id();
		AjaxParams params = params();
		params.put("lineid", chosen.getLineid());
		params.put("s_id", ids);
		send(StringUrl.xc_line_dkt_join, params, false);
	}
}
