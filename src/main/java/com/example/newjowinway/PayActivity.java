/*
 * Shows a summary of one order and, on submit, asks the server for its payment state and reports
 * it. onCreate reads either the travel extras or the ticket and intercity extras, depending on the
 * icon extra. It keeps the chosen order id in a field that pay() later sends. In the response,
 * Code takes priority: any value other than "0000" replaces the paid or unpaid text with the
 * server message.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 订单支付：汽车票和城际约租传 "orderID"、"start"、"end"，旅游传 "ddh"、"shangpinmiaoshu"；"zje" 为应付金额
 */
public class PayActivity extends FinalActivity {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.pay_info)
	private TextView info;
	@ViewInject(id = R.id.pay_state)
	private TextView state;
	@ViewInject(id = R.id.pay_submit)
	private Button submit;

	/**
	 * Set once in onCreate from the ddh or orderID extra, and sent by pay() as orderid.
	 */
	private String orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.pay);
		title.setText("订单支付");
		Intent intent = getIntent();
		// Only the exact value "lvyou" selects the travel extras; a missing icon extra counts as
		// not travel.
		boolean lvyou = "lvyou".equals(intent.getStringExtra("icon"));
		orderID = intent.getStringExtra(lvyou ? "ddh" : "orderID");
		CharSequence what = lvyou ? intent.getCharSequenceExtra("shangpinmiaoshu")
				: intent.getCharSequenceExtra("start") + " — " + intent.getCharSequenceExtra("end");
		info.setText("订单号：" + orderID + "\n" + what + "\n应付金额：￥" + intent.getCharSequenceExtra("zje"));
		back.setOnClickListener(v -> finish());
		submit.setOnClickListener(v -> pay());
	}

	private void pay() {
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("username", new Myshared(this).getString("token", ""));
		params.put("orderid", orderID);
		new FinalHttp().get(StringUrl.getTn + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String s = t.toString();
				// paystate "1" gives 支付成功 and any other value gives 订单未支付. Both are then replaced
				// by the server Msg whenever Code is not "0000".
				String msg = "1".equals(AnalyJson.getStringResult(s, "paystate")) ? "支付成功" : "订单未支付";
				if (!"0000".equals(AnalyJson.getStringResult(s, "Code")))
					msg = AnalyJson.getStringResult(s, "Msg");
				// The result is shown both in the state view, where it stays, and as a short
				// toast.
				state.setText(msg);
				ToastUtil.show(PayActivity.this, msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(PayActivity.this, "网络连接异常");
			}
		});
	}
}
