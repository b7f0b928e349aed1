/*
 * Shows the passengers of one ticket order as list rows, each with name, ID card, insurance text,
 * seat number, seat type and a refund button. Whether the button is shown depends on the order
 * status text fg. A click passes that row's seat number to refundIsValid, which sends a GET
 * request. On code "0000" it opens TuiPiaoActivity with the refund details; on any other code it
 * shows the server's message as a toast. The order id, outer order id and username are set once in
 * the constructor and shared by every row.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.newjowinway.R;
import com.example.newjowinway.TuiPiaoActivity;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TicketOrderDdxqCcrAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> list;
	/**
	 * Order status text; getView matches substrings of it to decide whether each row's refund
	 * button is shown.
	 */
	private String fg;
	private String refundbuttonfg;
	/**
	 * Overwritten with the current app version at the start of every refund check, then sent as
	 * the "v" parameter.
	 */
	private String version="";
	String orderID;
	String outOrderID;
	private String username="";//用户信息
	/**
	 * The list reference is stored as given, and getCount, getItem and getView read it directly.
	 */
	public TicketOrderDdxqCcrAdapter(Context context, List<Map<String,String>> list,String fg,String refundbuttonfg,String username,String orderID,String outOrderID){
		this.context=context;
		this.list=list;
		this.fg=fg;
		this.refundbuttonfg=refundbuttonfg;
		this.username=username;
		this.orderID=orderID;
		this.outOrderID=outOrderID;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Map<String,String> map=list.get(position);
		// A view is inflated only when there is no recycled one to reuse; the holder stored with
		// setTag lets later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_tic_ddxq_item,null);
			holder = new ViewHolder();
			holder.tic_order_ddxq_tv_ccr_name=(TextView)convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_name);
			holder.tic_order_ddxq_tv_ccr_id=(TextView)convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_id);
			holder.tic_order_ddxq_tv_ccr_ins=(TextView)convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_ins);
			holder.tuipiao_btn=(Button)convertView.findViewById(R.id.tuipiao_btn);
			holder.seatno_tv=(TextView)convertView.findViewById(R.id.seatno_tv);
			holder.seattype_tv=(TextView)convertView.findViewById(R.id.seattype_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, for example from a null fg, is only printed, and the row is
		// still returned with whatever was bound before it.
		try {
			final String name=map.get("name");
			String idCard=map.get("idCard");
			String insStr=map.get("insStr");
			// Final so the click listener below can capture this row's seat number.
			final String seatno=map.get("seatno");
			String seatfg=map.get("seatfg");
			holder.tic_order_ddxq_tv_ccr_name.setText(name);
			holder.tic_order_ddxq_tv_ccr_id.setText(idCard);
			holder.tic_order_ddxq_tv_ccr_ins.setText(insStr);
			holder.seatno_tv.setText("座位号："+seatno);
			holder.seattype_tv.setText(seatfg);
			// The button is shown if fg contains any of the three status phrases (paid, refunded,
			// refund initiated) and hidden otherwise; for example fg "已付款" makes it visible.
			if (fg.contains("已付款") || fg.contains("已退票") || fg.contains("退款已发起")) {
				holder.tuipiao_btn.setVisibility(View.VISIBLE);
			} else {
				holder.tuipiao_btn.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a recycled row always checks the seat of the
			// row it now shows.
			holder.tuipiao_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refundIsValid(seatno);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private static class ViewHolder {
		public TextView tic_order_ddxq_tv_ccr_name;
		public TextView tic_order_ddxq_tv_ccr_ins;
		public TextView tic_order_ddxq_tv_ccr_id;
		public Button tuipiao_btn;
		public TextView seatno_tv;
		public TextView seattype_tv;

	}
	/**
	 * 判断能否退票
	 * @param seatno
	 */
	private void  refundIsValid(final String  seatno){
		// Read fresh on each call rather than once in the constructor.
		version=StringUtil.getCurentVersion(context);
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
		params.put("seatno", seatno);
		// The parameters are appended to the URL as a query string and sent as a GET.
		fh.get(StringUrl.refundIsValid1+"?"+params.toString(), new AjaxCallBack<Object>() {

			// A failed request produces no toast or other feedback.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onSuccess(Object t) {
				// The response text is parsed separately for each field: Code, PrefundPrice and
				// PrefundFee.
				String code=AnalyJson.getStringResult(t.toString(), "Code");
				String prefundPrice=AnalyJson.getStringResult(t.toString(), "PrefundPrice");
				String sxf=AnalyJson.getStringResult(t.toString(), "PrefundFee");
				// Only the exact code "0000" opens the refund screen; any other code shows the
				// server's Msg field.
				if (code.equals("0000")) {
					Intent intent2=new Intent(context,TuiPiaoActivity.class);
					intent2.putExtra("orderid", orderID);
					intent2.putExtra("outorderID", outOrderID);
					intent2.putExtra("prefundPrice", prefundPrice);
					intent2.putExtra("sxf", sxf);
					intent2.putExtra("username", username);
					intent2.putExtra("seatno", seatno);
					// The icon extra is always 1 from this adapter.
					intent2.putExtra("icon", 1);
					context.startActivity(intent2);
				} else {
					String msg=AnalyJson.getStringResult(t.toString(), "Msg");
					ToastUtil.show(context, msg);
				}

			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position is used as the item id, so ids are not stable if the list changes.
		return position;
	}


}
