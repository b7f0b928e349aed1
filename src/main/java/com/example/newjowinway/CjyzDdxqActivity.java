/*
 * Shows the details of one intercity order and lets the user pay for it or cancel it. init reads
 * the order ids and a list label from the Intent and the stored user id, then initOrderDetail
 * fetches the order by outsideorderid and fills the text views from the response. pay reads the
 * passenger count and prices back out of those views and opens PayActivity, so it depends on the
 * detail response having arrived first. cancelOrder sends orderID to the cancel endpoint and
 * closes the screen when the reply code is "0000".
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class CjyzDdxqActivity extends FinalActivity implements View.OnClickListener{
	///订单详情信息
	@ViewInject(id=R.id.mine_order_cjyz_cc)
	private TextView mine_order_cjyz_cc;
	@ViewInject(id=R.id.mine_order_cjyz_start_station)
	private TextView mine_order_cjyz_start_station;
	@ViewInject(id=R.id.mine_order_cjyz_end_station)
	private TextView mine_order_cjyz_end_station;
	@ViewInject(id=R.id.cjyz_order_startname)
	private TextView cjyz_order_startname;
	@ViewInject(id=R.id.cjyz_order_endname)
	private TextView cjyz_order_endname;
	
	@ViewInject(id=R.id.cjyz_order_deptime)
	private TextView cjyz_order_deptime;
	@ViewInject(id=R.id.cjyz_order_yxsj)
	private TextView cjyz_order_yxsj;
	@ViewInject(id=R.id.cjyz_order_pass_amount)
	private TextView cjyz_order_pass_amount;
	@ViewInject(id=R.id.order_yj)
	private TextView order_yj;
	@ViewInject(id=R.id.order_yhj)
	private TextView order_yhj;
	
	
	
	@ViewInject(id=R.id.order_pay)
	private Button order_pay;
	@ViewInject(id=R.id.order_cancel)
	private Button order_cancel;
	
	@ViewInject(id=R.id.head_back,click="btnClick")
	TextView tv_back;
	@ViewInject(id=R.id.head_text,click="btnClick")
	TextView tv_title;
	
	/**
	 * orderID is the id that cancelOrder and pay send, while outsideorderid is the id that the
	 * detail request sends; both come from Intent extras of the same names.
	 */
	private String orderID;
	private String fg;
	private String orderType;
	private String outsideorderid;
	/**
	 * Stays empty until the detail response arrives, then carries that response's paytype on to
	 * PayActivity.
	 */
	private String paytype="";
	
	private String username="";
	private Myshared myshared=null;
	private String version="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉標題欄
		super.setContentView(R.layout.yao_mine_order_cjyz_ddxq);
		init();
	}
	 private void init(){
		 tv_title.setText("城际约租");
		 version=StringUtil.getCurentVersion(CjyzDdxqActivity.this);
		 this.orderID=super.getIntent().getStringExtra("orderID");
		 this.fg=super.getIntent().getStringExtra("fg");
		 this.orderType=super.getIntent().getStringExtra("orderType");
		 this.outsideorderid=super.getIntent().getStringExtra("outsideorderid");
		 
		 myshared=new Myshared(CjyzDdxqActivity.this);
		 // The stored "userid" value, or an empty string if none is stored, is sent as the
		 // username parameter of both requests.
		 username=myshared.getString("userid", "");
		 
		 // Both buttons stay visible only when the fg extra is exactly "未付款订单"; any other label
		 // hides them, so paying and cancelling are reachable only from that list.
		 if(!fg.equals("未付款订单")){
			 order_pay.setVisibility(View.GONE);
			 order_cancel.setVisibility(View.GONE);
		 }
		 initOrderDetail();
		 
		 tv_back.setOnClickListener(this);
		 order_pay.setOnClickListener(this);
		 order_cancel.setOnClickListener(this);
	 }
	 
	 /**
	  * 查看订单详情
	  */
	 private void initOrderDetail(){
		  FinalHttp fh=new FinalHttp();
		   AjaxParams params=new AjaxParams();
		   params.put("meraccount", "123");//商户号
		   params.put("method", "123");//加密类型
		   params.put("v", version);//当前版本号
		   params.put("refid", "123");//校验码
		   params.put("secretkey", "123");//校验码
		   params.put("timestamp", "585624");//时间戳
		   
		   params.put("username", username); //用户名
		   params.put("orderid", outsideorderid); //订单号
		   params.put("cityshortname", "青岛"); //城市简称
		   
		   // The parameters are appended as a query string to a GET URL; onSuccess runs once the
		   // reply arrives, and onFailure does nothing, so the views keep their layout text.
		   fh.get(StringUrl.CjyzOrderDetail+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Rows come from the "Table" array of the reply, and paytype is read from the same
				// reply text.
				List<JSONObject> jsonList=AnalyJson.getJsonList(t.toString(), "Table");
				paytype=AnalyJson.getStringResult(t.toString(), "paytype");
				if(!jsonList.isEmpty()){
					// Every row writes into the same views, so when several complete rows come
					// back, the last one is what stays on screen.
					for(int i=0;i<jsonList.size();i++){
						try {
							// 读取但不使用，缺少该字段时跳过本条
							jsonList.get(i).getString("Ordertype");
							// All fields are read before any setText call, so a row that lacks any
							// one of them throws here and leaves the views unchanged.
							String xlbh=jsonList.get(i).getString("xlbh");
							String pmsj=jsonList.get(i).getString("pmsj");
							String qdzmc=jsonList.get(i).getString("qdzmc");
							String zdzmc=jsonList.get(i).getString("zdzmc");
							String sk_sid1=jsonList.get(i).getString("sk_sid1");
							String xk_sid2=jsonList.get(i).getString("xk_sid2");
							String runtime=jsonList.get(i).getString("runtime");
							String amount=jsonList.get(i).getString("amount");
							String originaltotal=jsonList.get(i).getString("originaltotal");
							String Pricetotal=jsonList.get(i).getString("Pricetotal");
							
							mine_order_cjyz_cc.setText(xlbh);
							mine_order_cjyz_start_station.setText(qdzmc);
							mine_order_cjyz_end_station.setText(zdzmc);
							
							cjyz_order_startname.setText(sk_sid1);
							cjyz_order_endname.setText(xk_sid2);
							
							// Replacing the "T" turns an ISO-style value such as
							// YYYY-MM-DDThh:mm:ss into YYYY-MM-DD-hh:mm:ss for display.
							cjyz_order_deptime.setText(pmsj.replace("T", "-"));
							cjyz_order_yxsj.setText(runtime+" 分钟");
							cjyz_order_pass_amount.setText(amount);
							order_yj.setText(originaltotal);
							order_yhj.setText(Pricetotal);
							
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	 }
	 
	 /**
	  * 取消订单
	  */
	 private void cancelOrder(){
		 FinalHttp fh=new FinalHttp();
		   AjaxParams params=new AjaxParams();
		   params.put("meraccount", "123");//商户号
		   params.put("method", "123");//加密类型
		   params.put("v", version);//当前版本号
		   params.put("refid", "123");//校验码
		   params.put("secretkey", "123");//校验码
		   params.put("timestamp", "585624");//时间戳
		   
		   params.put("username", username); //用户名
		   params.put("orderid", orderID); //订单号
		   params.put("cityshortname", "青岛"); //城市简称
		   fh.get(StringUrl.CjyzOrderCancel+"?"+params.toString(), new AjaxCallBack<Object>(){
				   
			 @Override
			public void onSuccess(Object t) {
				// Only the code "0000" counts as success and closes this screen; any other code
				// shows a failure toast and keeps the order visible.
				String state=AnalyJson.getStringResult(t.toString(), "Code");
				if(state.equals("0000")){
					ToastUtil.show(CjyzDdxqActivity.this, "取消成功");
					CjyzDdxqActivity.this.finish();
				}else{
					ToastUtil.show(CjyzDdxqActivity.this, "取消失败");
				}
			} 
			
			 @Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		   });
	 }

	 private void pay(){
		 // The passenger-count view doubles as a loaded flag, because it only gets a server value
		 // once initOrderDetail has filled it.
		 String amount = cjyz_order_pass_amount.getText().toString().trim();
		 // A value such as "2" passes and becomes 2 below, while an empty or non-numeric text
		 // stops here, so Integer.parseInt never sees non-digit text.
		 if (!amount.matches("\\d+")) {// 详情未返回
			 ToastUtil.show(this, "订单详情未加载，请稍后重试");
			 return;
		 }
		 Intent intent=new Intent(CjyzDdxqActivity.this,PayActivity.class);
		 intent.putExtra("start", mine_order_cjyz_start_station.getText().toString().trim());
		 intent.putExtra("end", mine_order_cjyz_end_station.getText().toString().trim());
		 // The passenger count from the detail response, sent as an int.
		 intent.putExtra("amount", Integer.parseInt(amount));
		 // The discounted total is passed as the view's CharSequence, not as a String.
		 intent.putExtra("zje", order_yhj.getText());
		 // This is orderID, not the outsideorderid used to load the details.
		 intent.putExtra("orderID", orderID);
		 intent.putExtra("icon", "cjyz");
		 intent.putExtra("paytype", paytype);
		 
		 CjyzDdxqActivity.this.startActivity(intent);
	 }
	
	@Override
	public void onClick(View arg0) {
		// The back view reaches this switch because init registers this activity as its click
		// listener.
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.order_pay://支付
			pay();
			break;
		case R.id.order_cancel://取消订单
			cancelOrder();
			break;

		default:
			break;
		}
	}

}
