/*
 * Runs the personal-centre page, which shows the stored "userid" or "未登录" and opens a screen for
 * each tapped row. Login state is the cached username string: it is read from Myshared in initView
 * and read again in onResume and onRestart. onClick relies on that cached value to send a user
 * with no id to LoginActivity instead of the target screen. The same target activities are reused
 * with different "icon" extras to serve two rows each.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.newjowinway.wxapi.CTTPActivity;
import com.example.utils.Myshared;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MineActivity extends FinalActivity implements OnClickListener{
	@ViewInject(id=R.id.mine_red_encelope_rl)
	private RelativeLayout hongbao;//红包
	
	@ViewInject(id=R.id.mine_feedback_rl)
	private RelativeLayout yjfk;//意见反馈
	
	@ViewInject(id=R.id.mine_custom_bus_rl)
	private RelativeLayout custom_bus;//我的专线
	
	@ViewInject(id=R.id.mine_custom_school_bus_rl)
	private RelativeLayout custom_school_bus;//我的校车
	
	@ViewInject(id=R.id.mine_order_rl)
	private RelativeLayout order;//我的订单
	
	@ViewInject(id=R.id.mine_about_newjoun_rl)
	private RelativeLayout about;//关于交运行
	
	@ViewInject(id=R.id.mine_person_inf)
	private ImageView personInf;//个人信息
	
	@ViewInject(id=R.id.mine_common_passenger_rl)
	private RelativeLayout passenger;//常用乘车人
	
	@ViewInject(id=R.id.mine_common_student_rl)
	private RelativeLayout student;//常用学生
	
	@ViewInject(id=R.id.mine_order_cttp)
	private RelativeLayout cttp;
	
	@ViewInject(id=R.id.yezz)
	private TextView yezz;//营业执照
	
	@ViewInject(id=R.id.mine_username)
	private TextView mine_username;//账号
	/**
	 * This cached copy of the stored "userid" is what every login check in onClick tests. An empty
	 * string means not logged in.
	 */
	private String username;//账号
	
	/**
	 * Created in initView during onCreate, which always runs before onResume and onRestart read
	 * from it.
	 */
	private Myshared myshared=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine);
		initView();
	}

	private void initView() {
		myshared=new Myshared(this);
		// The fallback "" is the same value onClick treats as logged out.
		username=myshared.getString("userid", "");
		if(username.equals("")){
			mine_username.setText("未登录");
		}else{
			mine_username.setText(username);
		}
		//初始化页面
		hongbao.setOnClickListener(this);
		yjfk.setOnClickListener(this);
		custom_bus.setOnClickListener(this);
		custom_school_bus.setOnClickListener(this);
		order.setOnClickListener(this);
		about.setOnClickListener(this);
		personInf.setOnClickListener(this);
		passenger.setOnClickListener(this);
		student.setOnClickListener(this);
		cttp.setOnClickListener(this);
		yezz.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Reading the value again on each return lets a login finished in LoginActivity take
		// effect without rebuilding the page. For example, a user who goes from "" to an id sees
		// the name, and the next tap goes to the target instead of LoginActivity.
		username=myshared.getString("userid", "");
		if(username.equals("")){
			mine_username.setText("未登录");
		}else{
			mine_username.setText(username);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// A restart is followed by onResume, which repeats this same refresh.
		username=myshared.getString("userid", "");
		if(username.equals("")){
			mine_username.setText("未登录");
		}else{
			mine_username.setText(username);
		}
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.mine_order_cttp:
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, CTTPActivity.class);
				startActivity(intent);
			}
			break;
		// The business-licence page is the only web page here, and it opens without a login check.
		// Its address is passed as the "url" extra.
		case R.id.yezz:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", "http://api.appvendor.example/html/yyzz.html");
			startActivity(intent);
			break;
		case R.id.mine_feedback_rl:
			//意见反馈
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineYjfkActivity.class);
				// The stored userid is forwarded under "username".
				intent.putExtra("username", username);
				startActivity(intent);
			}
			break;
		case R.id.mine_custom_bus_rl:
			//我的专线
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				// MineWddzActivity serves both rows: "bus" here for dedicated lines, and "xc"
				// below for school buses.
				intent.putExtra("icon", "bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_custom_school_bus_rl:
			//我的校车
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				intent.putExtra("icon", "xc");
				startActivity(intent);
			}
			break;
		case R.id.mine_order_rl:
			//我的订单
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineOrderListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_about_newjoun_rl:
			//关于交运行
			intent.setClass(this, MineAboutJowinActivity.class);
			startActivity(intent);
			break;
		// Both branches only choose the target class, so one startActivity after them covers
		// either case.
		case R.id.mine_person_inf:
			//个人信息
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, MinePersonalInfActivity.class);
				intent.putExtra("username", username);
			}
			startActivity(intent);
			break;
		case R.id.mine_red_encelope_rl:
			//红包
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineDiscountActivity.class);
				// The extra is named "username" but carries the stored "token".
				// MineDiscountActivity sends it on as its username request parameter.
				intent.putExtra("username", myshared.getString("token", ""));
				startActivity(intent);
			}
			break;
		case R.id.mine_common_passenger_rl:
			//乘车人
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				// MinePassenger also serves two rows: "bus" here for passengers and "dz" below for
				// students.
				intent.putExtra("icon","bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_common_student_rl:
			//常用学生
			if(username.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				intent.putExtra("icon","dz");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
