/*
 * Runs the "about" screen: it shows the installed version name and sends each tap to the notice,
 * help or customer-service screen, or to a version check. The check first needs storage write
 * permission; once granted, checkUpdate reads the local versionCode into localVersion and queries
 * the server with it. The server callback copies the first "Table" row into the update fields and
 * posts message 3 to mHandler. On the main thread the handler then compares version_id with
 * localVersion. If they differ it either asks the user first or starts UpdateService at once.
 */
package com.example.newjowinway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.utils.UtilsLog;
import com.example.widgets.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于交运行
 */
public class MineAboutJowinActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.mine_about_version)
	private TextView versionText;

	/**
	 * readExtras fills this with one single-entry map per extra of the launching intent.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

	/**
	 * Filled by StringUtil.getCurentVersion in initView and sent as the "v" request parameter in
	 * checkUpdate.
	 */
	private String version = "";

	// 获取当前程序版本和服务器版本
	@ViewInject(id = R.id.mine_ab_version)
	private LinearLayout versionLayout;

	// 公告
	@ViewInject(id = R.id.mine_ab_gg)
	private LinearLayout ggLayout;

	// 帮助
	@ViewInject(id = R.id.mine_ab_help)
	private LinearLayout helpLayout;

	// 客户服务
	@ViewInject(id = R.id.mine_ab_kf)
	private LinearLayout kfLayout;

	private Handler mHandler;

	// 服务器版本更新数据内容
	private String servertime;
	/**
	 * These server fields are written only by the checkUpdate callback, then read by handler
	 * message 3 and startUpgrade. A later check overwrites them; a failed one leaves the old
	 * values.
	 */
	private String version_id;
	private String update_content;
	private String size;
	private String updatetype; // 更新类型(N 非强制更新，其他为强制更新)
	private String url; // 更新地址
	private String loginexpdate;

	// 当前应用版本号
	public static int localVersion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_about);

		// Built in onCreate on the main thread, so handleMessage runs on the UI thread. The
		// network callback only sets fields and sends message 3, leaving all toasts and dialogs to
		// this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 服务器版本检查
				case 3:
					try {
						// Any difference counts as an update, not only a higher server number. For
						// example, version_id "12" with localVersion 11 takes the update path. A
						// null or non-numeric version_id makes parseInt throw.
						if (Integer.parseInt(version_id) != localVersion) {
							// Only "N" gives the optional prompt; any other value, null included,
							// starts the upgrade at once.
							if ("N".equals(updatetype)) {
								// 给予提示
								createDialog();
							} else {
								// 强制更新
								startUpgrade();
							}
						} else {
							ToastUtil.show(MineAboutJowinActivity.this, "当前已是最新版本");
						}
					} catch (Exception e) {
						// This runs for any parse failure, such as version_id never being filled
						// because the server returned no rows. The user sees the same toast as for
						// equal versions.
						ToastUtil.show(MineAboutJowinActivity.this, "当前已是最新版本");
					}
					break;
				}
			}
		};
		readExtras();
		initView();
	}

	// 立即更新提示
	protected void createDialog() {
		// Only the positive button leads to startUpgrade; the negative one does nothing further.
		new AlertDialog(this).builder().setTitle("版本升级？").setMsg(update_content)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpgrade();
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						return;
					}
				}).show();
	}

	// 升级流程
	protected void startUpgrade() {
		UtilsLog.spact=this;
		// 启动service进行下载、升级
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("app_name", "交运行");
		// The download address comes from the server row's "downloadurl" and is passed unchanged
		// to UpdateService.
		updateIntent.putExtra("url", url);
		Log.i("www", "版本升级数据" + url);
		startService(updateIntent);
	}

	/**
	 * 接收从父Activity传来的数据
	 */
	private void readExtras() {
		Bundle bun = this.getIntent().getExtras();
		// With no extras, lists stays empty.
		if (bun == null) {
			return;
		}
		Set<String> keySet = bun.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Bundle.getString yields null for extras that are not strings, so such keys map to
			// null.
			String value = bun.getString(key);
			Map<String, String> map = new HashMap<String, String>();
			map.put(key, value);
			lists.add(map);
		}
	}

	private void initView() {
		title.setText("关于交运行");
		// Two version sources are used here: the helper value feeds the request's "v" parameter,
		// while the label shows the package versionName from getVersion.
		version = StringUtil.getCurentVersion(this);
		versionText.setText("当前版本号:"+getVersion());
		back.setOnClickListener(this);
		ggLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		kfLayout.setOnClickListener(this);
	}

	/**
	 * 获得当前应用版本号
	 */
	public String getVersion() {
		// This local hides the field of the same name, and it stays "" if the package lookup
		// throws.
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@SuppressLint("ShowToast")
	private void checkUpdate() {
		// Without a connection the check stops here, before any request or change to localVersion.
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接失败!");
			return;
		}

		// 从清单文件获得本地版本信息
		PackageInfo packageInfo = null;
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Set before the request so that the version_id parameter and the handler's comparison
		// both use the same versionCode.
		localVersion = packageInfo.versionCode;

		// 将服务器版本与本地版本对照
		AjaxParams params = new AjaxParams(); // 实例化请求参数对象
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("h_type", "1");
		params.put("version_id", localVersion+"");
		FinalHttp fh = new FinalHttp(); // 实例化finalHttp
		// All parameters go in the query string of a GET request.
		fh.get(StringUrl.APPVersion + "?" + params.toString(), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// A null or empty response sends no message, so the user gets no feedback.
						if (t != null && !"".equals(t.toString())) {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							// With an empty "Table" the fields keep whatever an earlier check
							// stored, and message 3 is still sent.
							if (!lists.isEmpty()) {
								JSONObject json = lists.get(0);
								// getString throws at the first missing key. Fields assigned
								// before that key hold the new values, and the later ones keep the
								// old values.
								try {
									url= json.getString("downloadurl");
									update_content= json.getString("update_content");
									loginexpdate= json.getString("loginexpdate");
									updatetype = json.getString("updatetype");
									servertime= json.getString("servertime");
									size= json.getString("size");
									version_id= json.getString("version_id");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							mHandler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						// A failed request only calls the base handler; no message is sent and no
						// toast appears.
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	// 拉起电话
	protected void createDialogCalling() {
		new AlertDialog(this).builder().setTitle("确定拨打55501？").setMsg("确定拨打电话吗？")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:55501"));
						 // The call is placed only when CALL_PHONE is already granted; otherwise
						 // the click returns without asking for it.
						 if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						        return ;
						 }else{
							 startActivity(intent);
						 }
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						return;
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every branch and gets its target class only in the case that is
		// used.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.mine_ab_version: {
			//校验是否已具有存储写入权限
            if (ContextCompat.checkSelfPermission(MineAboutJowinActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                     != PackageManager.PERMISSION_GRANTED){
            	// Request code 1 is matched in onRequestPermissionsResult, which runs checkUpdate
            	// once the permission is granted.
            	ActivityCompat.requestPermissions(MineAboutJowinActivity.this,
                	 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }else{
            	checkUpdate();
            }
			break;
		}
		case R.id.mine_ab_gg: {
			intent.setClass(this, GongGaoActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.mine_ab_help: {
			intent.setClass(getApplicationContext(), HelpActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.mine_ab_kf: {
			intent.setClass(this, KfServiceActivity.class);
			this.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if(requestCode==1){
	        // An empty grantResults array, as when the request is interrupted, is treated the same
	        // as a denial.
	        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
	        	//更新版本
	        	checkUpdate();
	        }else{
	        	ToastUtil.show(MineAboutJowinActivity.this, "请在设置中打开APP权限。");
	        }
	    } else {
	        // Other request codes go to the default handling.
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
}
