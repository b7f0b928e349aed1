/*
 * Lists passengers or students with a radio button each, and keeps the selection in the checked
 * set rather than in the views. A row click toggles its item, clearing the set first unless icon
 * is "xc", and then resyncs every visible row's button. The edit link opens EditPassenger with the
 * row's model. The click handlers read icon and city when they fire, so set these before rows are
 * clicked.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 取票人（icon "ticket"，单选）或学生（icon "xc"，可多选）列表。选中状态保存在适配器中，
 * 绑定到每行的 R.id.radioButton，调用方按位置逐行读取。
 */
public class QprAdapter extends BaseAdapter {
	private Context context;
	private List<PassengerModel> list;
	/**
	 * PassengerModel does not override equals or hashCode, so membership is by object identity;
	 * items replaced by freshly built objects lose their selection.
	 */
	private Set<PassengerModel> checked = new HashSet<PassengerModel>();
	private String icon = "";
	private String city;

	public QprAdapter(Context context, List<PassengerModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCity(String city) {
		this.city = city;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qpr, null);
			holder = new ViewHolder();
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
			holder.name = (TextView) convertView.findViewById(R.id.item_qpr_name);
			holder.passid = (TextView) convertView.findViewById(R.id.item_qpr_id);
			holder.edit = (TextView) convertView.findViewById(R.id.item_qpr_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PassengerModel o = list.get(position);
		holder.name.setText(o.getPassName());
		holder.passid.setText(o.getPassId());
		// The tag lets the click handler map any visible button back to its model when resyncing.
		holder.radioButton.setTag(o);
		holder.radioButton.setChecked(checked.contains(o));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean now = !checked.contains(o);
				// In single choice, clicking the row that is already selected leaves nothing
				// selected: now is false, and remove does nothing after clear.
				if (!icon.equals("xc")) {// 取票人只能选一个
					checked.clear();
				}
				if (now) {
					checked.add(o);
				} else {
					checked.remove(o);
				}
				// Other rows hold their own buttons, so all visible children of the list are
				// updated; off-screen rows pick up the set when getView rebinds them.
				for (int i = 0; i < parent.getChildCount(); i++) {
					RadioButton rb = (RadioButton) parent.getChildAt(i).findViewById(R.id.radioButton);
					if (rb != null && rb.getTag() != null) {
						rb.setChecked(checked.contains(rb.getTag()));
					}
				}
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditPassenger.class);
				intent.putExtra("passitem", o);
				intent.putExtra("icon", icon);
				if (icon.equals("xc")) {
					intent.putExtra("city", city);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		RadioButton radioButton;
		TextView name, passid, edit;
	}
}
