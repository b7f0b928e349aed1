/*
 * Lets the user pick a discount coupon or card for an order and returns the choice to the caller
 * with result code 24. onCreate reads the extras and starts one request, which fills the list with
 * coupons ("Yhq") and cards ("Yhk"). Both kinds are stored as maps with the same four keys.
 * Tapping a row returns its map under "youhui"; the header back button and the back key return an
 * empty map instead. Coupons are kept only if their amount is below the order price, while cards
 * are always kept.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.YouHuiAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.io.Serializable;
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
 * 优惠券
 *
 */
public class TicketOrderYouhui extends FinalActivity {

	@ViewInject(id = R.id.youhui)
	private ListView youhuiList;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	private String cc, cityID, username, type;
	private String ServiceTypeID = "";
	/**
	 * Replaced in onCreate by the parsed "orderPrice" extra, so the 5 is used only before
	 * onCreate.
	 */
	private float orderPrice = 5;
	private String version = "";
	/**
	 * Shared by the adapter and the click handler, so a row's position indexes straight into this
	 * list.
	 */
	List<Map<String, String>> adapterListQuan = new ArrayList<Map<String, String>>();

	YouHuiAdapter quanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_youhui_kj);
		title.setText("优惠红包");
		version = StringUtil.getCurentVersion(TicketOrderYouhui.this);
		Intent intent = super.getIntent();
		username = intent.getStringExtra("username");
		cityID = intent.getStringExtra("cityID");
		cc = intent.getStringExtra("cc");
		type = intent.getStringExtra("type");
		ServiceTypeID = intent.getStringExtra("ServiceTypeID");
		// The extra must be present and numeric, or parseFloat throws and the screen fails to
		// open.
		orderPrice = Float.parseFloat(intent.getStringExtra("orderPrice"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty map tells the caller that nothing was chosen.
				Intent intent = new Intent();
				Map<String, String> map = new HashMap<String, String>();
				intent.putExtra("youhui", (Serializable) map);
				TicketOrderYouhui.this.setResult(24, intent);
				TicketOrderYouhui.this.finish();
			}
		});
		checkDiscount(cityID, cc);

	}

	private void checkDiscount(String cityID, String cc) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityID);
		params.put("username", username);
		params.put("cc", cc);
		// type must be non-null; "dzgj", "ticket" and "dzxc" map to "01", "04" and "02", and any
		// other value sends no ServiceTypeID.
		if (type.equals("dzgj")) {
			params.put("ServiceTypeID", "01");
		} else if (type.equals("ticket")) {
			params.put("ServiceTypeID", "04");
		} else if (type.equals("dzxc")) {
			params.put("ServiceTypeID", "02");
		}
		Log.i("www", StringUrl.Discounts);
		fh.get(StringUrl.Discounts + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> quanList = AnalyJson.getJsonList(t
								.toString(), "Yhq");
						List<JSONObject> kaList = AnalyJson.getJsonList(t
								.toString(), "Yhk");
						// The toast is only a notice; the empty list is still attached below.
						if (quanList.isEmpty() && kaList.isEmpty()) {
							ToastUtil.show(TicketOrderYouhui.this, "暂无可用的优惠券或优惠卡");
						}
						if (!quanList.isEmpty() && quanList != null) {
							for (int i = 0; i < quanList.size(); i++) {
								try {
									String discountcardno = quanList.get(i)
											.getString("discountID");
									String useInRange = quanList.get(i)
											.getString("usedate");
									String discountParameter = quanList.get(i)
											.getString("discount");
									Map<String, String> map = new HashMap<String, String>();
									// The amount must be strictly below the order price: with
									// orderPrice 5, a discount of "5" is dropped and "4.5" is
									// kept.
									if (Float.parseFloat(discountParameter) < orderPrice) {
										map.put("discountcardno",
												discountcardno);
										map.put("useInRange", useInRange);
										map.put("discountParameter",
												discountParameter);
										// Coupons carry no card type, so "0000" marks them; cards
										// keep the cardTypeID from the reply.
										map.put("cardTypeID", "0000");
										adapterListQuan.add(map);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// Cards are not compared with the order price; each one is listed.
						if (!kaList.isEmpty() && kaList != null) {
							for (int i = 0; i < kaList.size(); i++) {
								try {
									String discountcardno = kaList.get(i)
											.getString("discountcardno");
									String useInRange = kaList.get(i)
											.getString("useInRange");
									String discountParameter = kaList.get(i)
											.getString("discountParameter");
									String cardTypeID = kaList.get(i)
											.getString("cardTypeID");
									Map<String, String> map = new HashMap<String, String>();
									map.put("discountcardno", discountcardno);
									map.put("useInRange", useInRange);
									map.put("discountParameter",
											discountParameter);
									map.put("cardTypeID", cardTypeID);
									adapterListQuan.add(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// The adapter also receives orderPrice along with the rows.
						quanAdapter = new YouHuiAdapter(TicketOrderYouhui.this,
								adapterListQuan, orderPrice);
						youhuiList.setAdapter(quanAdapter);
						StringUtil.setListViewHeight(youhuiList,
								TicketOrderYouhui.this);
						youhuiList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The chosen map is returned as is, with keys
										// discountcardno, useInRange, discountParameter and
										// cardTypeID.
										Intent intent = new Intent();
										intent
												.putExtra(
														"youhui",
														(Serializable) adapterListQuan
																.get(position));
										TicketOrderYouhui.this.setResult(24,
												intent);
										TicketOrderYouhui.this.finish();
									}
								});
					}
				});
	}

	/**
	 * 拦截返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, sets the empty result and finishes; the
		// event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Map<String, String> map = new HashMap<String, String>();
			intent.putExtra("youhui", (Serializable) map);
			TicketOrderYouhui.this.setResult(24, intent);
			TicketOrderYouhui.this.finish();
		}

		return super.onKeyDown(keyCode, event);

	}

}
