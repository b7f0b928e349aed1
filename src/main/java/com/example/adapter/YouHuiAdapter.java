/*
 * Lists coupons and discount cards, each a map of server fields, and shows for each the amount the
 * user would pay after applying it to orderPrice. Rows are recycled through a ViewHolder in the
 * tag. orderPrice is fixed at construction.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 可用的优惠券（cardTypeID "0000"）和优惠卡，显示面额、期限和抵扣后的实付金额
 */
public class YouHuiAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private float orderPrice;

	public YouHuiAdapter(Context context, List<Map<String, String>> list, float orderPrice) {
		this.context = context;
		this.list = list;
		this.orderPrice = orderPrice;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_youhui, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_youhui_name);
			holder.price = (TextView) convertView.findViewById(R.id.item_youhui_price);
			holder.range = (TextView) convertView.findViewById(R.id.item_youhui_range);
			holder.pay = (TextView) convertView.findViewById(R.id.item_youhui_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		String discount = m.get("discountParameter");
		// Any cardTypeID other than "0000", including a missing one, is labeled as a card.
		holder.name.setText(("0000".equals(m.get("cardTypeID")) ? "优惠券 " : "优惠卡 ") + m.get("discountcardno"));
		holder.price.setText("￥" + discount);
		holder.range.setText("有效期：" + m.get("useInRange"));
		try {
			// Pay is orderPrice minus discountParameter, floored at zero and shown with two
			// decimals. For example, orderPrice 25.5 with discount "10" gives "实付￥15.50", and a
			// discount of "30" gives "实付￥0.00".
			holder.pay.setText("实付￥" + new DecimalFormat("0.00").format(Math.max(0, orderPrice - Float.parseFloat(discount))));
		} catch (Exception e) {
			holder.pay.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name, price, range, pay;
	}
}
