/*
 * Lists the user's customized bookings, either school bus ("xc") or bus ("bus"), as chosen by the
 * "icon" intent extra. initView reads userid, app version and city, sets the title and calls
 * initAdapter. initAdapter requests the matching endpoint and turns each object in the "mydz"
 * array into a CustomizedModel. The adapter is built once after all rows are parsed.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CustomizedAdapter;
import com.example.model.CustomizedModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWddzActivity extends FinalActivity implements View.OnClickListener{
	@ViewInject(id=R.id.mine_wddz_listView) private ListView listview;
	@ViewInject(id=R.id.head_text) private TextView title;
	@ViewInject(id=R.id.head_back) private TextView back;
	private CustomizedAdapter adapter;
	private ArrayList<CustomizedModel> lists = new ArrayList<CustomizedModel>();
	private String icon = "";
	private Myshared myshared = null;
	private String username = "";
	private String version = "";
	private String city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yao_mine_wddz);
		initView();
	}

	private void initView(){
		Intent intent = super.getIntent();
		icon = intent.getStringExtra("icon");
		myshared = new Myshared(this);
		// Read from the stored "userid"; after a logout in MinePersonalInfActivity this key is
		// removed, so the default "" is sent.
		username = myshared.getString("userid", "");
		version = StringUtil.getCurentVersion(this);
		city = myshared.getString("city", "");
		// The "icon" extra must be present, or equals throws; any value other than "xc" or "bus"
		// sends no request and leaves the title unset, though the back button still works.
		if(icon.equals("xc")){
			title.setText("我的预约校车");
			initAdapter();
		}
		else if (icon.equals("bus")) {
			title.setText("我的预约公交");
			initAdapter();
		} 
		back.setOnClickListener(this);
	}
	
	private void initAdapter(){
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey","123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("cityID", city);
		String url = "";
		// Any value other than "bus" selects the school-bus URL; initView only calls this for "xc"
		// and "bus".
		if(icon.equals("bus")){
			url = StringUrl.mine_dz_bus_wddd;
        }
		else{
			url = StringUrl.mine_dz_xc_wddd;
		}
		// The parameters are sent as a query string on a GET to the chosen URL.
		fh.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> json = AnalyJson.getJsonList(t.toString(), "mydz");
				if(!json.isEmpty()){
					for(int i=0;i<json.size();i++){
						try {
							if(icon.equals("bus")){
								String type = "";
								// Only the exact text 我的发起 ("initiated by me") gives type "1";
								// every other r_type, including an empty one, gives "2".
								if(json.get(i).get("r_type").toString().equals("我的发起")){
									type = "1";
								}
								else{
									type = "2";
								}
								
								String dateTime = "";
								// Bus rows trim every field, while school-bus rows below trim only
								// cityID.
								String start = json.get(i).get("qdzmc").toString().trim();
								String end = json.get(i).get("zdzmc").toString().trim();
								String time = json.get(i).get("deptime").toString().trim();
								String price = json.get(i).get("price").toString().trim();
								String lineid = json.get(i).get("lineid").toString().trim();
								String linestate = json.get(i).get("linestate").toString().trim();
								String cityID = json.get(i).getString("cityID").trim();
								// dateTime is always empty; the departure time goes in the second
								// argument.
								CustomizedModel c = new CustomizedModel(dateTime, time, type, start, end, price);
								c.setLineid(lineid);
								c.setLinestate(linestate);
								// The dz_style tag marks rows as bus ("dzgj") or school bus
								// ("dzxc") for CustomizedAdapter.
								c.setDz_style("dzgj");
								c.setCityID(cityID);
								lists.add(c);
							}
							else{
								String type = "";
								if(json.get(i).get("r_type").toString().equals("我的发起")){
									type = "1";
								}
								else{
									type = "2";
								}
								
								String dateTime = "";
								String start = json.get(i).get("qdzmc").toString();
								// School-bus rows take the destination from school_name and the
								// price from perprice, and also carry school_id.
								String end = json.get(i).get("school_name").toString();
								String time = json.get(i).get("deptime").toString();
								String price = json.get(i).get("perprice").toString();
								String lineid = json.get(i).get("lineid").toString();
								String linestate = json.get(i).get("linestate").toString();
								String school_id = json.get(i).getString("school_id");
								String cityID = json.get(i).getString("cityID").trim();
								CustomizedModel c = new CustomizedModel(dateTime, time, type, start, end, price);
								c.setLineid(lineid);
								c.setLinestate(linestate);
								c.setSchool_id(school_id);
								c.setDz_style("dzxc");
								c.setCityID(cityID);
								lists.add(c);
							}
							
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Built only when "mydz" has entries; an empty array shows a toast instead,
					// and the list view gets no adapter.
					adapter = new CustomizedAdapter(MineWddzActivity.this,lists);
					listview.setAdapter(adapter);
				}
				else{
					ToastUtil.show(MineWddzActivity.this, "暂无您的定制信息");
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
