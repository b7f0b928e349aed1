/*
 * Builds a coach ticket order from a timetable item passed in the Intent and lets the user pick
 * passengers, a ticket collector and an optional discount on child screens. It shows the running
 * total and submits the purchase. The child screens report back by result codes 20, 21 and 24, and
 * each result replaces the matching field before showTotal() redraws all the texts. sum() prices
 * passengers by type and feeds both the total line and the discount screen's orderPrice extra. A
 * successful purchase opens the ticket order detail screen as an unpaid order and closes this one.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 填写订单：班次、乘客（ChoosePassenger "ck"，结果20）、取票人（"qpr"，结果21）、优惠（TicketOrderYouhui，结果24）、合计，提交下单
 */
public class TicketOrderActivity extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.order_info)
	private TextView info;
	@ViewInject(id = R.id.order_passenger)
	private TextView passengerView;
	@ViewInject(id = R.id.order_qpr)
	private TextView qprView;
	@ViewInject(id = R.id.order_youhui)
	private TextView youhuiView;
	@ViewInject(id = R.id.order_total)
	private TextView totalView;
	@ViewInject(id = R.id.order_submit)
	private Button submit;

	/**
	 * Indexed by PassengerModel type: 1 is adult, 2 is child and 3 is free child, and index 0 is
	 * an empty suffix. Types must lie in 0–3 for showTotal() to index this array.
	 */
	private static final String[] TYPES = { "", "(成人)", "(儿童)", "(免票儿童)" };
	private TicketBookModel item;
	private String time;
	/**
	 * price is the full fare parsed from the item. childPrice is the child fare, or 0 when etpj is
	 * missing or not a number, and 0 also means there are no child tickets.
	 */
	private float price, childPrice;
	/**
	 * Replaced whole by each ChoosePassenger result, and submit is refused while it is empty.
	 */
	private List<PassengerModel> passengers = new ArrayList<PassengerModel>();
	private PassengerModel qpr;
	/**
	 * The discount choice returned by TicketOrderYouhui. An empty map means no discount, and its
	 * discountParameter, discountcardno and cardTypeID entries feed the total and the purchase
	 * request.
	 */
	private Map<String, String> youhui = new HashMap<String, String>();
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_order);
		title.setText("填写订单");
		item = (TicketBookModel) getIntent().getSerializableExtra("item");
		time = getIntent().getStringExtra("time");
		String etpj = getIntent().getStringExtra("etpj");
		// The full fare must be numeric, because unlike the child fare below, a parse failure here
		// is not caught.
		price = Float.parseFloat(item.getQppj());
		// Any parse failure, including a null etpj, falls back to 0, which means no child tickets.
		try {
			childPrice = Float.parseFloat(etpj);
		} catch (Exception e) {
			childPrice = 0;
		}
		username = new Myshared(this).getString("token", "");
		info.setText("车次" + item.getCc() + "  " + item.getCx() + "\n" + item.getStart() + " — " + item.getEnd() + "\n" + time
				+ " " + item.getStart_time() + "\n全票￥" + item.getQppj() + (childPrice > 0 ? "  儿童票￥" + etpj : "  无儿童票"));
		back.setOnClickListener(this);
		passengerView.setOnClickListener(this);
		qprView.setOnClickListener(this);
		youhuiView.setOnClickListener(this);
		submit.setOnClickListener(this);
		showTotal();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.order_passenger:
			// Sends both fares, with hasChildticket "1" only when a child fare exists.
			intent.setClass(this, ChoosePassenger.class).putExtra("icon", "ck").putExtra("price", price)
					.putExtra("chilePrice", childPrice).putExtra("hasChildticket", childPrice > 0 ? "1" : "0").putExtra("mpetflag", "1");
			// The request codes 1, 2 and 3 are never checked on return, because onActivityResult
			// branches on the result code instead.
			startActivityForResult(intent, 1);
			break;
		case R.id.order_qpr:
			startActivityForResult(intent.setClass(this, ChoosePassenger.class).putExtra("icon", "qpr"), 2);
			break;
		case R.id.order_youhui:
			intent.setClass(this, TicketOrderYouhui.class).putExtra("username", username).putExtra("cityID", item.getCityID())
					.putExtra("cc", item.getCc()).putExtra("type", "ticket").putExtra("orderPrice", money(sum()));
			startActivityForResult(intent, 3);
			break;
		case R.id.order_submit:
			// Passengers are checked before the collector, so with neither chosen only 请选择乘客 is
			// shown.
			if (passengers.isEmpty())
				ToastUtil.show(this, "请选择乘客");
			else if (qpr == null)
				ToastUtil.show(this, "请选择取票人");
			else
				buy();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled child screen, changes nothing but still
		// redraws. For code 21 only the first entry of the returned list is used, so the list must
		// hold at least one.
		if (resultCode == 20)
			passengers = (List<PassengerModel>) data.getSerializableExtra("passenger");
		else if (resultCode == 21)
			qpr = ((List<PassengerModel>) data.getSerializableExtra("qpr")).get(0);
		else if (resultCode == 24)
			youhui = (Map<String, String>) data.getSerializableExtra("youhui");
		showTotal();
	}

	/** 成人全票、儿童儿童票、免票儿童不收费 */
	private float sum() {
		// For example, an adult at 35.5, a child at 18 and a free child give 53.5. The float total
		// is rounded only later, by money().
		float sum = 0;
		for (PassengerModel p : passengers)
			sum += p.getType() == 1 ? price : p.getType() == 2 ? childPrice : 0;
		return sum;
	}

	/**
	 * new BigDecimal(v) takes the float's exact binary value, so half-up rounding to two places
	 * works on that value, not on its decimal text. After trailing zeros are stripped, 71.0 prints
	 * "71" and 53.5 prints "53.5".
	 */
	private static String money(float v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private void showTotal() {
		// Rebuilds the passenger, collector, discount and total texts from the current fields, so
		// it is safe to call after any change.
		StringBuilder b = new StringBuilder("选择乘客");
		for (PassengerModel p : passengers)
			b.append("\n").append(p.getPassName()).append(TYPES[p.getType()]).append(" ").append(p.getPassId());
		passengerView.setText(b);
		qprView.setText("取票人：" + (qpr == null ? "请选择" : qpr.getPassName()));
		String discount = youhui.get("discountParameter");
		youhuiView.setText(discount == null ? "优惠：不使用" : "优惠：-￥" + discount);
		// discountParameter is parsed as a float and subtracted from the sum, and the shown total
		// is clamped at 0. For example, a sum of 20 with a discount of 25 shows ￥0.
		float total = sum() - (discount == null ? 0 : Float.parseFloat(discount));
		totalView.setText("合计：￥" + money(Math.max(0, total)));
	}

	private void buy() {
		// Joins passenger keys with commas and no leading or trailing separator; for example, keys
		// a, b and c give "a,b,c".
		StringBuilder ids = new StringBuilder();
		for (PassengerModel p : passengers)
			ids.append(ids.length() == 0 ? "" : ",").append(p.getPassengerIDKey());
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("method", "BUY");
		params.put("username", username);
		params.put("cityID", item.getCityID());
		params.put("cc", item.getCc());
		params.put("rq", time);
		params.put("PassengerIDs", ids.toString());
		params.put("qprID", qpr.getPassengerIDKey());
		// With no discount chosen, both card values come from the empty map as null.
		params.put("discountcardno", youhui.get("discountcardno"));
		params.put("cardTypeID", youhui.get("cardTypeID"));
		// BUY goes to the same endpoint that MineOrderListActivity queries for the order list,
		// told apart here by the method parameter.
		new FinalHttp().get(StringUrl.TicketOrderBuy + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String s = t.toString();
				// Code "0000" means the order was created. The new ids open the detail screen as
				// 未付款订单 with refund flag "0", and finishing this screen keeps back from returning
				// to the filled form.
				if (AnalyJson.getStringResult(s, "Code").equals("0000")) {
					Intent intent = new Intent(TicketOrderActivity.this, TicketDdxqActivity.class);
					intent.putExtra("orderID", AnalyJson.getStringResult(s, "orderid"));
					intent.putExtra("outOrderID", AnalyJson.getStringResult(s, "outorderid"));
					intent.putExtra("fg", "未付款订单");
					intent.putExtra("refundbuttonfg", "0");
					startActivity(intent);
					finish();
				} else {
					ToastUtil.show(TicketOrderActivity.this, AnalyJson.getStringResult(s, "Msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(TicketOrderActivity.this, "网络连接异常");
			}
		});
	}
}
