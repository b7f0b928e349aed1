/*
 * Binds each MineDiscount to a recycled row showing its amount, validity, status flag and service
 * type. The ViewHolder is kept in the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.MineDiscount;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 我的红包列表：金额、使用期限、状态、适用业务
 */
public class MainDiscountAdapter extends BaseAdapter {
	private Context context;
	private List<MineDiscount> list;

	public MainDiscountAdapter(Context context, List<MineDiscount> list) {
		this.context = context;
		this.list = list;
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
			// The list is used by reference; changes to it appear after the owner calls
			// notifyDataSetChanged.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main_discount, null);
			holder = new ViewHolder();
			holder.discount = (TextView) convertView.findViewById(R.id.item_main_discount_discount);
			holder.usedate = (TextView) convertView.findViewById(R.id.item_main_discount_usedate);
			holder.fg = (TextView) convertView.findViewById(R.id.item_main_discount_fg);
			holder.service = (TextView) convertView.findViewById(R.id.item_main_discount_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MineDiscount m = list.get(position);
		// A null amount, flag or service type shows as empty, since TextView treats null text as
		// empty.
		holder.discount.setText(m.getDiscount());
		// Only the validity gets a label prefix; the other three values are shown exactly as the
		// model holds them.
		holder.usedate.setText("有效期：" + m.getUsedate());
		holder.fg.setText(m.getFg());
		holder.service.setText(m.getServiceType());
		return convertView;
	}

	private static class ViewHolder {
		TextView discount, usedate, fg, service;
	}
}
