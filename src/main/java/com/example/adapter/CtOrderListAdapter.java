/*
 * Renders a list of coach orders, inflating a fresh row on each call. Each row shows start and end
 * station, departure time, date, bus number and a status label. The end-time field is always
 * hidden, and a status containing the cancelled marker gets a dark background.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.OrderModel;
import com.example.newjowinway.R;

import java.util.List;

public class CtOrderListAdapter extends BaseAdapter
{
  private Context context;
  private List<OrderModel> lists;
  
  public CtOrderListAdapter(Context context,List<OrderModel> lists){
    this.context = context;
    this.lists = lists;
  }

  @Override
  public int getCount()
  {
    return lists.size();
  }

  @Override
  public Object getItem(int position)
  {
    return lists.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final OrderModel entity = lists.get(position);
    
    // convertView is ignored, so every call inflates a new row. Styling set below, such as the
    // cancelled background, never carries over to another order.
    View view = LayoutInflater.from(context).inflate(R.layout.item_mine_order_changtu, null);
    ViewHolder holder = new ViewHolder();
    holder.start_station = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_start_station);
    holder.end_station = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_end_station);
    holder.start_time = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_start_time);
    holder.end_time = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_end_time);
    holder.date = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_date);
    holder.bus_number = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_bus_number);
    holder.fgCancel = (TextView)view.findViewById(R.id.mine_order_ct_item_tv_show_canceled);
    view.setTag(holder);
    holder.start_station.setText(entity.getStartStation());
    holder.end_station.setText(entity.getEndStation());
    // The time is prefixed with a "departure time" label, with no separator between them.
    holder.start_time.setText("出发时间"+entity.getStartTime());
    holder.end_time.setVisibility(View.GONE);
    holder.date.setText(entity.getDate());
    holder.bus_number.setText(entity.getTrainNumber());
    // Matches any status text that contains "已取消" (cancelled). getFg must return non-null, since
    // contains is called on it.
    if(entity.getFg().contains("已取消")){
      holder.fgCancel.setBackgroundColor(context.getResources().getColor(R.color.black2));
    }
    holder.fgCancel.setText(entity.getFg());
    return view;
  }
  
  private static class ViewHolder{
    public TextView start_station;
    public TextView end_station;
    public TextView start_time;
    public TextView end_time;
    public TextView date;
    public TextView bus_number;
    public TextView price;
    public TextView fgCancel;
  }
  

}
