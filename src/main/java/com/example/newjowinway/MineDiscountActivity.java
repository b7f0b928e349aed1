/*
 * Loads and lists the current user's red envelopes. initPage reads the "username" extra and the
 * version string, then starts the request in initHongBaoAdapter. Its callback turns each "Table"
 * row into a MineDiscount, appends it to list, and binds a new MainDiscountAdapter to the
 * ListView. An empty result shows a toast instead.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.MainDiscountAdapter;
import com.example.model.MineDiscount;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包列表
 */
public class MineDiscountActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id=R.id.head_back)//返回按钮
	private TextView back;
	@ViewInject(id=R.id.head_text)//标题
	private TextView head_text;
	
	@ViewInject(id=R.id.discount_listView)//列表项
	private ListView discountListView;
	
	private String username;//用户账号
	/**
	 * Rows are only ever appended, and only from the success callback.
	 */
	List<MineDiscount> list=new ArrayList<MineDiscount>();//列表数据
	
	private String version = "";
	
	MainDiscountAdapter adapter;//列表适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.personal_discount_list);

		initPage();
	}
	
	/**
	 * 加载我的红包列表
	 */
	private void initHongBaoAdapter() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		
		// The value comes from the intent extra; MineActivity fills it with the stored token.
		params.put("username", username);
		fh.get(StringUrl.discountUserCenter+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.show(MineDiscountActivity.this, "加载失败，请检查网络");
			}
			@Override
			public void onSuccess(Object t) {
				// Only the "Table" array of the response is read.
				List<JSONObject> listJson = AnalyJson.getJsonList(t.toString(), "Table");
				if(listJson.isEmpty()){
					ToastUtil.show(MineDiscountActivity.this, "暂无优惠劵或优惠卡");
				}else{
					for (int i = 0; i < listJson.size(); i++) {
						String usedate;
						// All four fields are read before the add, so a row missing any key is
						// skipped whole. The remaining rows are still listed.
						try {
							usedate = listJson.get(i).getString("usedate");
							String	ServiceType = listJson.get(i).getString("ServiceType");
							String fg=listJson.get(i).getString("fg");
							String	discount=listJson.get(i).getString("discount");
							// For example, discount "5" with ServiceType "X" becomes "5元" and
							// "(此红包可在X使用)". The first constructor argument is always "".
							list.add(new MineDiscount("", discount+"元", usedate, fg, "(此红包可在"+ServiceType+"使用)"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The adapter is built once, after the loop and only when rows exist, so even
					// a list where every row was skipped gets bound.
					adapter = new MainDiscountAdapter(MineDiscountActivity.this, list);// 数据配适器
					discountListView.setAdapter(adapter);// 绑定数据
					discountListView.setVisibility(View.VISIBLE);// 可见
				}
			}
			
		});
	}
	/**
	 * 初始化页面
	 */
	private void initPage() {
		head_text.setText("我的红包");
		version=StringUtil.getCurentVersion(this);
		// Read after the layout is set and before the request that needs it.
		username=super.getIntent().getStringExtra("username");
		back.setOnClickListener(this);
		initHongBaoAdapter();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			this.finish();
		}
	}
}
