/*
 * Lists the user's long-distance bus orders. The token saved in Myshared is sent as the username.
 * From the reply, only entries whose ordertype is 长途车 and whose status contains 已付款 or 退款已发起 are
 * turned into OrderModel objects in ctLists. Handler message 1 then binds ctLists to the ListView.
 * Tapping a row opens TicketDdxqActivity with that order's ids, status and refund-button flag.
 */
package com.example.newjowinway.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CtOrderListAdapter;
import com.example.model.OrderModel;
import com.example.newjowinway.R;
import com.example.newjowinway.TicketDdxqActivity;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CTTPActivity  extends FinalActivity implements View.OnClickListener{
	@ViewInject(click="btnClick",id=R.id.head_back)//标题栏返回
	TextView tv_back;
	@ViewInject(click="btnClick",id=R.id.head_text)//标题栏文字
	TextView tv_title;
	@ViewInject(click="btnClick",id=R.id.mine_order_list_cttp)//订单列表
	ListView lv_car;
	
	/**
	 * The adapter is rebuilt each time message 1 is handled.
	 */
	private CtOrderListAdapter ctAdapter;
	private Handler mHandler;
	
	//参数
	private String username="";
	private Myshared myshared=null;
	private String version="";
	/**
	 * Filled by the request callback and read by the item click listener. List positions index
	 * into it directly.
	 */
	private ArrayList<OrderModel> ctLists=new ArrayList<OrderModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cttp_layout);
		init();
		getCar();
		// Message 1 is the only "what" value handled. Other messages are ignored.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1){
					ctAdapter= new CtOrderListAdapter(CTTPActivity.this, ctLists);
					lv_car.setAdapter(ctAdapter);
					
					lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent=new Intent(CTTPActivity.this, TicketDdxqActivity.class);
							// arg2 is the row position. It indexes ctLists because the adapter was
							// built from the same list.
							intent.putExtra("orderID", ctLists.get(arg2).getOrderID());
							intent.putExtra("outOrderID", ctLists.get(arg2).getOutsideorderid());
							intent.putExtra("fg", ctLists.get(arg2).getFg());//订单状态
							intent.putExtra("refundbuttonfg", ctLists.get(arg2).getRefundbuttonfg());//可申请退票显示不显示
							startActivity(intent);
						}
		            	
					});
				}
			}
		};
	}
	//初始化控件
	private void init(){
		tv_title.setText("我的订单");//标题栏文字
		version=StringUtil.getCurentVersion(CTTPActivity.this);//版本
		myshared=new Myshared(CTTPActivity.this);
		// The value stored under "token" is sent as the username, with an empty string when none
		// is saved.
		username=myshared.getString("token", "");
		tv_back.setOnClickListener(this);//返回键
	}
	//获取长途车订单
	private void getCar(){
		FinalHttp fh=new FinalHttp();
		AjaxParams  params =new AjaxParams();
		params.put("meraccount", "123");//商户号
		params.put("method", "GET");//get/post方式
		params.put("v", version);//版本号
		params.put("refid", "123");//接入ID
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		
		params.put("username", username);//用户名
	
		// The parameters are appended to the URL as a query string.
		fh.get(StringUrl.TicketOrderBuy+"?"+params.toString(), new AjaxCallBack<Object>() {
		@Override
	    public void onSuccess(Object t) {
		   
			String returnvalue=AnalyJson.getStringResult(t.toString(), "returnvalue");//结果接口
			// Only "0" is treated as success. Any other value leaves the list without an adapter
			// and shows no message.
			if(returnvalue.equals("0")){
				List<JSONObject> returnMsgList = AnalyJson.getJsonList(t.toString(), "Jyxorder");
				for (int i = 0; i < returnMsgList.size(); i++) { 
					try {
						String ordertype=returnMsgList.get(i).get("ordertype").toString();//订单类型
						String fg=returnMsgList.get(i).get("fg").toString();//订单状态
						//只要长途车已付款或退款已发起的
						if(ordertype.equals("长途车")&&(fg.contains("已付款") || fg.contains("退款已发起"))){
							
							// get() and getString() throw JSONException when a key is missing. The
							// catch below then skips only that entry.
							String startname=returnMsgList.get(i).get("startname").toString();//始发站
							String endname=returnMsgList.get(i).get("endname").toString();//到达站
							String cc=returnMsgList.get(i).get("cc").toString();
							String fcsj=returnMsgList.get(i).get("fcsj").toString();
							String outsideorderid=returnMsgList.get(i).get("outorderid").toString();//对外订单号
							String refundbuttonfg=returnMsgList.get(i).getString("refundbuttonfg");//是否显示申请退票button
							// cfsj is the last six characters of fcsj, so a 10-character fcsj
							// "abcdefghij" gives "efghij".
							String cfsj=fcsj.substring(fcsj.length()-6, fcsj.length());
							String orderid = returnMsgList.get(i).get("orderid").toString();
							OrderModel o=new OrderModel("", cc, fcsj, startname, endname, cfsj, "", "", "", fg, orderid, ordertype, outsideorderid);
							o.setRefundbuttonfg(refundbuttonfg);
							ctLists.add(o);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This is sent once per entry in the reply, including filtered ones, so the
					// adapter is rebuilt per entry. A reply with zero entries sends nothing.
					mHandler.sendEmptyMessage(1);
				}
			}
	    }
	
	});	
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled. Other clicks do nothing.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}
}
