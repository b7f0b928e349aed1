/*
 * Hosts the app's main screen: a tab host with three embedded activities, a location label, a
 * scrolling news line and an ad carousel. At start it asks for permissions, starts a one-shot AMap
 * location fix, checks for an app update, tries a token login and builds the tabs. Network results
 * arrive in FinalHttp callbacks. The callbacks fill the shared fields (newsList, pagerlist, the
 * version fields) and then post message 1, 2 or 3 to mHandler, which turns those fields into UI. A
 * resolved or chosen city is stored under "city" in Myshared, shown in the label and the ticket
 * tab's start-city view, and used to fetch news and ads.
 */
package com.example.newjowinway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.example.adapter.ImageAdapter;
import com.example.imageview.CircleFlowIndicator;
import com.example.imageview.ViewFlow;
import com.example.model.NewsModel;
import com.example.model.VenueDetailPagerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.utils.UtilsLog;
import com.example.widgets.AlertDialog;
import com.example.widgets.ScrollFocusTextView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TabActivity, so each tab's content is a child activity run by getLocalActivityManager(). Tab
 * changes come from radio buttons rather than the tab widget, and the location label and news line
 * send their clicks here too.
 */
public class MainActivity extends TabActivity implements
		OnClickListener, OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private Context context;
	/**
	 * getNotice appends to this list. Message 2 builds the marquee text from it, and onRestart
	 * clears it before fetching again.
	 */
	private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
	private ImageAdapter pageradapter;
	private ViewFlow viewPager;
	private TextView main_location;
	private ScrollFocusTextView marqueeTextView;
	private LinearLayout ll_exits;
	private ImageView main_fenxiang;
	/**
	 * Read once in init from Myshared, falling back to a fixed default when no token is stored.
	 * autoLogin sends it.
	 */
	private String token;
	/**
	 * 版本号
	 */
	private String version;
	private String url;
	private String update_content;
	private String loginexpdate;
	private String updatetype;
	private String size;
	private String version_id;
	/**
	 * 本地版本号
	 */
	private static int localVersion;
	private String servertime;
	/**
	 * setImage appends ad entries here. Message 1 binds the list to the carousel, and onRestart
	 * clears it so entries are not added twice.
	 */
	private ArrayList<VenueDetailPagerModel> pagerlist = new ArrayList<VenueDetailPagerModel>();
	Myshared myshared;
	/**
	 * Assigned at the end of onCreate, after the calls that start network requests. Their
	 * callbacks post to it: 1 for ads, 2 for news, 3 for the update check.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置为没有标题的activity
		setContentView(R.layout.activity_main);
		// init must run first because it sets context, myshared, version and the views that the
		// later calls use. initTab comes after the location request, so the tab views exist by the
		// time the location callback reads them.
		init();
		initLocation(context);
		setListener();
		checkUpdate();
		autoLogin();
		initTab();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Side buffer is set to the ad count, and auto-flow restarts at item 0 every
					// 4500 ms. An empty list detaches the adapter so old ads disappear.
					if (!pagerlist.isEmpty()) {
						pageradapter = new ImageAdapter(MainActivity.this,
								pagerlist);
						viewPager.setAdapter(pageradapter);
						viewPager.setmSideBuffer(pagerlist.size());
						CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.venue_detail_viewflowindic);
						viewPager.setFlowIndicator(indic);
						viewPager.setTimeSpan(4500);
						viewPager.setSelection(0);
						viewPager.startAutoFlowTimer(); // 启动自动播放
					} else
						viewPager.setAdapter(null);
					break;
				case 2:
					if (newsList.isEmpty()) {
						marqueeTextView.setText("");
					} else {
						// Each title becomes "*" + title + three spaces. For example, titles A and
						// B give "*A   *B   ". The click listener is set only when there is text.
						StringBuffer newsText = new StringBuffer();
						for (int i = 0; i < newsList.size(); i++) {
							if (i == newsList.size()) { // 分割符
								newsText.append(newsList.get(i).getNewtitle());
							} else {
								newsText.append("*" + newsList.get(i).getNewtitle()
										+ "   ");
							}
						}
						marqueeTextView.setText(newsText.toString());
						marqueeTextView.setOnClickListener(MainActivity.this);
					}
					break;
				case 3:
					try {
						// Upgrade runs only when the server's version_id differs from the
						// installed version code. Update type "N" asks first through a dialog, and
						// any other type starts the download at once. If the response had no rows,
						// version_id stays null, parseInt throws, and the catch leaves the UI
						// unchanged.
						if (Integer.parseInt(version_id) != localVersion) {
							if ("N".equals(updatetype)) {
								createDialog();
							} else {
								startUpgrade();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 方法说明：初始化
	 * 
	 */
	private void init() {
		// The application context is used for Myshared, version lookups and the location client,
		// so they do not hold this activity.
		context = getApplicationContext();
		myshared = new Myshared(context);
		version = StringUtil.getCurentVersion(context);
		localVersion = StringUtil.getCurentVersionCode(context);
		marqueeTextView = (ScrollFocusTextView) findViewById(R.id.main_activity_news);
		main_location = (TextView) findViewById(R.id.main_location);
		main_location.setOnClickListener(this);
		main_fenxiang = (ImageView) findViewById(R.id.main_fenxiang);
		main_fenxiang.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		viewPager = (ViewFlow) findViewById(R.id.venue_detail_viewflow);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		ll_exits = (LinearLayout) findViewById(R.id.main_exits);
		token = myshared.getString("token", "1kong");
		RxPermissions rxPermissions = new RxPermissions(this);
		// Each permission result is delivered one by one, but the consumer takes no action on any
		// outcome. Later code does not wait for these results.
		rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
						} else if (permission.shouldShowRequestPermissionRationale) {
							// Denied permission without ask never again
						} else {
							// Denied permission with ask never again
						}
					}
				});

	}

	private void initTab() {
		tabHost = getTabHost();
		// The tags "ticket", "dz" and "mine" must match the tags used in onCheckedChanged, or the
		// radio buttons will not switch tabs.
		Intent intent = new Intent().setClass(context, TicketActivity.class);
		TabSpec spec = tabHost.newTabSpec("ticket").setIndicator("汽车票")
				.setContent(intent);
		tabHost.addTab(spec);
		// 用车模块
		intent = new Intent().setClass(this, YueZCActivity.class);
		spec = tabHost.newTabSpec("dz").setIndicator("用车")
				.setContent(intent);
		tabHost.addTab(spec);
		// 我模块
		intent = new Intent().setClass(this, MineActivity.class);
		spec = tabHost.newTabSpec("mine").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(0);// 初始化第一个tab
	}

	/**
	 * 方法说明：初始设置
	 * 
	 */
	private void setListener() {
		// Shows the default city until the location callback or the city chooser replaces it.
		main_location.setText("青岛");
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 方法说明：自动登陆
	 */
	private void autoLogin() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "123");
		params.put("token", token);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.UserLoginToken + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						ToastUtil.show(getApplicationContext(), "网络连接异常");
					}

					@Override
					public void onSuccess(Object t) {
						// Only Code "0000" is processed. Within that, a Table value of "0" means
						// the stored token is still valid. The first userinfo row's profile fields
						// are saved, then the login state is set to "1".
						String code = AnalyJson.getStringResult(
								t.toString(), "Code");
						int loginCount = myshared.getInt("loginCount", 0);
						if (code.equals("0000")) {
							if (AnalyJson.getStringResult(t.toString(), "Table")
									.equals("0")) {
								List<JSONObject> list = AnalyJson.getJsonList(
										t.toString(), "userinfo");
								if (!list.isEmpty()) {

									try {
										myshared.saveData("truename",
												list.get(0).getString("truename"));
										myshared.saveData("sex",
												list.get(0).getString("sex"));
										myshared.saveData("email", list
												.get(0).getString("email"));
										myshared.saveData("IDcard", list
												.get(0).getString("IDcard"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								myshared.saveData(Myshared.ISLOGINSTATE, "1");
							} else {
								// loginCount is 0 on the first successful reply. That means the
								// "expired, please log in" dialog and the clearing of token and
								// userid happen only on later launches. For example, the first run
								// saves loginCount 1 without a prompt, and the second run with an
								// invalid token shows the dialog.
								if (loginCount != 0) {
									myshared.saveData(Myshared.ISLOGINSTATE,
											"0");
									myshared.removeData("token");
									myshared.removeData("userid");
									new AlertDialog(MainActivity.this)
											.builder()
											.setTitle("您的用户名已失效，请重新登陆")
											.setPositiveButton(
													"确定",
													new OnClickListener() {
														@Override
														public void onClick(
																View arg0) {
															Intent intent = new Intent(
																	MainActivity.this,
																	LoginActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("取消",
													new OnClickListener() {
														@Override
														public void onClick(
																View arg0) {

														}
													}).show();
								}
							}
							// The counter goes up on every "0000" reply, whether or not the token
							// was valid. Other codes leave it unchanged.
							loginCount++;
							myshared.saveData("loginCount", loginCount);
						}
					}
				});
	}

	/**
	 * 方法说明：检查更新
	 * 
	 */
	@SuppressLint("ShowToast")
	private void checkUpdate() {
		// With no connection the check is skipped and only a toast is shown, so message 3 is never
		// posted.
		if (!Helper.checkConnection(this.getApplicationContext())) {
			ToastUtil.show(context, "网络连接失败!");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("h_type", "1");
		// The installed version code is sent so the server can compare. The reply is compared
		// again in message 3.
		params.put("version_id", localVersion + "");
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.APPVersion + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (("").equals(t.toString()) || t == null) {
						} else {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (!lists.isEmpty()) {
								JSONObject json = lists.get(0);
								try {
									url = json.getString("downloadurl");
									update_content = json
											.getString("update_content");
									loginexpdate = json.getString("loginexpdate");
									updatetype = json.getString("updatetype");
									servertime = json.getString("servertime");
									size = json.getString("size");
									version_id = json.getString("version_id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Sent even when Table is empty. In that case message 3 ends in the
							// caught parse failure described above.
							mHandler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);

					}
				});
	}

	/**
	 * 方法说明：弹出更新框
	 * 
	 */
	private void createDialog() {
		// The message body is the server's update_content saved by checkUpdate. Cancel just closes
		// the dialog.
		new AlertDialog(this).builder().setTitle("版本升级？").setMsg(update_content)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						startUpgrade();
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 方法说明：开始更新
	 * 
	 */
	protected void startUpgrade() {
		// The activity is stored in a static field of UtilsLog before UpdateService starts. The
		// download URL comes from the last checkUpdate reply.
		UtilsLog.spact = this;
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("app_name", "畅行通");
		updateIntent.putExtra("url", url);
		startService(updateIntent);
	}

	/**
	 * The client is a local variable and is never stopped here. With once-location set, the
	 * listener is expected to fire a single time with the result or an error.
	 */
	private void initLocation(Context context) {
		// 初始化定位
		AMapLocationClient locationClient = new AMapLocationClient(
				getApplicationContext());
		// 初始化定位参数
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// 设置是否优先返回GPS定位结果
		mOption.setGpsFirst(false);
		// 设置定位请求超时时间
		mOption.setHttpTimeOut(30000);
		// 设置定位间隔,单位毫秒
		mOption.setInterval(2000);
		// 设置是否返回地址信息
		mOption.setNeedAddress(true);
		// 设置是否只定位一次
		mOption.setOnceLocation(true);
		// Timeout 30000 ms and interval 2000 ms. Address info is requested because the listener
		// reads the district.
		mOption.setOnceLocationLatest(false);
		// 设置定位协议
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		// 设置是否使用设备传感器
		mOption.setSensorEnable(false);
		// 设置是否开启wifi扫描
		mOption.setWifiScan(true);
		// 设置定位参数
		locationClient.setLocationOption(mOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * Turns a fix into a city name. A district ending in "区" is cut to its first two characters,
	 * so "崂山区" becomes "崂山". If that matches one of the five listed districts, the default city is
	 * used instead. Any error code also falls back to the default city.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			String location;
			if (loc.getErrorCode() == 0) {
				location = loc.getDistrict();
				if (location.contains("区")) {
					location = location.substring(0, 2);
				}
				String[] locName = new String[] { "市南", "市北", "崂山", "李沧",
						"城阳" };
				List<String> list = Arrays.asList(locName);
				if (list.contains(location)) {
					location = "青岛";
				}
			} else {
				location = "青岛";
			}
			main_location.setText(location);
			// Reads the start-city view from whichever tab activity is current. Because this is
			// the first and only fix, that is normally the ticket tab set by initTab.
			TextView t = (TextView) getLocalActivityManager()
					.getCurrentActivity().findViewById(R.id.main_startCity);
			t.setText(location);
			myshared.saveData("city", location);
			// The resolved city is saved first, then used to request both news and carousel ads.
			getNotice(location);
			setImage(location);
		}
	};

	private void getNotice(String city) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.News + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// Rows are appended without clearing. The list only starts empty here
						// because onRestart clears it before calling again. A row missing a key
						// still adds an entity with the fields parsed before the failure.
						List<JSONObject> lists = AnalyJson.getJsonList(
								t.toString(), "Table");
						if (lists.isEmpty()) {
							newsList.clear();
						} else {
							for (int i = 0; i < lists.size(); i++) {
								JSONObject json = lists.get(i);
								NewsModel entity = new NewsModel();
								try {
									entity.setNewtitle(json
											.getString("newtitle"));
									entity.setNewscontent(json
											.getString("newscontent"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								newsList.add(entity);
							}
						}
						// Posted for both empty and non-empty results, so message 2 also clears
						// the marquee when there is no news.
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 方法说明：获取轮播图数据
	 * 
	 */
	private void setImage(String city) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Advertisement + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (("").equals(t.toString()) || t == null) {
						} else {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							// Unlike the news parser, a row with a missing key is skipped
							// entirely, because add runs inside the try after all four reads.
							if (lists.isEmpty()) {
								pagerlist.clear();
							} else {
								for (int i = 0; i < lists.size(); i++) {
									VenueDetailPagerModel pager = new VenueDetailPagerModel();

									try {
										String adpic = lists.get(i).getString(
												"adpic");
										String adjumpurl = lists.get(i)
												.getString("adjumpurl");
										String createTime = lists.get(i)
												.getString("CreateTime");
										String adcomments = lists.get(i)
												.getString("adcomments");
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
							// Posted only for a non-empty response body. An empty body leaves the
							// carousel as it was.
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the news line and the location label register this listener. Other ids fall through
		// with the intent unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_activity_news:
			intent.setClass(this, GongGaoActivity.class);
			startActivity(intent);
			break;
		case R.id.main_location:
			// Request code 2 ties this to the case 2 branch of onActivityResult. The current label
			// text is passed so the chooser can show it.
			intent.putExtra("city", main_location.getText().toString());
			intent.putExtra("type", "1");
			intent.setClass(this, CityChooseActivity.class);
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The three button ids map to the tab tags from initTab. The main_exits bar is hidden only
		// on the "mine" tab.
		switch (checkedId) {
		case R.id.main_tab_botton0:
			ll_exits.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("ticket");
			break;
		case R.id.main_tab_button1:
			ll_exits.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("dz");
			break;
		case R.id.main_tab_button3:
			ll_exits.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("mine");
			break;
		default:
			break;
		}
	}

	/**
	 * 方法说明：重写的用于回调的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded first to the current child tab when it implements
		// OnTabActivityResultListener. Results started from a child activity are delivered to this
		// parent activity.
		Activity subActivity = this.getLocalActivityManager()
				.getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			String city;
			try {
				// Any failure falls back to the default city, such as a null data intent when the
				// chooser is cancelled. The fallback updates the label, the stored value and
				// TicketActivity.instance's start-city view just as the success path does.
				city = data.getStringExtra("city");
				main_location.setText(city);
				myshared.saveData("city", city);
				TextView t = (TextView) TicketActivity.instance
						.findViewById(R.id.main_startCity);
				t.setText(city);
			} catch (Exception e) {
				city = "青岛";
				main_location.setText(city);
				myshared.saveData("city", city);
				TextView t = (TextView) TicketActivity.instance
						.findViewById(R.id.main_startCity);
				t.setText(city);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 方法说明：重写方法
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another activity reloads the stored city. News and ads are fetched again
		// after clearing both lists, because both parsers append.
		main_location.setText(myshared.getString("city", "青岛"));
		pagerlist.clear();
		newsList.clear();
		getNotice(myshared.getString("city", "青岛"));
		setImage(myshared.getString("city", "青岛"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired on each visible activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法说明：重写的用户处理在主界面按返回键时弹出对话框询问是否退出应用
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// On the back key, ACTION_DOWN opens a confirm dialog and consumes the event. Confirming
		// finishes the activity and ends the process with System.exit(0). ACTION_UP and all other
		// keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				new AlertDialog(MainActivity.this).builder()
						.setTitle("确定退出吗？").setMsg("提示")
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish();
								System.exit(0);
							}
						}).setNegativeButton("取消", new OnClickListener() {

							@Override
							public void onClick(View arg0) {
							}
						}).show();
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
