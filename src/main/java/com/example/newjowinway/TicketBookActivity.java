/*
 * Shows long-distance bus schedules for a route and date taken from the launching Intent. The user
 * can step one day back or forward, pick a date from a calendar, and filter the list by boarding
 * station, alighting station and departure period. onCreate builds popWindowHandler, then
 * getTicketBookLine fetches schedules into ticketBookList and posts a message to the handler,
 * which collects the distinct station names into left and mid and creates the three filter popups
 * on first use. getCalendarTime separately fetches the presale day count that sets minDate and
 * maxDate, the bounds for the previous and next buttons. A filter pick rebuilds the list adapter
 * from getSelectList; a new date query resets all three picks.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.MyAdapterRight;
import com.example.adapter.TicketBookAdapter;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 长途汽车城际汽车汽车票购票页面
 * 
 */
public class TicketBookActivity extends FinalActivity implements
		OnClickListener {

	/**
	 * These fields are bound through the afinal ViewInject annotation, so onCreate has to set the
	 * layout before any of them is used.
	 */
	@ViewInject(id = R.id.back)
	private TextView back;
	@ViewInject(id = R.id.ticket_fromto)
	private TextView fromTo;
	@ViewInject(id = R.id.ticket_today)
	private Button ticket_today;
	@ViewInject(id = R.id.ticket_previous)
	private Button ticket_previous;
	@ViewInject(id = R.id.ticket_next)
	private Button ticket_next;

	/**
	 * Created in onStart of each schedule request, then dismissed and set to null on success or
	 * failure, so null means no request dialog is showing.
	 */
	private MyCustomProgressDialog progress;
	@ViewInject(id = R.id.cc_listView)
	private ListView cc_listView;
	@ViewInject(id = R.id.ticket_cccz)
	private TextView ticket_cccz;
	@ViewInject(id = R.id.ticket_xccz)
	private TextView ticket_xccz;
	@ViewInject(id = R.id.ticket_cfsd)
	private TextView ticket_cfsd;
	@ViewInject(id = R.id.icon_nodate)
	private ImageView noDate_img;

	/**
	 * Replaced on every filter pick and reload; item clicks read from whichever adapter is
	 * current, so list positions refer to the filtered list.
	 */
	private TicketBookAdapter adapter;

	/**
	 * Option lists for the left (boarding station), middle (alighting station) and right (time
	 * period) popups; the first entry "不限" means no filter.
	 */
	private List<String> left = new ArrayList<String>();
	private List<String> mid = new ArrayList<String>();
	private List<String> right = new ArrayList<String>();

	private ListView lv2;
	private ListView lv1;
	private ListView lv3;

	/**
	 * Every schedule for the shown date; getSelectList reads it but never changes it, so each
	 * filter pick starts from the full set.
	 */
	private List<TicketBookModel> ticketBookList = new ArrayList<TicketBookModel>();
	private List<TicketBookModel> ticketBookListCopy = new ArrayList<TicketBookModel>();
	List<TicketBookModel> screeningList = new ArrayList<TicketBookModel>();
	/**
	 * Filled by initScreenWidth and used as the width of all three popups, so it must be set
	 * before the handler creates them.
	 */
	private int screenWidth;
	private int screenHeight;

	private PopupWindow popRight;// 右popWindow
	private PopupWindow popMid;// 中popWindow
	private PopupWindow popLeft; // 左popWindow
	/**
	 * Route and date from the Intent; start is also sent as the cityID request parameter.
	 */
	private String start;
	private String end;
	private String time = "";

	/**
	 * Current filter picks; an empty string or "不限" leaves that criterion unapplied.
	 */
	private String cfczStr = "";
	private String xcczStr = "";
	private String cfsdStr = "";// 三个查询条件

	private LinearLayout ll_top;// 最上面的一根线

	/**
	 * Both stay null until the presale-days response is parsed; minDate is the current instant,
	 * not midnight.
	 */
	private Date minDate; // 售票的最早一天
	private Date maxDate; // 最晚一天
	private int presellDays = 0; // 预售天数
	
	private String isLoginState;
	private String version = "";

	private MyAdapterRight adapterRight;
	private MyAdapterRight adapterMid;
	private MyAdapterRight adapterLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_book);
		Intent intent = super.getIntent();
		start = intent.getStringExtra("startName");
		end = intent.getStringExtra("endName");
		time = intent.getStringExtra("ccrq");
		version = StringUtil.getCurentVersion(this);

		// arg1 1001 marks a failed request: the station lists are left alone but the popups are
		// still set up. Otherwise the schedules come from the bundle. Because "不限" and the names
		// are appended again on each reload, removeDuplicate collapses them, so each name appears
		// once, in the order it was first seen.
		popWindowHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 != 1001) {
					@SuppressWarnings("unchecked")
					List<TicketBookModel> t = (List<TicketBookModel>) msg
							.getData().getSerializable("ticketBookList");
					mid.add("不限");
					left.add("不限");
					for (int i = 0; i < t.size(); i++) {
						left.add(t.get(i).getStart());
						mid.add(t.get(i).getEnd());
					}
					removeDuplicate(mid);
					removeDuplicate(left);
				}
				// The first message creates each popup; later messages only dismiss an open one,
				// while the adapters keep using the same left, mid and right lists.
				getPopRight();
				getPopMid();
				getPopLeft();
			}
		};

		// Screen size is read here, before any response can reach the handler that builds the
		// popups.
		initScreenWidth();
		initView(start, end, time);
		// "first" makes the success callback create the adapter without touching the popup
		// adapters, which do not exist yet.
		getTicketBookLine(start, end, time, "first");
		getCalendarTime();
	}

	/**
	 * 获取预售天数
	 */
	private void getCalendarTime() {
		// cityID is the start name, the same value the schedule query sends.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", start);

		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Preselldays + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					// On failure the bounds stay null, and the previous and next buttons then move
					// without a range check.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						// Only the first row's preselldays is read. An empty table or a
						// non-numeric value throws inside the try and leaves both bounds null.
						// maxDate is today's yyyy-MM-dd text shifted by presellDays through
						// CalendarActivity.getBeforeAfterDate.
						List<JSONObject> list = AnalyJson.getJsonList(
								t.toString(), "Table");
						try {
							presellDays = Integer.parseInt(list.get(0)
									.getString("preselldays"));
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");// 设置日期格式
							minDate = new Date(System.currentTimeMillis());
							maxDate = CalendarActivity.getBeforeAfterDate(
									formatter.format(minDate), presellDays);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 售票请求
	 * 
	 * @param start
	 * @param end
	 * @param rq
	 * @param icon
	 */
	private void getTicketBookLine(final String start, final String end,
			String rq, final String icon) {
		// The server wants the date without dashes: year from chars 0–3, month from 5–6, day from
		// 8 to the end, so "YYYY-MM-DD" becomes "YYYYMMDD".
		String newRq = formatTime(rq);
		String szImei = StringUtil.getUniquePsuedoID();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", start.trim());

		params.put("zdzmc", end.trim());
		params.put("rq", newRq.trim());
		params.put("membermac", szImei);
		fh.get(StringUrl.LongDistanceScheduling + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					// If the first request fails, adapter is still null and adapter.isEmpty
					// throws; the empty catch absorbs that. The 1001 message still lets the
					// handler create the popups.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						try {
							if (!adapter.isEmpty()) {
								ticketBookList.clear();
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
						Message msg = new Message();
						msg.arg1 = 1001;
						popWindowHandler.sendMessage(msg);
						ToastUtil.show(TicketBookActivity.this, "暂不提供服务，敬请期待~~");
					}

					@Override
					public void onStart() {
						progress = MyCustomProgressDialog
								.createDialog(TicketBookActivity.this);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						try {
							// "0000" in Code means success. Rows are appended, not replaced, so
							// callers clear ticketBookList before querying another date.
							if (AnalyJson.getStringResult(t.toString(), "Code")
									.equals("0000")) {
								List<JSONObject> jsonList = AnalyJson
										.getJsonList(t.toString(), "Table");
								if (jsonList.isEmpty()) {
									ToastUtil.show(getApplicationContext(), "暂不提供服务，敬请期待！");
								} else {
									cc_listView.setVisibility(View.VISIBLE);
									noDate_img.setVisibility(View.GONE);
									for (int i = 0; i < jsonList.size(); i++) {
										JSONObject o = jsonList.get(i);
										String skzmc = o.get("skzmc")
												.toString();
										String zdzmc = o.get("zdzmc")
												.toString();
										String yhpj = o.get("yhpj").toString();
										String qppj = o.get("qppj").toString();
										String cc = o.get("cc").toString();
										String fcsj = o.get("fcsj").toString();
										String sp = o.get("sp").toString();
										String skzbm = o.get("skzbm")
												.toString();
										String zdzbm = o.get("zdzbm")
												.toString();
										String lc = o.get("lc").toString();
										String cx = o.get("cx").toString();
										String cityID = o.get("cityID")
												.toString();
										String tsfcsj = o.getString("tsfcsj");
										String etpj = o.getString("etpj");
										String startTime = "";// 时间

										// fcsj is split around its "T": chars 11–16 give HH:mm,
										// e.g. "…T14:30:00" yields "14:30", and a non-empty tsfcsj
										// is added in parentheses as "14:30(x)".
										if ("".equals(tsfcsj)) {
											startTime = fcsj.substring(11, 16);
										} else {
											startTime = fcsj.substring(11, 16) + "("
													+ tsfcsj + ")";
										}

										/* 只取发车日期部分，不含时间 */
										String fcsjDate = fcsj.substring(0,
												fcsj.indexOf("T"));
										String spText = "";
										// Only the exact value "0" shows no tickets; any other
										// count shows tickets available.
										if (sp.equals("0")) {
											spText = "无票";
										} else {
											spText = "有票";
										}
										TicketBookModel tbm = new TicketBookModel(
												"", skzmc, zdzmc, yhpj, qppj,
												cc, startTime, spText, skzbm, zdzbm, lc,
												cx, cityID);
										tbm.setFcsjDate(fcsjDate);
										tbm.setTsfcsj(tsfcsj);
										tbm.setEtpj(etpj);
										ticketBookList.add(tbm);
									}
									ticketBookListCopy.addAll(ticketBookList);
								}
							} else {
								ToastUtil.show(getApplicationContext(), "暂不提供服务，敬请期待！");
							}
						} catch (Exception e) {
						}

						// arg1 is left at 0 here, so the handler treats this as a success and
						// merges station names from the list.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("ticketBookList",
								(Serializable) ticketBookList);
						msg.setData(bundle);
						popWindowHandler.sendMessage(msg);

						// On a reload of another date, the old filter picks and highlighted rows
						// are cleared, because the fresh list is shown unfiltered.
						if (icon.equals("first")) {
							adapter = new TicketBookAdapter(
									TicketBookActivity.this, ticketBookList);
							cc_listView.setAdapter(adapter);
						} else {
							/* 将三个Pop选择的游标统一清零 */
							cfczStr = "";
							xcczStr = "";
							cfsdStr = "";
							adapterRight.setIndex(0);
							adapterMid.setIndex(0);
							adapterLeft.setIndex(0);
							adapter = new TicketBookAdapter(
									TicketBookActivity.this, ticketBookList);
							adapter.notifyDataSetChanged();
							cc_listView.setAdapter(adapter);
						}

					}
				});

		// Set again on every request. Login state "0" opens login, "1" opens the order screen with
		// the clicked item from the current, possibly filtered, adapter; any other value does
		// nothing.
		cc_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Myshared shared = new Myshared(getApplicationContext());
				isLoginState = shared.getString(Myshared.ISLOGINSTATE, "0");
				if (isLoginState.equals("0")) {
					intent.setClass(TicketBookActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (isLoginState.equals("1")) {
					intent.setClass(TicketBookActivity.this, TicketOrderActivity.class);

					TicketBookModel o = (TicketBookModel) adapter.getItem(position);
					intent.putExtra("item", o);
					intent.putExtra("time", o.getFcsjDate());
					intent.putExtra("etpj", o.getEtpj());
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 时间的格式2016-01-01 到 20160101的格式转唱
	 * 
	 * @param oldDate
	 * @return
	 */
	private String formatTime(String oldDate) {
		// Assumes the "yyyy-MM-dd" layout; a shorter string makes substring throw.
		String year = oldDate.substring(0, 4);
		String month = oldDate.substring(5, 7);
		String day = oldDate.substring(8, oldDate.length());
		return year + month + day;
	}

	Handler popWindowHandler;

	/** 初始化屏幕的宽度高度 **/
	private void initScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 初始化上面的控件
	 * 
	 * @param start
	 * @param end
	 */
	private void initView(String start, String end, String time) {
		// The date button shows the incoming yyyy-MM-dd text, which the previous and next handlers
		// later parse back.
		fromTo.setText(start + "——" + end);
		ticket_today.setText(time);
		ll_top = (LinearLayout) findViewById(R.id.ll_layout);
		ticket_cccz.setOnClickListener(this);
		ticket_xccz.setOnClickListener(this);
		ticket_cfsd.setOnClickListener(this);
		back.setOnClickListener(this);
		ticket_today.setOnClickListener(this);
		ticket_previous.setOnClickListener(this);
		ticket_next.setOnClickListener(this);
	}

	/**
	 * 查看右侧的PopWindow
	 */
	private void getPopRight() {
		// Runs after every load: it builds the period popup once, and after that a reload only
		// closes it if it is open.
		if (popRight != null) {
			popRight.dismiss();
			return;
		} else {
			initPopRight();
		}
	}

	/**
	 * 处理中间的PopWindow
	 */
	private void getPopMid() {
		// Follows the same create-once rule for the alighting-station popup.
		if (popMid != null) {
			popMid.dismiss();
			return;
		} else {
			initPopMid();
		}
	}

	/**
	 * 处理左边的PopWindow
	 */
	private void getPopLeft() {
		// Follows the same create-once rule for the boarding-station popup.
		if (popLeft != null) {
			popLeft.dismiss();
			return;
		} else {
			initPopLeft();
		}
	}

	/**
	 * 根据已经选择的车次查询条件筛选数据
	 * @param cfczStr 出发车站
	 * @param xcczStr 下车站
	 * @param cfsdStr 出发时段
	 * @param ticketBusList 全部数据被筛选的数据
	 * @return  返回筛选后的数据
	 */
	private List<TicketBookModel> getSelectList(String cfczStr, String xcczStr,
			String cfsdStr, List<TicketBookModel> ticketBusList) {

		// Three passes, each narrowing the result of the one before. For example, with starts A,
		// A, B, picking A keeps two rows; picking an alighting station then keeps only the rows
		// that end there; picking 下午 keeps those departing 12:00–18:00. The input list is never
		// modified.
		List<TicketBookModel> returnList = new ArrayList<TicketBookModel>();
		if (cfczStr.equals("不限") || cfczStr.equals("")) {
			returnList.addAll(ticketBusList);
		} else {
			for (int k = 0; k < ticketBusList.size(); k++) {
				if (ticketBusList.get(k).getStart().equals(cfczStr)) {
					returnList.add(ticketBusList.get(k));
				}
			}
		}
		// The empty branch means this criterion applies no narrowing.
		if (xcczStr.equals("不限") || xcczStr.equals("")) {
		} else {
			List<TicketBookModel> list = new ArrayList<TicketBookModel>();
			for (int k = 0; k < returnList.size(); k++) {
				if (returnList.get(k).getEnd().equals(xcczStr)) {
					list.add(returnList.get(k));
				}
			}
			returnList.clear();
			returnList.addAll(list);
		}
		if (cfsdStr.equals("不限") || cfsdStr.equals("")) {
		} else {
			List<TicketBookModel> list = new ArrayList<TicketBookModel>();
			for (int k = 0; k < returnList.size(); k++) {
				if (isInDate(returnList.get(k).getStart_time(), cfsdStr)) {
					list.add(returnList.get(k));
				}
			}
			returnList.clear();
			returnList.addAll(list);
		}
		return returnList;
	}

	/**
	 * 初始化右边的popwindow
	 */
	protected void initPopRight() {
		// The popup is as wide as the screen and focusable, so the back key and touches reach the
		// listeners below.
		View left_right = getLayoutInflater().inflate(R.layout.popright, null);

		left_right.setFocusable(true);
		left_right.setFocusableInTouchMode(true);
		popRight = new PopupWindow(left_right, screenWidth, LayoutParams.WRAP_CONTENT,
				true);
		popRight.setFocusable(true);

		popRight.setOnDismissListener(new PopOnDismissListener());
		left_right.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popRight.dismiss();
					backgroundAlpha(1.0f);
					return true;
				}
				return false;
			}
		});

		// Any touch reaching the root view closes the popup; returning false leaves the event
		// unconsumed.
		left_right.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popRight != null && popRight.isShowing()) {
					popRight.dismiss();
					backgroundAlpha(1.0f);
				}
				return false;
			}
		});

		lv3 = (ListView) left_right.findViewById(R.id.lv3);
		// These options are added once, because initPopRight runs only while popRight is null.
		// Each label holds one of the words isInDate looks for.
		right.add("不限");
		right.add("上午（00:00-12:00）");
		right.add("下午（12:00-18:00）");
		right.add("晚上（18:00-24:00）");

		adapterRight = new MyAdapterRight(TicketBookActivity.this, right);
		lv3.setAdapter(adapterRight);

		lv3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pick is combined with the other two current picks and filtered again from
				// the full ticketBookList, so changing one filter never loses rows removed by an
				// earlier pick of the same filter.
				cfsdStr = right.get(position);
				adapterRight.setIndex(position);
				List<TicketBookModel> removeTimeList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						removeTimeList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				backgroundAlpha(1.0f);
				popRight.dismiss();
			}
		});
	}
	/** 初始化中间的popwindow */
	protected void initPopMid() {
		// Its options are the alighting-station names the handler merged into mid.
		View left_mid = getLayoutInflater().inflate(R.layout.popmid, null,
				false);

		left_mid.setFocusable(true);
		left_mid.setFocusableInTouchMode(true);
		popMid = new PopupWindow(left_mid, screenWidth,
				LayoutParams.WRAP_CONTENT, true);
		popMid.setFocusable(true);
		popMid.setOnDismissListener(new PopOnDismissListener());
		left_mid.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popMid.dismiss();
					backgroundAlpha(1.0f);
					return true;
				}
				return false;
			}
		});


		left_mid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popMid != null && popMid.isShowing()) {
					popMid.dismiss();
					backgroundAlpha(1.0f);
				}
				return false;
			}
		});
		lv2 = (ListView) left_mid.findViewById(R.id.lv2);

		adapterMid = new MyAdapterRight(TicketBookActivity.this, mid);
		lv2.setAdapter(adapterMid);

		lv2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works like the period pick, but sets the alighting-station criterion.
				xcczStr = mid.get(position);
				adapterMid.setIndex(position);
				List<TicketBookModel> removeTimeList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						removeTimeList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				backgroundAlpha(1.0f);
				popMid.dismiss();
			}
		});

	}
	/** 初始化左边的popwindow */
	protected void initPopLeft() {
		// Its options are the boarding-station names the handler merged into left.
		View left_left = getLayoutInflater().inflate(R.layout.popleft, null,
				false);
		
		left_left.setFocusable(true);
		left_left.setFocusableInTouchMode(true);
		popLeft = new PopupWindow(left_left, screenWidth,
				LayoutParams.WRAP_CONTENT, true);
		popLeft.setFocusable(true);
		popLeft.setOnDismissListener(new PopOnDismissListener());
		left_left.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popLeft.dismiss();
					backgroundAlpha(1.0f);
					return true;
				}
				return false;
			}
		});

		left_left.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
						if (popLeft!=null&&popLeft.isShowing()) {
							popLeft.dismiss();
							backgroundAlpha(1.0f);
						}
						return false;
					}
				});

		lv1 = (ListView) left_left.findViewById(R.id.lv1);
		
		adapterLeft = new MyAdapterRight(TicketBookActivity.this, left);
		
		lv1.setAdapter(adapterLeft);

		lv1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works like the period pick, but sets the boarding-station criterion.
				cfczStr = left.get(position);
				adapterLeft.setIndex(position);
				List<TicketBookModel> removeTimeList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						removeTimeList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				popLeft.dismiss();
				backgroundAlpha(1.0f);
			}
		});
	}

	/**
	 * Touches the activity's views do not consume close whichever popup is showing, checked left,
	 * then middle, then right.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popLeft != null && popLeft.isShowing()) {
			popLeft.dismiss();
			backgroundAlpha(1.0f);
		} else if (popMid != null && popMid.isShowing()) {
			popMid.dismiss();
			backgroundAlpha(1.0f);
		} else if (popRight != null && popRight.isShowing()) {
			popRight.dismiss();
			backgroundAlpha(1.0f);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Restores full brightness however a popup is closed, including by touches the explicit
	 * handlers never see.
	 */
	class PopOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}

	// 去重的方法
	public void removeDuplicate(List<String> list) {
		// Scanning j from the end means each removal only shifts entries already checked, and the
		// first occurrence is kept: ["不限","A","B","A"] becomes ["不限","A","B"].
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * */
	private void backgroundAlpha(float bgAlpha) {
		// Dims the whole activity window: 0.7 while a popup is shown, 1.0 when it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * @param date
	 *            如14:00
	 * @param name 
	 *            上午、下午、晚上
	 * @return
	 */
	public boolean isInDate(String date, String name) {
		// The time must start with "HH:mm"; anything after it, such as "(x)", is ignored. cfsdStr
		// only ever holds a right-popup label here, because "不限" and empty values are filtered out
		// first.
		int strDateH = Integer.parseInt(date.substring(0, 2));
		int strDateM = Integer.parseInt(date.substring(3, 5));
		String strDateBegin = "";
		String strDateEnd = "";
		if (name.contains("上午")) {
			strDateBegin = "00:00";
			strDateEnd = "12:00";
		} else if (name.contains("下午")) {
			strDateBegin = "12:00";
			strDateEnd = "18:00";

		} else if (name.contains("晚上")) {
			strDateBegin = "18:00";
			strDateEnd = "24:00";
		}

		// 截取开始时间
		int strDateBeginH = Integer.parseInt(strDateBegin.substring(0, 2));
		int strDateBeginM = Integer.parseInt(strDateBegin.substring(3, 5));

		// 截取结束时间
		int strDateEndH = Integer.parseInt(strDateEnd.substring(0, 2));
		int strDateEndM = Integer.parseInt(strDateEnd.substring(3, 5));

		// Example: 14:30 with 下午 gives 12 < 14 < 18, so true. Bounds are inclusive at both ends,
		// so 12:00 matches both 上午 and 下午, and 18:00 matches both 下午 and 晚上.
		if (strDateH >= strDateBeginH && strDateH <= strDateEndH) {
			// 当前时间小时数在开始时间和结束时间小时数之间
			if (strDateH > strDateBeginH && strDateH < strDateEndH) {
				return true;
				// 当前时间小时数等于开始时间小时数，分钟数大等于开始时间分钟数
			} else if (strDateH == strDateBeginH && strDateM >= strDateBeginM) {
				return true;
				// 当前时间小时数大于开始时间小时数，等于结束时间小时数，分钟数小等于结束时间分钟数
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM <= strDateEndM) {
				return true;
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM == strDateEndM) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 日期选择
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the calendar started from the date button, and result 20 carries the
		// chosen yyyy-MM-dd date as cxrq.
		if (requestCode == 11 && resultCode == 20) {
			ticket_today.setText(data.getStringExtra("cxrq"));
			if (!ticketBookList.isEmpty()) {
				ticketBookList.clear();
				adapter.notifyDataSetChanged();
			}
			getTicketBookLine(start, end, data.getStringExtra("cxrq"), "sec");
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ticket_cccz:
			// The screen is dimmed first; each popup is shown at the bottom of ll_top, offset 100
			// px.
			backgroundAlpha(0.7f);
			popLeft.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_xccz:
			backgroundAlpha(0.7f);
			popMid.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_cfsd:
			backgroundAlpha(0.7f);
			popRight.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_today:
			// The chosen date comes back through onActivityResult.
			Intent intent = new Intent(this, CalendarActivity.class);
			intent.putExtra("cityId", start);
			intent.putExtra("icon", "ticket");
			startActivityForResult(intent, 11);
			break;
		// Because minDate is the current instant, a date on today's calendar day can still compare
		// as before it. isMinDay compares the yyyy-MM-dd text, so stepping back to today is
		// allowed and stepping back to yesterday shows the toast.
		case R.id.ticket_previous:
			Date date = CalendarActivity.getBeforeAfterDate(ticket_today
					.getText().toString(), -1);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// 格式化后的日期
			try {
				boolean isMinDay = df.format(date).equals(df.format(minDate));

				if (date.before(minDate)) {
					if (isMinDay) {
						ticket_today.setText(df.format(date));
						if (!ticketBookList.isEmpty()) {
							ticketBookList.clear();
						}
						getTicketBookLine(start, end, df.format(date), "sec");
					} else {
						ToastUtil.show(this, "已是预售时期内最早一天");
					}
				} else {
					ticket_today.setText(df.format(date));
					if (!ticketBookList.isEmpty()) {
						ticketBookList.clear();
					}
					getTicketBookLine(start, end, df.format(date), "sec");
				}
			} catch (Exception e) {
				// Reached when minDate was never set; the previous day is then shown and queried
				// without the bound check.
				ticket_today.setText(df.format(date));
				ticketBookList.clear();
				getTicketBookLine(start, end, df.format(date), "sec");
			}

			break;
		case R.id.ticket_next:
			// maxDate is the last bookable day; stepping past it shows the toast and leaves the
			// date unchanged.
			date = CalendarActivity.getBeforeAfterDate(ticket_today.getText().toString(), 1);
			df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// If maxDate is null, after() throws and the catch below shows and queries the next
				// day unchecked.
				if (date.after(maxDate)) {
					ToastUtil.show(this, "已是预售时期内最后一天");
				} else {
					ticket_today.setText(df.format(date));
					if (!ticketBookList.isEmpty()) {
						ticketBookList.clear();
					}
					getTicketBookLine(start, end, df.format(date), "sec");
				}
			} catch (Exception e) {
				ticket_today.setText(df.format(date));
				ticketBookList.clear();
				getTicketBookLine(start, end, df.format(date), "sec");
			}

			break;
		default:
			break;
		}
	}
}
