/*
 * Lists plain strings for a filter popup and highlights the row whose position equals index, with
 * blue text on a light gray background; all other rows are black on white. setIndex moves the
 * highlight and triggers a redraw through notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;

/**
 * 筛选弹窗的选项列表，选中的一行高亮
 */
public class MyAdapterRight extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * Defaults to 0, so the first row is highlighted until setIndex is called; a value outside the
	 * list highlights nothing.
	 */
	private int index;

	public MyAdapterRight(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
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
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_adapter_right, null);
			text = (TextView) convertView.findViewById(R.id.item_my_adapter_right_text);
			// The tag holds the TextView itself instead of a holder object, since it is the only
			// view each row updates.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position));
		boolean chosen = position == index;
		text.setTextColor(chosen ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
		convertView.setBackgroundColor(chosen ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.WHITE);
		return convertView;
	}
}
