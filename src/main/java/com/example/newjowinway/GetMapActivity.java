/*
 * Picks a place from the device's current location. onCreate starts a single locate on the shared
 * LocationTask with this activity as listener. onLocationGet stores the result and shows its
 * address. The OK button returns the place with result code 3.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.map.LocationTask;
import com.example.map.OnLocationGetListener;
import com.example.model.PositionEntity;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择地点：定位当前位置，显示地址，由用户命名后返回（resultCode 3）
 */
public class GetMapActivity extends FinalActivity implements OnLocationGetListener {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.getmap_address)
	TextView address;
	@ViewInject(id = R.id.getmap_name)
	EditText name;
	@ViewInject(id = R.id.getmap_ok, click = "btnClick")
	Button ok;
	/**
	 * Null until the first location arrives; OK refuses to return before then.
	 */
	private PositionEntity position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getmap);
		title.setText("选择地点");
		LocationTask task = LocationTask.getInstance(getApplicationContext());
		// The listener is set before startSingleLocate so the result reaches onLocationGet.
		task.setOnLocationGetListener(this);
		task.startSingleLocate();
	}

	@Override
	public void onLocationGet(PositionEntity entity) {
		position = entity;
		address.setText(entity.address);
	}

	@Override
	public void onRegeocodeGet(PositionEntity entity) {
	}

	public void btnClick(View v) {
		if (v.getId() == R.id.head_back) {
			finish();
		} else if (position == null || position.address == null) {
			ToastUtil.show(this, "未获取到位置，请稍候");
		} else {
			String n = name.getText().toString().trim();
			Intent intent = new Intent();
			// A blank name falls back to the address text.
			intent.putExtra("name", n.equals("") ? position.address : n);
			intent.putExtra("address", position.address);
			// Coordinates are returned as decimal strings under "lat" and "lng".
			intent.putExtra("lat", String.valueOf(position.latitude));
			intent.putExtra("lng", String.valueOf(position.longitude));
			setResult(3, intent);
			finish();
		}
	}
}
