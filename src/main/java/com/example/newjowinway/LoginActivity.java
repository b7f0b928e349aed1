/*
 * Logs a user in with phone number and password and stores the session in Myshared. btnClick
 * routes the four buttons. login checks input and connectivity, then posts to UserLoginController.
 * On Code "0000" it saves the token, the phone as userid and the login flag, copies the profile
 * fields and closes. DzResultActivity reads userid to decide whether a user is logged in.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登录页面
 */
public class LoginActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.login_et_phone)
	EditText et_phone;
	@ViewInject(id = R.id.login_et_pwd)
	EditText et_pwd;
	@ViewInject(id = R.id.login_submit, click = "btnClick")
	Button submit;
	@ViewInject(id = R.id.login_regist, click = "btnClick")
	TextView regist;
	@ViewInject(id = R.id.login_zhmm, click = "btnClick")
	TextView zhmm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_login);
		title.setText("登录");
	}

	public void btnClick(View v) {
		// Each clickable view is bound to btnClick, so the switch dispatches by view id.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.login_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.login_zhmm:
			startActivity(new Intent(this, ZhmmActivity1.class));
			break;
		case R.id.login_submit:
			login();
			break;
		}
	}

	// 调用登录接口
	private void login() {
		// Trimmed so whitespace-only input counts as empty; it is final because the callback
		// stores it as userid.
		final String phone = et_phone.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
			ToastUtil.show(getApplicationContext(), "请输入手机号和密码");
			return;
		}
		// Checked before the request is built, so an offline tap shows the error immediately.
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接异常");
			return;
		}
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("username", phone);
		params.put("password", pwd);
		new FinalHttp().post(StringUrl.UserLoginController, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Any code other than "0000" shows the server's Msg and stores nothing.
				if (!AnalyJson.getStringResult(t.toString(), "Code").equals("0000")) {
					ToastUtil.show(getApplicationContext(), AnalyJson.getStringResult(t.toString(), "Msg"));
					return;
				}
				Myshared myshared = new Myshared(LoginActivity.this);
				myshared.saveData("token", AnalyJson.getStringResult(t.toString(), "token"));
				// The phone as typed, not a value from the response, becomes userid.
				myshared.saveData("userid", phone);
				myshared.saveData(Myshared.ISLOGINSTATE, "1");
				List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "userinfo");
				try {
					// Fields are copied in order from the first userinfo entry. A missing key
					// stops the loop there and keeps the fields saved before it. An empty list
					// saves none of them.
					for (String k : new String[] { "truename", "sex", "email", "IDcard" })
						myshared.saveData(k, list.get(0).getString(k));
				} catch (JSONException | IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				ToastUtil.show(getApplicationContext(), "登录成功");
				// Login state is already saved, so the screen below sees userid on its next read.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(getApplicationContext(), "网络连接异常");
			}
		});
	}
}
