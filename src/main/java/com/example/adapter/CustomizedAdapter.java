/*
 * Binds each CustomizedModel to a row showing start, end, departure time, price, a role label and
 * the line state. Rows are recycled through a ViewHolder stored in the view's tag. Every field is
 * set on each call, so no text from a previous item is left behind.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CustomizedModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 定制公交/校车线路列表：起点、终点、发车时间、票价、线路状态
 */
public class CustomizedAdapter extends BaseAdapter {
	private Context context;
	private List<CustomizedModel> list;

	public CustomizedAdapter(Context context, List<CustomizedModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customized, null);
			holder = new ViewHolder();
			holder.start = (TextView) convertView.findViewById(R.id.item_customized_start);
			holder.end = (TextView) convertView.findViewById(R.id.item_customized_end);
			holder.time = (TextView) convertView.findViewById(R.id.item_customized_time);
			holder.price = (TextView) convertView.findViewById(R.id.item_customized_price);
			holder.type = (TextView) convertView.findViewById(R.id.item_customized_type);
			holder.state = (TextView) convertView.findViewById(R.id.item_customized_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomizedModel m = list.get(position);
		holder.start.setText(m.getStart());
		holder.end.setText(m.getEnd());
		// When dateTime is null only time shows; otherwise the two are joined by a space and
		// trimmed. For example, dateTime "D" and time "07:30" give "D 07:30", and an empty
		// dateTime gives just "07:30" after the trim.
		holder.time.setText(((m.getDateTime() == null ? "" : m.getDateTime() + " ") + m.getTime()).trim());
		holder.price.setText("￥" + m.getPrice());
		// 1 我的发起，2 我的参与；其他（如搜索结果）不显示
		holder.type.setText("1".equals(m.getType()) ? "我的发起" : "2".equals(m.getType()) ? "我的参与" : "");
		// A null state is shown as empty text, so a recycled row does not keep the previous item's
		// state.
		holder.state.setText(m.getLinestate() == null ? "" : m.getLinestate());
		return convertView;
	}

	private static class ViewHolder {
		TextView start, end, time, price, type, state;
	}
}
