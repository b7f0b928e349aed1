/*
 * Shows each CommonLineModel as one text row, with the start and end cities joined by a dash. The
 * list is held by reference, so the owner changes it and then calls notifyDataSetChanged. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CommonLineModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 常用线路列表：出发城市 — 到达城市
 */
public class CommonLineAdapter extends BaseAdapter {
	private Context context;
	private List<CommonLineModel> list;

	public CommonLineAdapter(Context context, List<CommonLineModel> list) {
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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout_ attributes on the row's root element are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_common_line, null);
			holder = new ViewHolder();
			holder.line = (TextView) convertView.findViewById(R.id.item_common_line_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonLineModel m = list.get(position);
		holder.line.setText(m.getStart() + " — " + m.getEnd());
		return convertView;
	}

	private static class ViewHolder {
		TextView line;
	}
}
