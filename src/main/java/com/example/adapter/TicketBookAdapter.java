/*
 * Binds each TicketBookModel to a recycled row with departure time, boarding and alighting
 * stations, full fare, run number and ticket availability. The ViewHolder in the row's tag keeps
 * the six TextViews, so findViewById runs only on first inflation.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.TicketBookModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 班次列表：发车时间、上下车站、票价、车次、余票
 */
public class TicketBookAdapter extends BaseAdapter {
	private Context context;
	private List<TicketBookModel> list;

	public TicketBookAdapter(Context context, List<TicketBookModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket_book, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.item_ticket_book_time);
			holder.start = (TextView) convertView.findViewById(R.id.item_ticket_book_start);
			holder.end = (TextView) convertView.findViewById(R.id.item_ticket_book_end);
			holder.price = (TextView) convertView.findViewById(R.id.item_ticket_book_price);
			holder.cc = (TextView) convertView.findViewById(R.id.item_ticket_book_cc);
			holder.sp = (TextView) convertView.findViewById(R.id.item_ticket_book_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TicketBookModel m = list.get(position);
		// start_time may carry a second time in parentheses, as the model's field comment notes,
		// and is shown unchanged.
		holder.time.setText(m.getStart_time());
		holder.start.setText(m.getStart());
		holder.end.setText(m.getEnd());
		// The price column shows the full fare qppj with a yuan sign; for example, qppj "35" shows
		// "￥35".
		holder.price.setText("￥" + m.getQppj());
		holder.cc.setText("车次：" + m.getCc());
		// sp is shown as the server sends it, with no label.
		holder.sp.setText(m.getSp());
		return convertView;
	}

	private static class ViewHolder {
		TextView time, start, end, price, cc, sp;
	}
}
