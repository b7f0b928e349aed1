/*
 * Shows the signed-in user's full order list and opens the matching detail screen for a tapped
 * order. Every onResume reloads the list from the server using the saved token, so coming back
 * from a detail screen shows refreshed order states. The success callback turns each order JSON
 * object into an OrderModel. It then replaces both the lists field and the ListView adapter with
 * the same new list, which keeps tap positions aligned with the visible rows. A tapped order picks
 * one of three detail activities by its order type and passes the ids, status flag and
 * refund-button flag.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DzOrderListAdapter;
import com.example.model.OrderModel;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的订单：全部订单，点击进入对应的订单详情
 */
public class MineOrderListActivity extends FinalActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.head_back)
	TextView tv_back;
	@ViewInject(id = R.id.head_text)
	TextView tv_title;
	@ViewInject(id = R.id.mine_order_list)
	ListView lv_order;

	/**
	 * Holds the orders behind the current adapter. It is replaced, not changed in place, on each
	 * successful reload, and stays empty until the first one.
	 */
	private List<OrderModel> lists = new ArrayList<OrderModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_order_list);
		tv_title.setText("我的订单");
		tv_back.setOnClickListener(this);
		lv_order.setOnItemClickListener(this);
	}

	//回到本页时刷新订单状态
	@Override
	protected void onResume() {
		super.onResume();
		getOrders();
	}

	/**
	 * Runs from onResume, so it fires on first show and on every return, and each call starts a
	 * new request.
	 */
	private void getOrders() {
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("timestamp", "585624");
		// The token saved in preferences goes out as username, or an empty string when none is
		// stored.
		params.put("username", new Myshared(this).getString("token", ""));
		new FinalHttp().get(StringUrl.TicketOrderBuy + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Any returnvalue other than "0" counts as an error: the server Msg is toasted and
				// the current list and adapter stay as they were.
				if (!AnalyJson.getStringResult(t.toString(), "returnvalue").equals("0")) {
					ToastUtil.show(MineOrderListActivity.this, AnalyJson.getStringResult(t.toString(), "Msg"));
					return;
				}
				List<OrderModel> orders = new ArrayList<OrderModel>();
				for (JSONObject o : AnalyJson.getJsonList(t.toString(), "Jyxorder")) {
					String fcsj = o.optString("fcsj");
					// With 16 or more characters, characters 0–9 go to the date slot and 11–15 to
					// the time slot, skipping the separator at index 10. A shorter value goes in
					// whole as the date with an empty time, which also keeps substring from
					// throwing.
					boolean full = fcsj.length() >= 16;
					OrderModel m = new OrderModel("", o.optString("cc"), full ? fcsj.substring(0, 10) : fcsj, o.optString("startname"),
							o.optString("endname"), full ? fcsj.substring(11, 16) : "", "", "", "", o.optString("fg"), o.optString("orderid"),
							o.optString("ordertype"), o.optString("outorderid"));
					m.setRefundbuttonfg(o.optString("refundbuttonfg"));
					orders.add(m);
				}
				// Field and adapter take the same new list, so a position in onItemClick indexes
				// exactly the row that was tapped.
				lists = orders;
				lv_order.setAdapter(new DzOrderListAdapter(MineOrderListActivity.this, orders));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(MineOrderListActivity.this, "网络连接异常");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes lists directly, which depends on the adapter having been built from
		// this same list.
		OrderModel o = lists.get(position);
		Intent intent = new Intent();
		// 长途车 orders go to TicketDdxqActivity with the outside id under outOrderID. 城际约租 goes to
		// CjyzDdxqActivity and every other type to LvDdxqActivity, and both of these also receive
		// the type and the outside id.
		if (o.getOrderType().equals("长途车")) {
			intent.setClass(this, TicketDdxqActivity.class);
			intent.putExtra("outOrderID", o.getOutsideorderid());
		} else {
			intent.setClass(this, o.getOrderType().equals("城际约租") ? CjyzDdxqActivity.class : LvDdxqActivity.class);
			intent.putExtra("orderType", o.getOrderType());
			intent.putExtra("outsideorderid", o.getOutsideorderid());
		}
		// These three extras are sent for every order type.
		intent.putExtra("orderID", o.getOrderID());
		intent.putExtra("fg", o.getFg());
		intent.putExtra("refundbuttonfg", o.getRefundbuttonfg());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back)
			finish();
	}
}
