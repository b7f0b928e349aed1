/*
 * Shows the details of one coach-ticket order and offers to pay for it or cancel it. onCreate
 * calls initView, which reads the order ids, the status label fg and the refund flag from the
 * intent, and reads the stored token. It then sets up the buttons from fg and starts the
 * asynchronous detail request. That request fills the views, the passenger list and the pickup
 * barcode. It also sets price, paytype, ticketTime and ticketCount, which the pay button later
 * forwards to PayActivity, so these stay null until the request succeeds. cancelOrder and
 * refundIsValid each send one more request with the same fixed parameters and act on its reply.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.TicketOrderDdxqCcrAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车票订单详情
 *
 */

public class TicketDdxqActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.ticket_ddxq_but1)
	private Button but1;
	@ViewInject(id = R.id.ticket_ddxq_but2)
	private Button but2;
	@ViewInject(id = R.id.tic_ddxq_bc_inf)
	private LinearLayout tic_ddxq_bc_inf;
	@ViewInject(id = R.id.ticketorder_orderid)
	private TextView ticketorder_orderid;
	@ViewInject(id = R.id.ticketorder_cc)
	private TextView ticketorder_cc;
	@ViewInject(id = R.id.ticketorder_start)
	private TextView ticketorder_start;
	@ViewInject(id = R.id.ticketorder_des)
	private TextView ticketorder_des;
	@ViewInject(id = R.id.ticketorder_time)
	private TextView ticketorder_time;
	@ViewInject(id = R.id.ticketorder_date)
	private TextView ticketorder_date;
	@ViewInject(id = R.id.ticketorder_totalprice)
	private TextView ticketorder_totalprice;
	@ViewInject(id = R.id.tic_ddxq_ccr_listview)
	private ListView tic_ddxq_ccr_listview;
	@ViewInject(id = R.id.tic_order_jpk)
	private TextView tic_order_jpk;
	@ViewInject(id = R.id.tic_order_qpmm)
	private TextView tic_order_qpmm;
	@ViewInject(id = R.id.tic_order_qpmm1)
	private TextView tic_order_qpmm1;
	@ViewInject(id = R.id.tic_order_jph)
	private TextView tic_order_jph;
	@ViewInject(id = R.id.ddxq_jphimg)
	private ImageView jphImage;
	@ViewInject(id = R.id.tic_order_zwh)
	private TextView tic_order_zwh;
	@ViewInject(id = R.id.ticketorder_discount)
	private TextView ticketorder_discount;

	@ViewInject(id = R.id.head_text)
	private TextView title;
	/**
	 * Status label passed by the caller; it decides whether the bottom buttons are active and is
	 * handed on to the passenger adapter unchanged.
	 */
	private String fg;
	private String outOrderID;
	private String orderID;
	private String ticketTime;
	private String paytype = "";
	private String price;
	/**
	 * Holds the value stored under "token", not a display name; each request sends it as the
	 * username parameter.
	 */
	private String username = "";
	private Myshared myshared = null;
	private String refundbuttonfg;
	/**
	 * Set only when the refund check answers, then forwarded to TuiPiaoActivity.
	 */
	private String prefundPrice;

	boolean result = false;

	/**
	 * Number of passengers as a string, set from the size of the passenger list in the detail
	 * reply.
	 */
	private String ticketCount;
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_ticket_ddxq);
		initView();
	}

	/**
	 * The caller must supply the "fg" extra, because equals is called on it directly.
	 */
	private void initView() {
		title.setText("汽车票订单详情");
		version = StringUtil.getCurentVersion(TicketDdxqActivity.this);
		this.myshared = new Myshared(this);
		this.username = this.myshared.getString("token", "");

		orderID = super.getIntent().getStringExtra("orderID");
		outOrderID = super.getIntent().getStringExtra("outOrderID");
		refundbuttonfg = super.getIntent().getStringExtra("refundbuttonfg");
		ticketorder_orderid.setText(outOrderID);
		fg = super.getIntent().getStringExtra("fg");

		// 如果是待支付的订单 则底部首先显示两个按钮
		if (fg.equals("未付款订单")) {
			// Only unpaid orders get listeners; the other two branches hide both buttons, so their
			// clicks can only come from an unpaid order.
			but1.setOnClickListener(this);
			but2.setOnClickListener(this);
		} else if (fg.equals("订单已取消")) {
			but2.setVisibility(View.GONE);
			but1.setVisibility(View.GONE);
		} else {
			but2.setVisibility(View.GONE);
			but1.setVisibility(View.GONE);
		}
		initOrderDetial();
		back.setOnClickListener(this);
	}

	// 初始化订单
	private void initOrderDetial() {
		// Sends a GET with the parameters appended as a query string, using method GETASID, and
		// fills the screen from the reply.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETASID");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get(StringUrl.TicketOrderBuy + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Nothing is shown on failure; the views keep their layout defaults and
						// the pay extras stay null.
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The reply carries two arrays; only the first element of ctorderdetail is
						// read, while every element of passengerdetail becomes a list row.
						List<JSONObject> dd = AnalyJson.getJsonList(t
								.toString(), "ctorderdetail");
						List<JSONObject> ccr = AnalyJson.getJsonList(t
								.toString(), "passengerdetail");
						paytype = AnalyJson.getStringResult(t.toString(),
								"paytype");
						String cc = "";
						String start = "";
						String des = "";
						String time = "";
						String date = "";
						String ins = "";
						String jph = "";
						String jpk = "";
						String zwh = "";// 座位号
						String jphywm = "";
						String qpmm = "";
						if (!dd.isEmpty()) {
							try {
								cc = dd.get(0).get("cc").toString().trim();
								ticketorder_cc.setText("车次" + cc);
								start = dd.get(0).get("startcity")
										.toString().trim();
								ticketorder_start.setText(start);
								des = dd.get(0).get("endcity")
										.toString().trim();
								ticketorder_des.setText(des);
								String IssueDate = dd.get(0).get("pmsj")
										.toString().trim();
								// pmsj is split at its 'T': for "aaaa-bb-ccTdd:ee", time gets the
								// first ten characters "aaaa-bb-cc" and date gets "dd:ee". The
								// names are swapped against their content. The value must have at
								// least ten characters, and with no 'T' indexOf gives -1, so date
								// becomes the whole string.
								time = IssueDate.substring(0, 10);
								date = IssueDate.substring(
										IssueDate.indexOf("T") + 1, IssueDate
												.length());
								ticketorder_time.setText(time);
								ticketorder_date.setText(date);
								// The two parts are joined with no separator, e.g.
								// "aaaa-bb-ccdd:ee", and sent to PayActivity as ticketTime.
								ticketTime = time + date;

								// Read here but used per passenger below; if the order array is
								// empty, ins stays "" and every passenger gets the
								// bought-insurance text, because only "0" means none.
								ins = dd.get(0).get("Insurance")
										.toString().trim();

								// 票控信息
								jph = dd
										.get(0)
										.get("jph")
										.toString().trim();
								// A JSON null comes back from toString as the text "null", so it
								// is blanked here instead of being displayed.
								if ("null".equals(jph)) {
									tic_order_jph.setText("");
								} else {
									tic_order_jph.setText(jph);
								}
								// The values are discarded, but get still throws JSONException
								// when the key is absent, which skips every field below in this
								// block.
								dd.get(0).get("originaltotal").toString();
								dd.get(0).get("skz").toString();
								jpk = dd
										.get(0)
										.get("jpk")
										.toString().trim();
								tic_order_jpk.setText(jpk);
								qpmm = dd
										.get(0)
										.get("getticketpassword")
										.toString().trim();
								tic_order_qpmm.setText(qpmm);
								// 去除座位号前后空格
								zwh = dd
										.get(0)
										.get("phstring")
										.toString().trim();
								tic_order_zwh.setText(zwh);
								price = dd
										.get(0)
										.get("Pricetotal")
										.toString().trim();
								ticketorder_totalprice.setText(dd
										.get(0)
										.get("Pricetotal")
										.toString().trim());

								 // The barcode is built only when jphywm is non-empty and not
								 // "null"; otherwise code stays null and setImageBitmap(null)
								 // leaves the image empty. The inner catch keeps an encoding error
								 // from stopping the discount field.
								 Bitmap code = null;
								 try {
								 jphywm = dd
								 .get(0)
								 .get("jphywm")
								 .toString().trim();
								 // 生成取票条码
								 if (!jphywm.equals("")&&!jphywm.equals("null")) {
									 code = CreateOneDCode(jphywm);
								 }

								 jphImage.setImageBitmap(code);// 设置取票条码
								
								 } catch (Exception e) {
								 e.printStackTrace();
							
								}
								String discount = dd
										.get(0)
										.get("discount")
										.toString().trim();
								// A discount of "0" leaves the discount text as it is in the
								// layout.
								if (discount != null && !discount.equals("0")) {
									ticketorder_discount.setText("(已优惠" + discount + "元)");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!ccr.isEmpty()) {
							try {
								// The passenger block runs even when the order block failed or was
								// empty; its catch takes any exception, so one bad row drops the
								// whole list.
								ticketCount = ccr.size() + "";
								List<Map<String, String>> lis = new ArrayList<Map<String, String>>();
								for (int i = 0; i < ccr.size(); i++) {
									String name = ccr
											.get(i)
											.get("PassengerName")
											.toString();
									String idCard = ccr
											.get(i)
											.get("CredentialsNo")
											.toString();
									String seatno = ccr
											.get(i)
											.get("seatno")
											.toString();
									String seatfg = ccr
											.get(i)
											.get("seatfg")
											.toString();
									String insStr;
									// Insurance comes from the order, not the passenger, so every
									// row gets the same text.
									if (ins.equals("0")) {
										insStr = "未购买保险";
									} else {
										insStr = "已购买保险票";
									}
									Map<String, String> ma = new HashMap<String, String>();
									ma.put("name", name);
									// A credential number of "0" is shown with the child label
									// instead of a number.
									if (idCard.equals("0")) {
										ma.put("idCard", "儿童");
									} else {
										ma.put("idCard", idCard);
									}
									ma.put("insStr", insStr);
									ma.put("seatno", seatno);
									ma.put("seatfg", seatfg);
									lis.add(ma);
								}
								// Besides the rows, the adapter receives the status flag, refund
								// flag, token and both order ids.
								TicketOrderDdxqCcrAdapter ad = new TicketOrderDdxqCcrAdapter(
										TicketDdxqActivity.this, lis, fg,
										refundbuttonfg, username, orderID,
										outOrderID);
								tic_ddxq_ccr_listview.setAdapter(ad);

								StringUtil.setListViewHeight(
										tic_ddxq_ccr_listview,
										TicketDdxqActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	/**
	 * 生成一维码
	 */
	public static Bitmap CreateOneDCode(String src) throws Exception {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败

		BitMatrix matrix = new MultiFormatWriter().encode(src,
				BarcodeFormat.CODE_128, 700, 150);

		// Width and height come from the matrix, which is encoded at the requested 700 by 150 so
		// no scaling is needed later.
		int width = matrix.getWidth();

		int height = matrix.getHeight();

		// 二维矩阵转为一维像素数组,也就是一直横着排了

		int[] pixels = new int[width * height];

		// The array starts as zeros, which in ARGB is fully transparent, so only the set modules
		// are painted black and the background shows through.
		for (int y = 0; y < height; y++) {

			for (int x = 0; x < width; x++) {

				if (matrix.get(x, y)) {

					pixels[y * width + x] = Color.BLACK;

				}

			}

		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// Offset 0 and stride equal to width match the row-major layout y * width + x used above.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	// 取消订单
	private void cancelOrder() {
		// A failed request shows a toast, and the screen stays open.
		FinalHttp fh = new FinalHttp();
		// Uses method CANCEL on the same endpoint and the same fixed fields as the detail request.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "CANCEL");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get(StringUrl.TicketOrderBuy + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
					}

					@Override
					public void onSuccess(Object t) {
						String returnvalue = AnalyJson.getStringResult(
								t.toString(), "returnvalue");
						// Keeps the text after the first '|': "x|0" gives "0", which means
						// cancelled. With no '|', indexOf is -1 and the whole value is compared.
						String result = returnvalue.substring(
								returnvalue.indexOf("|") + 1, returnvalue.length());
						if (result.equals("0")) {
							ToastUtil.show(TicketDdxqActivity.this, "订单已取消");
							// On success the screen closes, so the caller sees the updated order
							// list.
							TicketDdxqActivity.this.finish();
						} else {
							ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
						}
					}

				});
	}

	/**
	 * Asks whether the order can be refunded online, using method REFUNDISVALID on its own
	 * endpoint; a failed request does nothing.
	 */
	private void refundIsValid() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUNDISVALID");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get(StringUrl.refundIsValid + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}

					@Override
					public void onSuccess(Object t) {

						String returnvalue = AnalyJson.getStringResult(t
								.toString(), "returnvalue");
						String returnvalue2 = AnalyJson.getStringResult(t
								.toString(), "returnvalue2");
						prefundPrice = AnalyJson.getStringResult(t.toString(),
								"PrefundPrice");
						// Both returnvalue and returnvalue2 must be "0"; any other pair shows the
						// go-to-station message.
						if (returnvalue.equals("0") && returnvalue2.equals("0")) {
							Intent intent = new Intent(
									TicketDdxqActivity.this,
									TuiPiaoActivity.class);
							// These extras are read back from the displayed text, so cc carries
							// the prefix added in the detail handler, and outorderID is the text
							// shown on screen.
							intent
									.putExtra(
											"cc",
											ticketorder_cc.getText()
													.toString().trim());
							intent.putExtra("start", ticketorder_start
									.getText().toString().trim());
							intent.putExtra("end", ticketorder_des
									.getText().toString().trim());
							intent.putExtra("time", ticketorder_time
									.getText().toString().trim());
							intent.putExtra("data", ticketorder_date
									.getText().toString().trim());
							intent.putExtra("orderid", orderID);
							intent.putExtra("outorderID", ticketorder_orderid
									.getText().toString().trim());
							intent.putExtra("prefundPrice", prefundPrice);
							intent.putExtra("price", price);
							intent.putExtra("username", username);
							intent.putExtra("icon", 1);
							startActivity(intent);
						} else {
							ToastUtil.show(TicketDdxqActivity.this,
									"本订单暂不支持网上退票，请到车站办理");
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_ddxq_but1:
			// The action depends on the button's label text, which comes from the layout.
			if (but1.getText().equals("取消订单")) {
				cancelOrder();
			} else if (but1.getText().equals("退票")) {
			}
			break;
		case R.id.ticket_ddxq_but2:
			// price and ticketCount are null if the detail request has not succeeded yet. start,
			// end and zje are passed as CharSequence, not String.
			Intent intent = new Intent();
			intent.setClass(TicketDdxqActivity.this, PayActivity.class);
			intent.putExtra("icon", "ticket");
			intent.putExtra("orderID", orderID);
			intent.putExtra("price", price);
			intent.putExtra("start", ticketorder_start.getText());
			intent.putExtra("end", ticketorder_des.getText());
			intent.putExtra("zje", ticketorder_totalprice.getText());
			intent.putExtra("ticketTime", ticketTime);
			intent.putExtra("ticketCount", ticketCount);
			intent.putExtra("paytype", paytype);
			startActivity(intent);
			break;
		case R.id.head_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
