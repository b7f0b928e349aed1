/*
 * Lets the user pick travelling passengers ("ck"), a ticket collector ("qpr") or student records
 * ("xsxx"), depending on the "icon" extra of the starting Intent. onCreate reads that mode and its
 * extras, and initView picks the title, the visible list and the account key before starting one
 * HTTP GET. Its callback turns the JSON "Table" rows into PassengerModel lists whose positions
 * match the rows of the adapter built from them. The "add" and back handlers read the chosen rows
 * back by position and return them with setResult codes 20, 21 or 22. onRestart clears and reloads
 * the list after AddPassenger returns.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.adapter.QprAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePassenger extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.person_listView)
	private ListView person_listView;
	@ViewInject(id = R.id.qpr_listView)
	private ListView qpr_listView;
	@ViewInject(id = R.id.textView1)
	private TextView textView1;
	@ViewInject(id = R.id.add)
	private TextView add;
	@ViewInject(id = R.id.back)
	private TextView back;
	@ViewInject(id = R.id.addperson)
	private RelativeLayout addPerson;
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.choosepass_child_icon)
	private TextView choosepass_child_icon;

	@ViewInject(id = R.id.icon_nodate)
	private ImageView noDate_img;

	/**
	 * Passengers listed in "ck" mode. Item i is row i of person_listView and entry i of the
	 * adapter's mChecked flags, which getCk depends on.
	 */
	private List<PassengerModel> passengerList = new ArrayList<PassengerModel>();
	/**
	 * Adult passengers listed in "qpr" mode. Item i is row i of qpr_listView, as getQpr assumes.
	 */
	private List<PassengerModel> qprList = new ArrayList<PassengerModel>();
	/**
	 * Students listed in "xsxx" mode. It is filled only by initXsxxListView, so it stays empty in
	 * the other modes.
	 */
	private List<PassengerModel> xcList = new ArrayList<PassengerModel>();

	/**
	 * Scratch list of checked row positions. getCk clears it and rebuilds it on every call.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();

	private Intent intent;
	/**
	 * Must be "ck", "qpr" or "xsxx". Any other value leaves the title and lists as the layout
	 * defines them, and the "add" button then does nothing.
	 */
	private String icon = "";

	private ChoosePassAdapter adapter;
	private QprAdapter xcAdapter;
	/**
	 * Read only in "ck" mode, defaulting to 0. It is copied into every passenger model built by
	 * the two passenger loaders.
	 */
	private float price;
	private float childPrice;
	/**
	 * "1" lets child tickets (TicketType 2) be listed and bought, and "0" hides and rejects them.
	 * It is set only in "ck" mode.
	 */
	private String hasChildticket;// 是否有儿童票
	/**
	 * "1" lets free child tickets (TicketType 3) be listed and bought, and "0" hides and rejects
	 * them. The "" default is replaced in "ck" mode.
	 */
	private String mpetflag = "";// 是否有免票儿童
	private List<PassengerModel> childList = new ArrayList<PassengerModel>();// 儿童list
	private int childCount = 0;
	private QprAdapter qprAdapter;
	/**
	 * Holds the stored "token" in the "ck" and "qpr" modes and the "userid" in "xsxx" mode. It is
	 * sent as the "username" request parameter.
	 */
	private String username;

	private String school_id;
	private String city;

	/**
	 * The single loading dialog, created in a request's onStart. Success and failure both dismiss
	 * it and null it, so the null check keeps a later callback from dismissing it twice.
	 */
	private MyCustomProgressDialog progress;
	/**
	 * The current app version, sent with every request as the "v" parameter.
	 */
	private String version = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);

		intent = super.getIntent();
		icon = intent.getStringExtra("icon");
		version = StringUtil.getCurentVersion(this);
		// Only "xsxx" and "ck" need extra data. "qpr" works from icon and the stored token alone.
		if (icon.equals("xsxx")) {
			school_id = intent.getStringExtra("school_id");
		} else if (icon.equals("ck")) {
			price = intent.getFloatExtra("price", 0);
			// The child price arrives under the key "chilePrice". A missing float extra gives 0.
			childPrice = intent.getFloatExtra("chilePrice", 0);
			hasChildticket = intent.getStringExtra("hasChildticket");
			mpetflag = intent.getStringExtra("mpetflag"); // 免票儿童
		}

		initView(icon);

	}

	private Myshared myshared = null;

	/**
	 * Each mode sets its title, shows one of the two list views and chooses the stored key for
	 * username before loading. The three click listeners are set in every mode.
	 */
	private void initView(String icon) {
		myshared = new Myshared(this);
		if (icon.equals("ck")) {
			title.setText("选择旅客");
			username = myshared.getString("token", "");
			person_listView.setVisibility(View.VISIBLE);

			String sMsg = "";
			// Flag pairs: "0"/"0" blocks both child kinds, "1"/"0" blocks only free children, and
			// "0"/"1" only children. With "1"/"1" the label stays as the layout defines it.
			if (hasChildticket.equals("0") && mpetflag.equals("0")) {
				sMsg = "该车次暂不能购买儿童票,免票儿童票";
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			} else if (hasChildticket.equals("1") && mpetflag.equals("0")) {
				sMsg = "该车次暂不能购买免票儿童票";
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			} else if (hasChildticket.equals("0") && mpetflag.equals("1")) {
				sMsg = "该车次暂不能购买儿童票";
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			}

			initListView();
		} else if (icon.equals("qpr")) {
			title.setText("添加取票人");
			username = myshared.getString("token", "");
			qpr_listView.setVisibility(View.VISIBLE);
			initQprListView();
		} else if (icon.equals("xsxx")) {
			title.setText("选择学生信息");
			username = myshared.getString("userid", "");
			// The city arrives only with the "xsxx" Intent. It is sent as cityID and passed on to
			// the adapter and to AddPassenger.
			city = getIntent().getStringExtra("city");
			textView1.setText("添加学生信息");
			qpr_listView.setVisibility(View.VISIBLE);
			initXsxxListView();
		}

		back.setOnClickListener(this);
		add.setOnClickListener(this);
		addPerson.setOnClickListener(this);

	}

	/**
	 * Sends a GET with the parameters as its query string. A "Code" of "0000" with rows fills
	 * passengerList, an empty "Table" shows a hint toast, and any other code shows the server's
	 * "Msg". A network failure only closes the dialog.
	 */
	private void initListView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerType", "04");

		fh.get(StringUrl.Passengers + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if(null!=progress){
							progress.dismiss();
							progress=null;
						}
						String result = AnalyJson.getStringResult(
								t.toString(), "Code");
						if (result.equals("0000")) {
							List<JSONObject> list = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (!list.isEmpty()) {

								for (int i = 0; i < list.size(); i++) {
									String passengerId = "";
									String passengerName = "";
									String CredentialsNo = "";
									String passengerPhone = "";
									String isdefaultgetticket = "";
									String minorities = "";
									int type = 1;
									String attendID = "";
									String attendName = "";
									String attendCID = "";
									int blingIcon = 0;
									// A missing key or a non-numeric TicketType throws inside this
									// try, so that row alone is skipped.
									try {
										passengerId = list.get(i)
												.get("PassengerID").toString();
										passengerName = list.get(i)
												.get("PassengerName").toString();
										CredentialsNo = list.get(i)
												.get("CredentialsNo")
												.toString();
										passengerPhone = list.get(i)
												.get("PassengerPhone")
												.toString();
										isdefaultgetticket = list.get(i)
												.get("isdefaultgetticket")
												.toString();
										type = Integer.parseInt(list.get(i)
												.get("TicketType").toString());
										attendID = list.get(i).getString(
												"adultPassengerID");
										minorities = list.get(i).getString(
												"minorities");
										attendName = list.get(i).getString(
												"adultName");
										attendCID = list.get(i).getString(
												"adultCredentialsNo");

										PassengerModel pm = new PassengerModel(
												"", passengerName,
												CredentialsNo, passengerPhone,
												price, type, blingIcon,
												passengerId);
										pm.setAttendID(attendID);
										pm.setAttendName(attendName);
										pm.setAttendCID(attendCID);
										// TicketType 1 (adult) is always kept, 2 (child) only when
										// hasChildticket is "1", and 3 (free child) only when
										// mpetflag is "1". Example: rows typed 1, 2, 3 with flags
										// "1"/"0" keep the adult and the child, at positions 0 and
										// 1.
										if (type == 1) {
											pm.setBlingIcon(1);
											passengerList.add(pm);

										} else if (type == 3) {
											pm.setBlingIcon(0);
											if (mpetflag.equals("1"))
												passengerList.add(pm);
											else if (mpetflag.equals("0")) {
											}
										} else if (type == 2) {
											pm.setBlingIcon(1);
											if (hasChildticket.equals("1")) {
												passengerList.add(pm);
											} else if (hasChildticket
													.equals("0")) {
											}
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// The adapter is built once, after the loop, so the row order is
								// the server order minus the rows filtered out.
								adapter = new ChoosePassAdapter(
										ChoosePassenger.this, passengerList);
								adapter.setIndex(1);
								adapter.setDateFrom(1);
								person_listView.setAdapter(adapter);

							} else {
								ToastUtil.show(getApplicationContext(),
										"您还没有添加过乘客，可在添加常用人中添加");
							}
						} else {
							String str = AnalyJson.getStringResult(
									t.toString(), "Msg");
							ToastUtil.show(getApplicationContext(), str);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if(null!=progress){
							progress.dismiss();
							progress=null;
						}
					}

					@Override
					public void onStart() {
						progress = MyCustomProgressDialog.createDialog(ChoosePassenger.this);
						progress.show();
					}

				});

	}

	/**
	 * 乘客排序
	 */
	private List<PassengerModel> sortPassList(List<PassengerModel> list) {
		List<PassengerModel> sortList = new ArrayList<PassengerModel>();
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object arg0, Object arg1) {
				int one = ((PassengerModel) arg0).getType();
				int two = ((PassengerModel) arg1).getType();
				return one - two;
			}
		});
		return sortList;
	}

	/**
	 * Uses the same request as initListView, but also needs "returnvalue" to be "0". Only adult
	 * rows (TicketType 1) are kept as possible collectors. A non-"0000" code shows a generic
	 * network toast rather than the server message.
	 */
	private void initQprListView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerType", "04");

		fh.get(StringUrl.Passengers + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if(null!=progress){
							progress.dismiss();
							progress=null;
						}
						String result = AnalyJson.getStringResult(
								t.toString(), "Code");
						if (result.equals("0000")) {
							String strResult = AnalyJson.getStringResult(
									t.toString(), "returnvalue");
							if (strResult.equals("0")) {
								List<JSONObject> list = AnalyJson.getJsonList(
										t.toString(), "Table");
								if (!list.isEmpty()) {
									for (int i = 0; i < list.size(); i++) {
										String passengerId = "";
										String passengerName = "";
										String CredentialsNo = "";
										String passengerPhone = "";
										String isdefaultgetticket = "";
										String minorities = "";
										int type = 1;
										String attendID = "";
										String attendName = "";
										String attendCID = "";
										// Only JSONException is caught here, so a row with a
										// missing key is skipped.
										try {
											passengerId = list.get(i)
													.get("PassengerID")
													.toString();
											passengerName = list.get(i)
													.get("PassengerName")
													.toString();
											CredentialsNo = list.get(i)
													.get("CredentialsNo")
													.toString();
											passengerPhone = list.get(i)
													.get("PassengerPhone")
													.toString();
											isdefaultgetticket = list.get(i)
													.get("isdefaultgetticket")
													.toString();
											type = Integer
													.parseInt(list.get(i)
															.get("TicketType")
															.toString());
											attendID = list.get(i).getString(
													"adultPassengerID");
											minorities = list.get(i).getString(
													"minorities");
											attendName = list.get(i).getString(
													"adultName");
											attendCID = list.get(i).getString(
													"adultCredentialsNo");
											if (type == 1) {
												PassengerModel pm = new PassengerModel(
														"", passengerName,
														CredentialsNo,
														passengerPhone, price,
														type, 0, passengerId);
												pm.setAttendID(attendID);
												pm.setAttendName(attendName);
												pm.setAttendCID(attendCID);
												qprList.add(pm);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									qprAdapter = new QprAdapter(
											ChoosePassenger.this, qprList);
									qprAdapter.setIcon("ticket");
									qpr_listView.setAdapter(qprAdapter);
								} else {
									ToastUtil.show(getApplicationContext(),
											"您还没有添加过乘客，可在添加常用人中添加");
								}
							} else {
								// A returnvalue other than "0" is reported with the same hint as
								// an empty table.
								ToastUtil.show(getApplicationContext(),
										"您还没有添加过乘客，可在添加常用人中添加");
							}
						} else {
							ToastUtil.show(getApplicationContext(),
									"网络连接异常");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if(null!=progress){
							progress.dismiss();
							progress=null;
						}
					}

					@Override
					public void onStart() {
						progress = MyCustomProgressDialog.createDialog(ChoosePassenger.this);
						progress.show();
					}
				});
	}

	/**
	 * Fetches students for the user and city from a separate endpoint, using method GETPAYING. No
	 * "Code" is checked, and every row with all fields present and a numeric balance is kept. This
	 * request shows no loading dialog.
	 */
	private void initXsxxListView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETPAYING");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("cityID", city);

		fh.get(StringUrl.xc_get_studentdetail + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> list = AnalyJson.getJsonList(
								t.toString(), "Table");

						if (!list.isEmpty()) {
							for (int i = 0; i < list.size(); i++) {
								try {
									String s_id = list.get(i).get("s_id")
											.toString();// 学生ID
									String s_name = list.get(i).get("s_name")
											.toString();// 学生名字
									String s_sex = list.get(i).get("s_sex")
											.toString();
									String contactname1 = list.get(i)
											.get("contactname1").toString();// 联系人1
									String contacttel1 = list.get(i)
											.get("contacttel1").toString();// 联系人1的电话
									String contactname2 = list.get(i)
											.get("contactname2").toString();// 联系人2
									String contacttel2 = list.get(i)
											.get("contacttel2").toString();// 联系电话2
									String s_grade = list.get(i)
											.get("s_grade").toString();// 年级
									String s_class = list.get(i)
											.get("s_class").toString();// 班级
									float balance = Float.parseFloat(list.get(i)
											.get("balance").toString());// 余额

									// s_sex "1" becomes "男"; any other value becomes "女".
									if (s_sex.equals("1"))
										s_sex = "男";
									else {
										s_sex = "女";
									}
									// The constructor slots that hold the credentials number,
									// price and passenger ID for passengers hold the sex, the
									// balance and the first contact's name here. The student ID
									// goes in the first slot.
									PassengerModel p = new PassengerModel(
											s_id, s_name, s_sex, contacttel1,
											balance, 0, 0, contactname1);
									p.setContactname2(contactname2);
									p.setContacttel2(contacttel2);
									p.setS_class(s_class);
									p.setS_grade(s_grade);
									xcList.add(p);
								} catch (Exception e) {// 缺少字段或余额不是数字时跳过本条
									e.printStackTrace();
								}

							}
							xcAdapter = new QprAdapter(ChoosePassenger.this,
									xcList);
							xcAdapter.setCity(city);
							xcAdapter.setIcon("xc");
							qpr_listView.setAdapter(xcAdapter);
						} else {
							ToastUtil.show(getApplicationContext(),
									"您还没有添加过乘客，可在添加常用人中添加");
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
	 * Every branch either finishes with a result code (20 for passengers, 21 for a collector, 22
	 * for students and for back) or shows a toast and stays open.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Returns code 22 with "index" 1 when no student is chosen, or with "index" 2 and the
		// students under "qpr". getXs is empty outside "xsxx" mode, so those modes always return
		// index 1.
		case R.id.back:
			intent = new Intent();
			if(getXs().isEmpty()){//没有学生
				intent.putExtra("index", 1);
			}else{//有学生
				intent.putExtra("index", 2);
				intent.putExtra("qpr", (Serializable)getXs());
			}
			
			setResult(22, intent);
			this.finish();
			break;
		// AddPassenger is started without asking for a result. The list is refreshed by onRestart
		// when the user comes back.
		case R.id.addperson:
			if (icon.equals("xsxx")) {
				intent.setClass(ChoosePassenger.this, AddPassenger.class);
				intent.putExtra("icon", icon);
				intent.putExtra("city", city);
				intent.putExtra("school_id", school_id);
				startActivity(intent);
			} else {
				intent.setClass(ChoosePassenger.this, AddPassenger.class);
				intent.putExtra("icon", icon);
				startActivity(intent);
			}

			break;
		case R.id.add:
			if (icon.equals("ck")) {
				if (getCk().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this,
							"请选择乘客");
				} else {
					int chilid_num = 0;// 儿童票数量
					int man_num = 0;
					int attendchild_num = 0;// 免票儿童
					intent = new Intent();
					List<PassengerModel> clist = getCk();

					// Counts the chosen tickets by type: 1 adult, 2 child, 3 free child. Other
					// types are ignored.
					for (int i = 0; i < clist.size(); i++) {
						int pass_type = clist.get(i).getType();
						switch (pass_type) {
						case 1:
							man_num += 1;
							break;
						case 2:
							chilid_num += 1;
							break;
						case 3:
							attendchild_num += 1;
							break;
						default:
							break;

						}

					}

					// The rules are checked in this order, and the first one that fails shows its
					// toast and keeps the screen open. Example: 2 adults and 1 child with flags
					// "1"/"1" pass every rule and return code 20. 0 adults and 1 child reach the
					// last rule and are refused.
					if (man_num > 3)// 成人票大于3
						ToastUtil.show(this, "每单最多购买3张成人票");
					else if (hasChildticket.equals("0") && chilid_num > 0)// 儿童票
																			// 大于0
						ToastUtil.show(this, "该车次暂时不能购买儿童票");
					else if (hasChildticket.equals("1") && chilid_num > 2)
						ToastUtil.show(this, "每单最多购买2张儿童票");
					else if (mpetflag.equals("0") && attendchild_num > 0)
						ToastUtil.show(this, "该车次暂时不能购买免票儿童票");
					else if (mpetflag.equals("1") && attendchild_num > 3)
						ToastUtil.show(this, "每单最多购买3张免票儿童票");
					else if (man_num < 1)
						ToastUtil.show(this, "每单至少应有1张成人票");
					else {
						intent.putExtra("passenger", (Serializable) clist);
						setResult(20, intent);
						this.finish();
					}

				}

			} else if (icon.equals("qpr")) {
				// A collector must be chosen. The chosen list is returned under "qpr" with code
				// 21.
				if (getQpr().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this,
							"请选择取票人");
				} else {
					intent.putExtra("qpr", (Serializable) getQpr());
					setResult(21, intent);
					this.finish();
				}
			} else if (icon.equals("xsxx")) {// 学生信息
				// Students are returned under "qpr" with code 22 even when none is chosen. Unlike
				// the back button, no "index" extra is set.
				intent.putExtra("qpr", (Serializable) getXs());
				setResult(22, intent);
				this.finish();
			}
			break;
		}
	}

	// onRestart 生命周期顺序：onPause()->onStop()->onRestart()->onStart()->onResume()
	@Override
	protected void onRestart() {

		super.onRestart();
		// Each load appends to its list, so the list is cleared first. Coming back from
		// AddPassenger would otherwise duplicate every entry. The shown list is told of the
		// clearing at once, as the reload answers later.
		if (icon.equals("xsxx")) {
			xcList.clear();
			if (xcAdapter != null) xcAdapter.notifyDataSetChanged();
			initXsxxListView();
		} else if (icon.equals("ck")) {
			passengerList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			initListView();
		} else if (icon.equals("qpr")) {
			qprList.clear();
			if (qprAdapter != null) qprAdapter.notifyDataSetChanged();
			initQprListView();
		}
	}

	/**
	 * Only the first back-key event (repeat count 0) sets a result. "xsxx" returns code 22 with
	 * index 1, and "qpr" returns code 22 with the chosen collectors. The super call then does the
	 * normal back handling. In "ck" mode no result is set, so the caller sees Activity's default
	 * RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (icon.equals("xsxx")) {
				intent.putExtra("index", 1);
				setResult(22, intent);
				ChoosePassenger.this.finish();
			} else if (icon.equals("qpr")) {
				intent.putExtra("qpr", (Serializable) getQpr());
				setResult(22, intent);
				ChoosePassenger.this.finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row i of qpr_listView shows qprList item i. A row counts as chosen when its radioButton,
	 * bound afresh from the adapter (rows scrolled away have no child view), is checked.
	 */
	private List<PassengerModel> getQpr() {
		List<PassengerModel> list = new ArrayList<PassengerModel>();

		for (int i = 0; i < qpr_listView.getCount(); i++) {
			View v = qpr_listView.getAdapter().getView(i, null, qpr_listView);
			RadioButton rdoBtn = (RadioButton) v
					.findViewById(R.id.radioButton);

			if (rdoBtn.isChecked()) {
				list.add(qprList.get(i));
			}
		}
		return list;
	}

	/**
	 * Works like getQpr but maps rows to xcList. The empty-list guard means nothing is chosen
	 * until students have loaded, which holds in every mode but "xsxx".
	 */
	private List<PassengerModel> getXs() {
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for (int i = 0; i < qpr_listView.getCount(); i++) {
			View v = qpr_listView.getAdapter().getView(i, null, qpr_listView);
			RadioButton rdoBtn = (RadioButton) v
					.findViewById(R.id.radioButton);

			if (rdoBtn.isChecked() && !xcList.isEmpty()) {
				list.add(xcList.get(i));
			}
		}
		return list;
	}

	/**
	 * Nothing is chosen until the "ck" list has loaded (adapter is null). listItemID is rebuilt
	 * on every call. For example, flags [true, false, true] return passengers 0 and 2.
	 */
	private List<PassengerModel> getCk() {
		listItemID.clear();
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for (int i = 0; adapter != null && i < adapter.mChecked.size(); i++) {
			if (adapter.mChecked.get(i)) {
				listItemID.add(i);
			}
		}
		if (listItemID.size() != 0) {
			for (int i = 0; i < listItemID.size(); i++) {
				// Each checked position is mapped to the same index in passengerList. This holds
				// because the adapter's flags are parallel to the list it was built from.
				list.add(passengerList.get(listItemID.get(i)));
			}
		}
		return list;
	}
}
