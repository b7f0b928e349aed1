/*
 * Ticket search tab: the user picks departure and arrival cities and a date, then searches, which
 * opens TicketBookActivity and records the route among recent routes. Pickers are started through
 * getParent().startActivityForResult with request codes 10 (date), 20 (departure) and 30
 * (arrival), and onTabActivityResult handles their results. The two city views never exchange
 * text: switchOnclick only slides them past each other and flips TAG_firstLayoutTop, and each read
 * or write of a city checks that flag to know which view holds the departure. Recent routes are
 * kept in ACache under commonline, newest first, at most three.
 */
package com.example.newjowinway;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.CommonLineAdapter;
import com.example.model.CommonLineModel;
import com.example.org.cache.ACache;
import com.example.utils.Myshared;
import com.example.utils.ToastUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends FinalActivity implements
		OnClickListener, OnTabActivityResultListener {

	@ViewInject(id = R.id.main_startCity)
	private TextView main_startCity;
	@ViewInject(id = R.id.main_endCity)
	private TextView main_endCity;
	@ViewInject(id = R.id.ticket_ccrq)
	private TextView ticket_ccrq;
	@ViewInject(id = R.id.ticket_ccrq_layout)
	private RelativeLayout ticket_ccrq_layout;
	@ViewInject(id = R.id.main_ticket_checkLine)
	private TextView main_ticket_checkLine;
	@ViewInject(id = R.id.imageView4)
	private ImageView imageView4;
	@ViewInject(id = R.id.line_listview)
	private ListView line_listview;

	private CommonLineAdapter commonlineAdapter;
	private JSONArray jsonarray;

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static TicketActivity instance = null;
	/**
	 * commonLineList holds routes in cache order, newest first, and backs the list view; saveList
	 * holds the same routes oldest first, so insertLine can append the newest at the end.
	 */
	private ArrayList<CommonLineModel> commonLineList = new ArrayList<CommonLineModel>();
	private ArrayList<CommonLineModel> saveList = new ArrayList<CommonLineModel>();
	Myshared share = new Myshared(this);
	// 布局上下切换参数
	private boolean TAG_firstLayoutTop;

	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main_body_ticket);

		instance = this;
		mCache = ACache.get(TicketActivity.this);
		initPager();
	}

	private void initPager() {
		ticket_ccrq.setText(getCurrentDate());
		ticket_ccrq_layout.setOnClickListener(this);
		main_ticket_checkLine.setOnClickListener(this);
		main_startCity.setOnClickListener(this);
		main_endCity.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		TAG_firstLayoutTop = true;
		setCommonLine();
	}

	// 缓存常用线路（最多保存最近三条）
	public void insertLine(CommonLineModel entity) throws JSONException {
		// A route already in saveList, judged by CommonLineModel.equals, changes nothing.
		// Otherwise it is appended and the last three entries are written newest first: saveList
		// A,B,C,D yields D,C,B, and with one or two entries all of them are written. The displayed
		// list is not refreshed here; only setCommonLine rebuilds it.
		if (!saveList.contains(entity)) {
			saveList.add(entity);
			jsonarray = new JSONArray();
			if (saveList.size() < 3 && saveList.size() > 0) {
				for (int i = saveList.size() - 1; i > -1; i--) {
					jsonarray.put(new JSONObject(new Gson()
							.toJson(saveList.get(i))));
				}
			} else if (saveList.size() == 0) {
				return;
			} else {
				for (int i = saveList.size() - 1; i > saveList.size() - 4; i--) {
					jsonarray.put(new JSONObject(new Gson()
							.toJson(saveList.get(i))));
				}
			}
			mCache.put("commonline", jsonarray);
		}
	}

	/**
	 * 设置常用路线
	 */
	private void setCommonLine() {

		// With no cache entry nothing is cleared or bound, so the list view gets no adapter.
		JSONArray ja = mCache.getAsJSONArray("commonline");
		ArrayList<CommonLineModel> LineList = new ArrayList<CommonLineModel>();
		if (ja != null) {
			commonLineList.clear();
			saveList.clear();
			for (int i = 0; i < ja.length(); i++) {
				CommonLineModel entity = new CommonLineModel();
				try {
					// An entry that fails to parse is skipped and only its stack trace is printed.
					JSONObject o = (JSONObject) ja.get(i);
					entity.setStart(o.getString("start"));
					entity.setEnd(o.getString("end"));
					commonLineList.add(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reversing gives saveList oldest-first order, to match the way insertLine appends.
			for (int i = commonLineList.size() - 1; i > -1; i--) {
				saveList.add(commonLineList.get(i));
			}
			commonlineAdapter = new CommonLineAdapter(this, commonLineList);
			line_listview.setAdapter(commonlineAdapter);
			line_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CommonLineModel m = commonLineList.get(position);
							main_startCity.setText(m.getStart());
							main_endCity.setText(m.getEnd());
						}
					});

		}
	}

	/*
	 * 动画交换出发城市与到达城市的位置
	 */
	public void switchOnclick() {
		// From the original layout, the start view slides right by the end view's x and the end
		// view slides left by the same amount; with endX 300 they animate 0 to 300 and 0 to -300.
		// From the swapped state both return to translation 0 from offsets built from startX and
		// half of each view's width. Only translationX changes, and the flag flips at once, before
		// the one-second animation ends.
		float startX = main_startCity.getX();
		float endX = main_endCity.getX();
		float[] startValues = null;
		float[] endValues = null;
		if (TAG_firstLayoutTop) {
			startValues = new float[] { 0, endX };
			endValues = new float[] { 0, -endX };
			TAG_firstLayoutTop = false;
		} else {
			startValues = new float[] { startX - main_startCity.getWidth() / 2,
					0 };
			endValues = new float[] { -startX + main_endCity.getWidth() / 2, 0 };
			TAG_firstLayoutTop = true;
		}
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(main_startCity,
				"translationX", startValues);
		animator1.setDuration(1000);
		animator1.start();

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(main_endCity,
				"translationX", endValues);

		animator2.setDuration(1000);
		animator2.start();

	}

	/**
	 * 获取当前日期
	 */
	private String getCurrentDate() {
		// Pattern yyyy-MM-dd in the default locale and time zone; the date label starts with
		// today.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all branches, and each branch sets its own target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_ticket_checkLine:
			intent.setClass(this, TicketBookActivity.class);
			String startName = "";
			String endName = "";
			// In the swapped state main_endCity holds the departure, so the names are read
			// crosswise.
			if (TAG_firstLayoutTop) {
				startName = main_startCity.getText().toString();
				endName = main_endCity.getText().toString();
			} else {
				startName = main_endCity.getText().toString();
				endName = main_startCity.getText().toString();
			}
			// Both names must be non-empty. The route is saved before TicketBookActivity starts,
			// and a JSON failure while saving only prints a trace.
			if (!startName.equals("") && !endName.equals("")) {
				try {
					insertLine(new CommonLineModel(startName, endName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ccrq = ticket_ccrq.getText().toString();
				intent.putExtra("startName", startName);
				intent.putExtra("endName", endName);
				intent.putExtra("ccrq", ccrq);
				startActivity(intent);

			} else {
				ToastUtil.show(this, "请完善查询信息");
			}
			break;
		case R.id.ticket_ccrq_layout:
			intent.setClass(this, CalendarActivity.class);
			String city = "";
			// The calendar receives the departure city, chosen through the flag.
			if (TAG_firstLayoutTop) {
				city = main_startCity.getText().toString();
			} else {
				city = main_endCity.getText().toString();
			}
			intent.putExtra("cityId", city);
			intent.putExtra("icon", "ticket");
			// Started from the parent activity with request code 10, which the first branch of
			// onTabActivityResult matches.
			getParent().startActivityForResult(intent, 10);
			break;
		case R.id.main_startCity:
			// The view that currently shows the departure opens the chooser as type 1 with code
			// 20, seeded with the saved city (default 青岛 here, empty in the swapped branch). The
			// other view opens type 2 with code 30, seeded with the current departure text.
			if (TAG_firstLayoutTop) {
				intent.putExtra("city", share.getString("city", "青岛"));
				intent.putExtra("type", "1");
				intent.setClass(TicketActivity.this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 20);
			} else {
				intent.putExtra("type", "2");
				intent.putExtra("city", main_endCity.getText().toString());
				intent.setClass(TicketActivity.this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 30);
			}
			break;
		case R.id.main_endCity:
			if (TAG_firstLayoutTop) {
				intent.putExtra("type", "2");
				intent.putExtra("city", main_startCity.getText().toString());
				intent.setClass(TicketActivity.this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 30);
			} else {
				intent.putExtra("city", share.getString("city", ""));
				intent.putExtra("type", "1");
				intent.setClass(TicketActivity.this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 20);
			}
			break;
		case R.id.imageView4:
			if (!"".equals(main_startCity.getText())
					&& !"".equals(main_endCity.getText())) {
				switchOnclick();
			} else {
				ToastUtil.show(TicketActivity.this, "请选择出发和到达城市");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Date results need request 10 with result 20 and read cxrq. City results need result 1
		// and are written to the view that currently plays that role, according to the flag.
		if (requestCode == 10 && resultCode == 20) {// 出发日期选择
			ticket_ccrq.setText(data.getStringExtra("cxrq"));
		} else if (requestCode == 20 && resultCode == 1) { // 出发城市选择
			String city = data.getStringExtra("city");
			if (TAG_firstLayoutTop) {
				main_startCity.setText(city);

			} else {
				main_endCity.setText(city);
			}
		} else if (requestCode == 30 && resultCode == 1) { // 到达城市选择
			String city = data.getStringExtra("city");
			if (TAG_firstLayoutTop) {
				main_endCity.setText(city);

			} else {
				main_startCity.setText(city);
			}
		}
	}

}
