/*
 * Backs a passenger picker list in which each row shows a name with a ticket-type label, an id, a
 * check box and an edit icon. Check state lives in mChecked, which runs parallel to the passenger
 * list by position. It starts all false, or is seeded from passengers already chosen, matched by
 * passId. Toggling a row's check box updates mChecked and, through attend ids, enables or greys
 * other rows by changing their blingIcon and redrawing. The caller sets icon and index before rows
 * are drawn; they decide whether check boxes are hidden and which extras the edit screen receives.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择乘客列表
 */
public class ChoosePassAdapter extends BaseAdapter {

  private Context context ;
  private List<PassengerModel> list;
  /**
   * One flag per passenger, by position. Its size is fixed in the constructor, so it matches list
   * only while list keeps that size.
   */
  public List<Boolean> mChecked;
  List<PassengerModel> checkedList;
  ListView ticketChoPasListView;
  public ListView getTicketChoPasListView() {
    return ticketChoPasListView;
  }

  public void setTicketChoPasListView(ListView ticketChoPasListView) {
    this.ticketChoPasListView = ticketChoPasListView;
  }

  HashMap<Integer, View> map = new HashMap<Integer, View>();

  public int dateFrom;
  /**
   * 1 or 2 selects the extras sent to the edit screen; any other value opens it with no extras.
   */
  public int index;
  /**
   * The value "h" hides each row's check box. It is compared with equals, so it must not be null.
   */
  public String icon = "";

  public int getDateFrom() {
    return dateFrom;
  }

  public void setDateFrom(int dateFrom) {
    this.dateFrom = dateFrom;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public ChoosePassAdapter(Context context , List<PassengerModel> list){
    this.context =context;
    this.list = list;
    mChecked = new ArrayList<Boolean>();
    for(int i=0;i<list.size();i++){
      mChecked.add(false);
    }
  }

  /**
   * Marks preselected rows: for each checkedList entry, every list entry with an equal passId is
   * set true. Example: checkedList ids [A] and list ids [B, A, A] give mChecked [false, true,
   * true]. Each checkedList entry needs a non-null passId, since equals is called on it.
   */
  public ChoosePassAdapter(Context context , List<PassengerModel> list, List<PassengerModel> checkedList){
    this.context =context;
    this.list = list;
    mChecked = new ArrayList<Boolean>();
    this.checkedList = checkedList;
    for(int i=0;i<list.size();i++){
      mChecked.add(false);
    }
    for(int i=0;i<checkedList.size();i++){
      String passId = checkedList.get(i).getPassId();
      for (int j=0;j<list.size();j++){
        if (passId.equals(list.get(j).getPassId())){
          mChecked.set(j,true);
        }
      }
    }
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
    View v = convertView;
    final PassengerModel o = list.get(position);
    final int p=position;

    ViewHolder holder = null;
    if (convertView == null) {
      v = LayoutInflater.from(context).inflate(R.layout.choosepass_item,
          null);
      holder = new ViewHolder();
      holder.checkBox1 = (CheckBox)v.findViewById(R.id.checkBox1);
      holder.textView1 = (TextView)v.findViewById(R.id.textView1);
      holder.passid = (TextView)v.findViewById(R.id.passid);
      holder.imageView1 = (ImageView)v.findViewById(R.id.imageView1);
      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    try {
      map.put(position, v);
      // The listener is attached before setChecked below, so any change event that call fires is
      // recorded against this position and not the one a recycled view showed before.
      holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          //当checkbox选项状态发生改变时，将相应的CheckBox的状态存在mChecked中
          if(isChecked) {
            // Checking a passenger enables every row whose attend id equals this passenger's id
            // key (blingIcon 1), and redraws once per match.
            mChecked.set(p, isChecked);
            for (int i = 0; i < list.size(); i++) {
              if (o.getPassengerIDKey().equals(
                  list.get(i).getAttendID())) {
                list.get(i).setBlingIcon(1);
                notifyDataSetChanged();
              }
            }

          }else {
            mChecked.set(p, isChecked);

            // Unchecking greys the linked rows only when this passenger is type 1, labelled adult.
            // Unchecking any other type leaves linked rows as they are.
            for (int i = 0; i < list.size(); i++) {
              if ((o.getPassengerIDKey().equals(
                  list.get(i).getAttendID()))
                  && (o.getType() == 1)) {
                list.get(i).setBlingIcon(0);
                notifyDataSetChanged();
              }
            }
          }

        }
      });

      if(icon.equals("h")){
        holder.checkBox1.setVisibility(View.GONE);
      }

      String name = o.getPassName();
      String id = o.getPassId();
      holder.checkBox1.setChecked(mChecked.get(position));

      // blingIcon 0 greys the row and makes the check box unclickable, and 1 restores a white row,
      // black text and a clickable box. Any other value leaves the styling a recycled view already
      // had.
      if(o.getBlingIcon() == 0){
        v.setBackgroundResource(R.color.bg_gray);
        holder.textView1.setTextColor(Color.GRAY);
        holder.checkBox1.setClickable(false);
      }else if(o.getBlingIcon() == 1){
        v.setBackgroundResource(R.color.white);
        holder.textView1.setTextColor(Color.BLACK);
        holder.checkBox1.setClickable(true);
      }

      // Type codes 1, 2 and 3 append labels for adult, child and free-ticket child; any other code
      // shows the bare name.
      switch (o.getType()) {
        case 1:
          holder.textView1.setText(name+"(成人)");
          break;
        case 2:
          holder.textView1.setText(name+"(儿童)");
          break;
        case 3:
          holder.textView1.setText(name+"(免票儿童)");
          break;
        default:
          holder.textView1.setText(name);
          break;
      }

      holder.passid.setText(id);

      // A new listener is set on each call, so a recycled row's edit icon opens the passenger now
      // at this position.
      holder.imageView1.setOnClickListener(new EditListener(position));

    } catch (Exception e) {
      e.printStackTrace();
    }

    return v;
  }

  private static class ViewHolder {
    public CheckBox checkBox1;
    public TextView textView1;
    public TextView passid;
    public ImageView imageView1;
  }

  class EditListener implements View.OnClickListener {

    private int position;

    public EditListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(context ,EditPassenger.class);
      // Index 1 sends the passenger with icon "ticket"; index 2 also sends icon "xc" and the
      // passenger's city. The passenger goes through putExtra, so PassengerModel must be
      // Serializable or Parcelable.
      if(1 == index){
        intent.putExtra("passitem", list.get(position));
        intent.putExtra("icon", "ticket");
      }else if(2 == index){
        intent.putExtra("passitem", list.get(position));
        intent.putExtra("icon", "xc");
        intent.putExtra("city", list.get(position).getCity());
      }
      context.startActivity(intent);
    }
  }
}
