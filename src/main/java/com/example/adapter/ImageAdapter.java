/*
 * Shows one picture per item from a list of page models. A click opens NewsDetail with that item's
 * url, time and title. Rows are recycled, but the image view is looked up and the click listener
 * replaced on each call, so a reused row shows and opens the current item.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.imageview.SmartImageView;
import com.example.model.VenueDetailPagerModel;
import com.example.newjowinway.NewsDetail;
import com.example.newjowinway.R;

import java.util.List;

/**
 * Shows one picture per item; a click opens the matching news detail.
 */
public class ImageAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mInflater;
  private List<VenueDetailPagerModel> imageIdList;

  public ImageAdapter(Context c ,List<VenueDetailPagerModel> imageIdList) {
    this.mContext = c;
    this.imageIdList = imageIdList;
    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // The list must not be null.
    if (imageIdList.isEmpty()) {
      return 0;
    }else
      return imageIdList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position rather than the model.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.image_item, null);
    }
    SmartImageView i = (SmartImageView) convertView.findViewById(R.id.home_imgView);
    if (!imageIdList.isEmpty()) {
      i.setImageUrl(imageIdList.get(position).getPic(),R.mipmap.wnd_back,R.mipmap.wnd_back);
      convertView.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
          // The model is read at click time, so it reflects the list as it is then. Any exception
          // while building or starting the intent is swallowed, and the click does nothing.
          try{
            Intent intent = new Intent(mContext, NewsDetail.class);
            intent.putExtra("url", imageIdList.get(position).getUrl());
            intent.putExtra("time", imageIdList.get(position).getTime());
            intent.putExtra("title", imageIdList.get(position).getTitle());
            mContext.startActivity(intent);
          }catch(Exception ex){

          }
        }
      });
    }
    return convertView;

  }
}
