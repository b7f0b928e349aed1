/*
 * Lets the user choose a start and an end point and then search custom bus lines, while also
 * loading advertisement entries for the city. init sets the mode from the "type" extra: mode
 * "dzgj" picks both ends on GetMapActivity, and mode "dzxc" picks the end from GetSchoolActivity.
 * onActivityResult stores the chosen names and coordinates in fields, and the query click sends
 * them with the mode and city to DzResultActivity. setImage fills pagerlist from the advertisement
 * reply and signals mHandler, which builds the ImageAdapter.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapter.ImageAdapter;
import com.example.model.SchoolModel;
import com.example.model.VenueDetailPagerModel;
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

public class DzActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.head_back)
	private TextView back;

	/**
	 * 清除起点按钮
	 */
	@ViewInject(id = R.id.main_dz_start_delet)
	private ImageView main_dz_start_delet;
	/**
	 * 清除终点按钮
	 */
	@ViewInject(id = R.id.main_dz_end_delet)
	private ImageView main_dz_end_delet;
	/**
	 * 查询按钮
	 */
	@ViewInject(id = R.id.main_dzfw_checkLine,click="btnClick")
	Button main_dz_query;
	/**
	 * 跳转上下车地点页面按钮
	 */
	@ViewInject(id = R.id.dz_start)
	private TextView dz_start;
	@ViewInject(id = R.id.dz_end)
	private TextView dz_end;

	
	
	

	private ImageAdapter pageradapter;


	/**
	 * Filled only by setImage's callback and read by mHandler when message 1 arrives.
	 */
	private ArrayList<VenueDetailPagerModel> pagerlist = new ArrayList<VenueDetailPagerModel>();

		private Handler mHandler;
		
		/**
		 * Replaced in init by the "city" extra, which is then sent with the ad request, the school
		 * picker and the search.
		 */
		private String city="青岛";
		
		/**
		 * Either "dzgj" or "dzxc"; it decides which screen picks the end point and is passed on as
		 * dzType.
		 */
		private String dz="dzgj";
		
		private String dz_name_start="";
		private String dz_address_start="";
		
		private String dz_name_end="";
		private String dz_address_end="";
		///纬度
		private String lat_s="";
		///经度
		private String lng_s="";
		///纬度
		private String lat_e="";
		///经度
		private String lng_e="";
		Myshared share = new Myshared(this);

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
			super.setContentView(R.layout.main_body_dz);

			init();
			setlistener();
			setImage();

			// On message 1 an adapter is built only when pagerlist holds at least one entry; an
			// empty list leaves pageradapter unset.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if (!pagerlist.isEmpty()) {
							pageradapter = new ImageAdapter(DzActivity.this, pagerlist);
						}
					}

				}
			};

		}

		private void init() {
			city=super.getIntent().getStringExtra("city");
			// A missing extra defaults to 1, and any value other than 1 selects "dzxc".
			int type=super.getIntent().getIntExtra("type", 1);
			if(type==1){
				dz="dzgj";
			}else{
				dz="dzxc";
			}
			dz_start.setOnClickListener(this);
			dz_end.setOnClickListener(this);
			main_dz_query.setOnClickListener(this);
			main_dz_end_delet.setOnClickListener(this);
			main_dz_start_delet.setOnClickListener(this);
			back.setOnClickListener(this);
		}

		/**
		 * 幻灯片放置图片
		 */
		private void setImage() {
			String version=StringUtil.getCurentVersion(DzActivity.this);
			AjaxParams params = new AjaxParams();
			 params.put("meraccount", "123");//商户号
			 params.put("method", "123");//加密类型
			 params.put("v", version);//当前版本号
			 params.put("refid", "123");//校验码
			 params.put("secretkey", "123");
			 params.put("cityID", city);
			FinalHttp fh = new FinalHttp();
			
			fh.get(StringUrl.Advertisement+"?"+params.toString(), new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					if (t != null && !"".equals(t.toString())) {

						List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
						// An empty "Table" clears the list, so mHandler then skips building an
						// adapter.
						if (lists.isEmpty()) {
							pagerlist.clear();
						} else {

							// Rows are appended without clearing the list first, and a row that
							// lacks any of the four fields is skipped because add comes after all
							// the reads.
							for (int i = 0; i < lists.size(); i++) {
								VenueDetailPagerModel pager = new VenueDetailPagerModel();
								try {
									String adpic = lists.get(i).getString("adpic");
									String adjumpurl = lists.get(i).getString("adjumpurl");
									String createTime = lists.get(i).getString("CreateTime");
									String adcomments=lists.get(i).getString("adcomments");
									pager.setTime(createTime);
									pager.setTitle(adcomments);
									pager.setUrl(adjumpurl);
									pager.setPic(adpic);
									pagerlist.add(pager);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						 // Sent only when the reply text is non-empty, so a null or empty reply
						 // never reaches mHandler.
						 mHandler.sendEmptyMessage(1);
					}
				}
				
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}

		private void setlistener() {
			
			main_dz_query.setOnClickListener(this);

		}

		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			switch (arg0.getId()) {
			case R.id.head_back:
				this.finish();
				break;
			case R.id.main_dz_start_delet://取消选择起点
				dz_start.setText("");
				dz_name_start="";
				break;
				case R.id.main_dz_end_delet://取消选择终点
					dz_end.setText("");
					dz_name_end="";
					break;
			case R.id.main_dzfw_checkLine://查询
				/**
				 * 判断起点、终点是否只选了一个
				 */
				if ("".equals(dz_start.getText().toString()) && !"".equals(dz_end.getText().toString())) {
					ToastUtil.show(this, "请选择起点");
				} else if(!"".equals(dz_start.getText().toString()) && "".equals(dz_end.getText().toString())){
					ToastUtil.show(this, "请选择终点");
				}else{
					intent.setClass(this, DzResultActivity.class);
					intent.putExtra("dzType", dz);
					intent.putExtra("start_name", dz_name_start);
					intent.putExtra("start_lat", lat_s);
					intent.putExtra("start_lng", lng_s);
					
					intent.putExtra("end_name", dz_name_end);
					intent.putExtra("end_lat", lat_e);
					intent.putExtra("end_lng", lng_e);
					intent.putExtra("city", city);
					startActivity(intent);		
				}
				break;
		case R.id.dz_start://选择起点
			intent.setClass(this,GetMapActivity.class);
			// Request code 1 marks the start point in onActivityResult, 2 marks a map-picked end
			// point, and 3 marks a school-picked end point.
			DzActivity.this.startActivityForResult(intent, 1);
			break;
		case R.id.dz_end://跳转
			/**
			 * 判断是否为校巴   是则跳转到学校列表页面
			 */
			if(dz.equals("dzgj")){
				intent.setClass(this,GetMapActivity.class);
				DzActivity.this.startActivityForResult(intent, 2);
			}else if(dz.equals("dzxc")){
				intent.setClass(this,GetSchoolActivity.class);
				intent.putExtra("city", city);
				DzActivity.this.startActivityForResult(intent, 3);
			}
			
			
			break;
		default:
			break;
		}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Map results are accepted only with result code 3; any other result code leaves the
			// current selection as it was.
			if(requestCode == 1&&resultCode==3){
				dz_name_start=data.getStringExtra("name");
				dz_address_start=data.getStringExtra("address");
				// Prepending "" turns a missing extra into the text "null" rather than a null
				// reference.
				lat_s=""+data.getStringExtra("lat");
				lng_s=""+data.getStringExtra("lng");
				
				dz_start.setText(dz_name_start);
				
			}else if(requestCode == 2&&resultCode==3){
				dz_name_end=data.getStringExtra("name");
				dz_address_end=data.getStringExtra("address");
				lat_e=""+data.getStringExtra("lat");
				lng_e=""+data.getStringExtra("lng");
				dz_end.setText(dz_name_end);
			}else if(requestCode == 3){
				int icon=data.getIntExtra("icon", 0);
				if(icon==2){
					SchoolModel s = (SchoolModel) data.getSerializableExtra("school");
					dz_end.setText(s.getSchool_name());
					dz_name_end=s.getSchool_name();
					// The school's latitude and longitude replace any end coordinates chosen
					// earlier on the map.
					lat_e=s.getLatitude();
					lng_e=s.getLongitude();
				}
			}
		}

		@Override
		protected void onRestart() {
			super.onRestart();

		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		

	}
