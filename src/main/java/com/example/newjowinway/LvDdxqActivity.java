/*
 * Shows one travel order's details and lets the user pay for it, cancel it or ask for a refund.
 * init reads the order type, status flag and ids from the launching Intent, picks the
 * direct-travel or travel-shopping layout, sets which buttons show and sends one HTTP GET for that
 * type's detail. The async callbacks fill the views and store paytype. orderPay and refundIsValid
 * later read those views and paytype back, so a click before the detail response arrives sends
 * empty text or a null paytype. Clicks are routed through onClick by view id.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.GoodsInfoAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 旅游订单详情
 */
public class LvDdxqActivity extends FinalActivity implements View.OnClickListener {
	//头布局
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	
	//旅游直通布局
	@ViewInject(id = R.id.lvyou_zhitong_layout, click = "btnClick")
	LinearLayout lvyou_zhitong_layout;
	
	//旅游购物布局
	@ViewInject(id = R.id.lvyou_gouwu_layout, click = "btnClick")
	LinearLayout lvyou_gouwu_layout;
	
	//旅游直通上
	@ViewInject(id = R.id.mine_order_lv_tv_productname, click = "btnClick")
	TextView productName;
	@ViewInject(id = R.id.mine_order_lv_tv_date, click = "btnClick")
	TextView date;
	@ViewInject(id = R.id.mine_order_lv_tv_contact_name, click = "btnClick")
	TextView contactName;
	@ViewInject(id = R.id.mine_order_lv_tv_contact_telep, click = "btnClick")
	TextView contactTel;
	@ViewInject(id = R.id.mine_order_lv_tv_start, click = "btnClick")
	TextView start;
	@ViewInject(id = R.id.mine_order_lv_tv_person_amount, click = "btnClick")
	TextView personAmount;
	@ViewInject(id = R.id.lv_order_yj, click = "btnClick")
	TextView lv_order_yj;//原价
	@ViewInject(id = R.id.lv_order_yfj, click = "btnClick")
	TextView lv_order_yfj;//应付价
	
	//景区消费码
	@ViewInject(id = R.id.lv_order_xfm, click = "btnClick")
	LinearLayout lv_order_xfm_layout;
	@ViewInject(id = R.id.lv_order_img_xfm, click = "btnClick")
	ImageView lv_order_img_xfm;
	@ViewInject(id = R.id.lv_order_tv_xfm, click = "btnClick")
	TextView lv_order_tv_xfm;//消费码编号

	//消费码下的按钮布局
	@ViewInject(id = R.id.order_pay, click = "btnClick")
	Button order_pay;
	@ViewInject(id = R.id.order_cancel, click = "btnClick")
	Button order_cancel;
	
	
	//旅游购物
	@ViewInject(id = R.id.mine_order_lv_good_shaddress, click = "btnClick")
	TextView mine_order_lv_good_shaddress;//收货地址
	@ViewInject(id = R.id.mine_order_lv_good_sjrname, click = "btnClick")
	TextView mine_order_lv_good_sjrname;//收货人
	@ViewInject(id = R.id.mine_order_lv_good_sjrtel, click = "btnClick")
	TextView mine_order_lv_good_sjrtel;//收货人手机号码
	@ViewInject(id = R.id.mine_order_lv_goodlist, click = "btnClick")
	ListView mine_order_lv_goodlist;//商品列表
	@ViewInject(id = R.id.lv_order_good_yj, click = "btnClick")
	TextView lv_order_good_yj;//原价
	@ViewInject(id = R.id.lv_order_good_yfj, click = "btnClick")
	TextView lv_order_good_yfj;//应支付价
	@ViewInject(id = R.id.order_pay_good, click = "btnClick")
	Button order_pay_good;
	@ViewInject(id = R.id.order_cancel_good, click = "btnClick")
	Button order_cancel_good;
	
	/**
	 * Status text from the Intent, matched in init against "未付款订单", "已付款" and "订单已取消". If the
	 * extra is absent it is null, and init throws on fg.equals.
	 */
	private String fg;
	private String orderID;
	/**
	 * Only "旅游直通" selects the direct-travel layout and its payment fields; any other value is
	 * handled as travel shopping.
	 */
	private String orderType;
	/**
	 * Order id sent by both detail queries and passed to the refund screen as outorderID. The
	 * cancel and refund-check calls send orderID instead.
	 */
	private String outsideorderid;
	private String version;
	private Myshared myshared;
	private String username;
	private String city;
	/**
	 * Null until a detail response sets it, and forwarded to PayActivity as is.
	 */
	private String paytype;
	/**
	 * Read only for a paid direct-travel order; "1" turns the cancel button into a refund button.
	 */
	private String refundbuttonfg;	//退票按钮标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.yao_mine_order_lv_ddxq);

		init();
	}

	private void init() {
		tv_title.setText("旅游订单详情");
		tv_back.setOnClickListener(this);
		
		version = StringUtil.getCurentVersion(this);
		orderID = getIntent().getStringExtra("orderID");
		fg = getIntent().getStringExtra("fg");
		orderType = getIntent().getStringExtra("orderType");
		outsideorderid = getIntent().getStringExtra("outsideorderid");
		refundbuttonfg = getIntent().getStringExtra("refundbuttonfg");
		
		myshared = new Myshared(LvDdxqActivity.this);
		username = myshared.getString("userid", "");
		city = myshared.getString("city", "");
		
		// Only the chosen type's layout is made visible; the other keeps its layout default.
		if(orderType.equals("旅游直通")){
			lvyou_zhitong_layout.setVisibility(View.VISIBLE);
			// An unpaid order keeps both buttons as laid out. Any other status without "已付款" hides
			// both, while a paid order shows the consumption-code area.
			if(!fg.equals("未付款订单")){
				if(!fg.contains("已付款")){
					order_pay.setVisibility(View.GONE);
					order_cancel.setVisibility(View.GONE);
				}else{
					lv_order_xfm_layout.setVisibility(View.VISIBLE);
					// Pay is hidden and the cancel button is relabelled, and onClick later reads
					// that label to choose a refund check over a cancel.
					if(refundbuttonfg.equals("1")){
						order_pay.setVisibility(View.GONE);
						order_cancel.setText("退票");
						order_cancel.setOnClickListener(this);
					}
				}
			}
			order_pay.setOnClickListener(this);
			order_cancel.setOnClickListener(this);
			initOrderDetial();
		}else{
			lvyou_gouwu_layout.setVisibility(View.VISIBLE);
			// Both inner branches hide both buttons, so for shopping orders only "未付款订单" leaves
			// pay and cancel visible.
			if(!fg.equals("未付款订单")){
				if(!fg.contains("订单已取消")){
					order_pay_good.setVisibility(View.GONE);
					order_cancel_good.setVisibility(View.GONE);
				}else{
					order_pay_good.setVisibility(View.GONE);
					order_cancel_good.setVisibility(View.GONE);
				}
			}
			order_pay_good.setOnClickListener(this);
			order_cancel_good.setOnClickListener(this);
			initGoodDetial();
		}
	}
	
	//获取详情,旅游购物
	private void initGoodDetial() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("Porderid", outsideorderid);
		params.put("Pusername", username);
		
		fh.get("http://" + System.getProperty("goods.host", "203.0.113.50") + ":300/api/Goodsorder_detail?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Both lists come from the same response body: item rows under "orderdetail" and
				// the delivery address under "toaddress".
				List<JSONObject> data = AnalyJson.getJsonList(t.toString(), "orderdetail");
				List<JSONObject> addressdata = AnalyJson.getJsonList(t.toString(), "toaddress");
				
				try {
					// get(0) throws on an empty address list. That exception, like a bad number in
					// the loop, is caught below and shown as a load-failure toast.
					mine_order_lv_good_shaddress.setText(addressdata.get(0).get("address").toString());
					mine_order_lv_good_sjrtel.setText(addressdata.get(0).get("shouhuotel").toString());
					mine_order_lv_good_sjrname.setText(addressdata.get(0).get("shouhuoname").toString());
					
					float yjdj = 0f;
					float yfjdj = 0f;
					// Adds up the original and payable totals over all items, e.g. paytotal 10.5
					// and 20 gives 30.5, shown as "30.5".
					for (int i=0;i<data.size();i++) {
						yjdj += Float.parseFloat(data.get(i).get("originaltotal").toString());
						yfjdj += Float.parseFloat(data.get(i).get("paytotal").toString());
					}
					lv_order_good_yj.setText(String.valueOf(yjdj));		//原价
					lv_order_good_yfj.setText(String.valueOf(yfjdj));	//应支付价
					
					//数据
					setGoodData(data, String.valueOf(yfjdj));
					// paytype is set only when every step above succeeded, so after any failure it
					// stays null.
					paytype = AnalyJson.getStringResult(t.toString(), "paytype");
				} catch (Exception e) {
					ToastUtil.show(LvDdxqActivity.this, "订单详情加载失败");
				}
			}
		});
	}

	
	//设置数据
	private void setGoodData(List<JSONObject> data, String orderPrice) {
		// The adapter gets the local orderID and the summed payable price as text.
		GoodsInfoAdapter adapter = new GoodsInfoAdapter(this, data, orderID, orderPrice);
		mine_order_lv_goodlist.setAdapter(adapter);
		
		// Sizes the list to its adapter's rows, so it must run after setAdapter.
		StringUtil.setListViewHeight(mine_order_lv_goodlist, this);
	}
	
	//获取详情，旅游直通
	private void initOrderDetial() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", outsideorderid);
		params.put("cityID", city);
		
		fh.get("http://api.travel-service.example:296/api/order_detail?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> jsonList = AnalyJson.getJsonList(t.toString(), "orderdetail");
				// An empty list leaves the views blank, but paytype is still read below.
				if(!jsonList.isEmpty()){
					try {
						productName.setText(jsonList.get(0).getString("p_name"));
						date.setText(jsonList.get(0).getString("orderdate"));
						contactName.setText(jsonList.get(0).getString("contactName"));
						contactTel.setText(jsonList.get(0).getString("contactTel"));
						start.setText(jsonList.get(0).getString("stationName"));
						// getInt throws if a count is missing or not numeric. The catch only
						// prints the trace, so the fields after it stay unset.
						int aduAmount = jsonList.get(0).getInt("adultamount");
						int chiAmount = jsonList.get(0).getInt("childamount");
						int eldAmount = jsonList.get(0).getInt("elderamount");
						// Counts 2, 1 and 0 give "成人票2张，儿童票1张，老年票0张".
						personAmount.setText("成人票"+aduAmount+"张，儿童票"+chiAmount+"张，老年票"+eldAmount+"张");
						lv_order_yj.setText(jsonList.get(0).getString("originaltotal"));
						lv_order_yfj.setText(jsonList.get(0).getString("pricetotal"));
						
						//消费码
						String verification = jsonList.get(0).getString("verification");
						lv_order_tv_xfm.setText("消费码:"+verification);		//编号
						
						// The code image is built from the same verification string shown as text.
						Bitmap bitMap = TicketDdxqActivity.CreateOneDCode(verification);
						lv_order_img_xfm.setImageBitmap(bitMap);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				paytype = AnalyJson.getStringResult(t.toString(), "paytype");
			}
		});
	}
	
	/**
	 * 立即支付
	 */
	public void orderPay(){
		Intent intent = new Intent(LvDdxqActivity.this,PayActivity.class);
		if(orderType.equals("旅游直通")){
			// The amount is whatever the payable TextView holds, i.e. the server's pricetotal for
			// direct travel or the summed paytotal for shopping.
			intent.putExtra("zje", lv_order_yfj.getText());		//应支付价
			intent.putExtra("ddh", orderID);
			intent.putExtra("paytype", paytype);
			intent.putExtra("icon", "lvyou");
			intent.putExtra("shangpinmiaoshu", productName.getText());
		}else{
			intent.putExtra("zje", lv_order_good_yfj.getText());
			intent.putExtra("ddh", orderID);
			intent.putExtra("paytype", paytype);
			intent.putExtra("icon", "lvyou");
			intent.putExtra("shangpinmiaoshu", "旅游购物");
		}
		startActivity(intent);
	}
	
	/**
	 * 取消订单
	 */
	public void orderCancel(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		
		fh.get("http://api.travel-service.example:296/api/OrderCancel?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(LvDdxqActivity.this, "订单取消失败");
			}
			@Override
			public void onSuccess(Object t) {
				// Only Code "0000" closes the screen; the server's Msg is shown in both cases.
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				String msg = AnalyJson.getStringResult(t.toString(), "Msg");
				if (code.equals("0000")) {
					ToastUtil.show(LvDdxqActivity.this, msg);
					finish();
				}else{
					ToastUtil.show(LvDdxqActivity.this, msg);
				}
			}
		});
	}
	
	/**
	 * 退票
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
		
		fh.get(StringUrl.refundIsValid + "?"+ params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
			@Override
			public void onSuccess(Object t) {
				String returnvalue = AnalyJson.getStringResult(t.toString(), "returnvalue");
				String returnvalue2 = AnalyJson.getStringResult(t.toString(), "returnvalue2");
				String prefundPrice = AnalyJson.getStringResult(t.toString(), "PrefundPrice");
				
				// A refund screen opens only when both flags are "0"; anything else sends the user
				// to the station.
				if(returnvalue.equals("0") && returnvalue2.equals("0")){
					Intent intent = new Intent(LvDdxqActivity.this,TuiPiaoActivity.class);
					intent.putExtra("name", productName.getText().toString().trim());
					intent.putExtra("data", date.getText().toString().trim());
					intent.putExtra("orderid", orderID);	//本地订单号
					intent.putExtra("outorderID", outsideorderid);
					intent.putExtra("prefundPrice", prefundPrice);
					intent.putExtra("price", lv_order_yfj.getText());
					intent.putExtra("username", username);	//会员名
					intent.putExtra("passenger", personAmount.getText());
					// Passed as an int, unlike the string "lvyou" icon extra that orderPay sends.
					intent.putExtra("icon", 2);	//退票标示
					startActivity(intent);
				}else{
					ToastUtil.show(LvDdxqActivity.this, "本订单暂不支持网上退票，请到车站办理");
				}
			}
		});
	}
	
	
	/**
	 * 取消订单,旅游购物
	 */
	private void orderGoodCancel(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Cancels by the local orderID, while the shopping detail query used outsideorderid.
		params.put("Porderid", orderID);
		params.put("Pusername", username);
		
		fh.get("http://" + System.getProperty("goods.host", "203.0.113.50") + ":300/api/GoodsOrderCancel?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(LvDdxqActivity.this, "订单取消失败");
			}
			@Override
			public void onSuccess(Object t) {
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				String msg = AnalyJson.getStringResult(t.toString(), "Msg");
				if (code.equals("0000")) {
					ToastUtil.show(LvDdxqActivity.this, msg);
					finish();
				}else{
					ToastUtil.show(LvDdxqActivity.this, msg);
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
		case R.id.order_pay:       //立即支付，旅游直通
			orderPay();
			break;
		case R.id.order_cancel:   //取消订单
			// The label decides the action: "退票", set in init for refundable paid orders, runs the
			// refund check. Any label other than these two does nothing.
			if(order_cancel.getText().equals("取消订单")){
				orderCancel();
			}else if(order_cancel.getText().equals("退票")){
				refundIsValid();
			}
			break;
		case R.id.order_pay_good://立即支付，旅游购物
			// Both pay buttons share orderPay, which picks its fields by orderType.
			orderPay();
			break;
		case R.id.order_cancel_good://取消订单,旅游购物
			orderGoodCancel();
			break;
		default:
			break;
		}
	}
}
