/*
 * Registration screen: the user loads an image captcha, types it to request an SMS code for the
 * phone number, then submits phone, password and SMS code to create an account. initImageView
 * fetches a captcha id and its text, draws the text locally into a bitmap and keeps both in
 * fields. The send branch of onClick compares the typed captcha with that stored text before
 * faSong requests the SMS. faSong starts a 60-second TimeCount that keeps the send button
 * disabled, and submit posts the form and on success returns to LoginActivity. getValue must run
 * before each check because the string fields are refreshed only there.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Code;
import com.example.utils.DensityUtil;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/*
 * 注册页面
 */
public class RegistActivity extends FinalActivity implements OnClickListener{

	/**
	 * Views are bound by afinal's ViewInject from the layout ids when setContentView runs, so they
	 * are null before that call.
	 */
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView title;
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.regist_et_phone, click = "btnClick")
	EditText et_phone;
	@ViewInject(id = R.id.regist_send, click = "btnClick")
	TextView tv_send;
	@ViewInject(id = R.id.regist_et_pwd, click = "btnClick")
	EditText et_pwd;
	@ViewInject(id = R.id.regist_et_pwd1, click = "btnClick")
	EditText et_pwd1;
	@ViewInject(id = R.id.regist_yzm, click = "btnClick")
	EditText et_yzm;
	@ViewInject(id = R.id.register_checkbox_zhuce, click = "btnClick")
	CheckBox register_checkbox_zhuce;
	@ViewInject(id = R.id.register_lkxz, click = "btnClick")
	TextView register_lkxz;
	@ViewInject(id = R.id.regist_to_regist, click = "btnClick")
	TextView tv_ok;
	@ViewInject(id = R.id.wndcaptcha_image, click = "btnClick")
	ImageView wndcaptcha_image;
	@ViewInject(id = R.id.wndcaptcha_text, click = "btnClick")
	EditText wndcaptcha_text;

	/**
	 * shouji, pwd and pwd1 are trimmed snapshots of the edit texts taken by getValue; city is read
	 * from Myshared in initView and goes into submit's origin field.
	 */
	private String shouji, pwd, city;
	
	/**
	 * Replaced in initView by StringUtil.getUniquePsuedoID; sent as membermac on registration and
	 * inside the user agent of the SMS request.
	 */
	String szImei = "Unreachable";
	private String version="";
	private String yzm;
	/**
	 * Created in initView with a 60000 ms span and 1000 ms ticks; only faSong starts it.
	 */
	private TimeCount time;
	private String pwd1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and initView needs the views
		// injected by setContentView, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_regist);
		initView();
		initImageView();
	}

	private void initView() {
		title.setText("用户注册");
		version = StringUtil.getCurentVersion(this);
		// The default passed is the field itself, which is still null at this point, so a missing
		// preference leaves city null.
		city = new Myshared(this).getString("city", city);
		// imageView创建

		wndcaptcha_image.setOnClickListener(this);

		// 事件监听

		tv_send.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		register_lkxz.setOnClickListener(this);

		time = new TimeCount(60000, 1000);
		szImei = StringUtil.getUniquePsuedoID();

	}
	
	/**
	 * Set only by a successful captcha response; the send branch refuses to request an SMS while
	 * either is empty, and each reload overwrites both.
	 */
	private String imgID,imgStrNum;

	/**
	 * Requests a new captcha with only the common parameters from DensityUtil.getParams. Only the
	 * first row of the response's Table list is used, and its strnum is rendered by Code into the
	 * image. An empty list leaves the previous captcha in place, and with no onFailure override a
	 * network failure shows nothing.
	 */
	private void initImageView() {
		final AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		final FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.ImageCreate+"?"+params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						List<JSONObject> imgList = AnalyJson.getJsonList(result.toString(), "Table");
						if(!imgList.isEmpty()){
							try {
								imgID = imgList.get(0).getString("id");
								imgStrNum = imgList.get(0).getString("strnum");
								Bitmap bm= Code.getInstance().createBitmap(imgStrNum);
								wndcaptcha_image.setImageBitmap(bm);
							} catch (Exception e) {
								// A missing id or strnum key, or a bitmap failure, lands here;
								// tapping the image calls initImageView again.
								ToastUtil.show(getApplicationContext(), "图片验证码加载失败，请点击图片重试");
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.wndcaptcha_image:  //图片验证码
			initImageView();
			break;
		case R.id.regist_send:
			getValue();	
			String inputImgStr = wndcaptcha_text.getText().toString().trim();
			
			// Checks run in order: phone not empty, a captcha loaded, captcha typed, then a
			// case-insensitive match against the stored strnum, so typed abcd matches AbCd. Each
			// failure shows its own toast and sends nothing.
			if(!TextUtils.isEmpty(shouji)){
				if(!TextUtils.isEmpty(imgID) && !TextUtils.isEmpty(imgStrNum)){
					if(!TextUtils.isEmpty(inputImgStr)){
						if(inputImgStr.equalsIgnoreCase(imgStrNum)){
							faSong();
						}else{
							ToastUtil.show(getApplicationContext(), "图片验证码输入错误，请重新输入");
						}
					}else{
						ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
					}
				}else{
					ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
				}
			}else{
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码");
			}
			break;

		case R.id.regist_to_regist:// 注册按钮验证
			getValue();
			// Checks run in order: phone, password and SMS code not empty, password passes
			// StringUtil.isContainAll, both password entries equal after trimming, terms checkbox
			// ticked; only then does submit run.
			if (!TextUtils.isEmpty(shouji) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(yzm)) {
				if (StringUtil.isContainAll(pwd)) {
					if(pwd.equals(pwd1)){
						if(register_checkbox_zhuce.isChecked()){
							submit();
						}else{
							ToastUtil.show(getApplicationContext(), "请阅读并同意旅客注册须知");
						}
					} else {
						ToastUtil.show(getApplicationContext(), "两次输入的密码不一致");
					}
				}else{
					ToastUtil.show(getApplicationContext(), "请输入8-20位的同时包含数字和字母密码");
				}
			} else {
				ToastUtil.show(getApplicationContext(), "注册信息不完整");
			}
			break;
		case R.id.register_lkxz:
			// Opens the notice screen with icon set to 1.
			Intent intent = new Intent(this,AllXzActivity.class);
			intent.putExtra("icon", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 调用短信验证码接口
	private void faSong() {
		// The offline check returns before the timer starts, so the button stays usable. Otherwise
		// the countdown begins before any reply and is not cancelled in onFailure, so the button
		// stays locked for the full 60 seconds either way.
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		}
		time.start();
		Map<String, String> hashMap = new HashMap<String, String>();
		// The captcha id and the typed captcha text are sent along with the phone number.
		hashMap.put("id", imgID);
		hashMap.put("strnum", wndcaptcha_text.getText().toString().trim());
		hashMap.put("telephone", shouji);
		AjaxParams params = DensityUtil.getParams(this, hashMap);
		FinalHttp fh = new FinalHttp();
		// The user agent joins the JowinWay prefix, the device id, Build.MODEL and the OS release
		// with plus signs.
		fh.configUserAgent("JowinWay+" + szImei + "+" + Build.MODEL + "+" + Build.VERSION.RELEASE);

		fh.get(StringUrl.verifyCodeReg + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						String Code = AnalyJson.getStringResult(
								result.toString(), "Code");
						// Code 0000 means the SMS was sent; any other code shows the server's Msg
						// text.
						if (Code.equals("0000")) {
							ToastUtil.show(RegistActivity.this, "发送成功");
						} else {
							String Msg = AnalyJson.getStringResult(
									result.toString(), "Msg");
							ToastUtil.show(RegistActivity.this, Msg);
						}

					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						ToastUtil.show(RegistActivity.this, "加载失败!");
					}
				});
	}

	// 调用注册接口
	private void submit() {
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		}
		Map<String, String> hashMap = new HashMap<String, String>();

		hashMap.put("username", shouji);
		hashMap.put("password", pwd);
		// origin is T followed by the stored city, while marketingid is the bare T.
		hashMap.put("origin", "T" + city);
		hashMap.put("marketingid", "T"); // 推广人
		hashMap.put("telephone", shouji);
		hashMap.put("membermac", szImei);
		// Read again from et_yzm rather than yzm; both hold the same trimmed text, because
		// getValue ran just before submit.
		hashMap.put("verifycode", et_yzm.getText().toString().trim());

		AjaxParams params = DensityUtil.getParams(this, hashMap);
		FinalHttp fh = new FinalHttp();
		fh.post(StringUrl.UserInsertController, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object result) {
						String Code = AnalyJson.getStringResult(
								result.toString(), "Code");
						String Msg = AnalyJson.getStringResult(
								result.toString(), "Msg");
						// On 0000, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
						// removes activities above an existing LoginActivity, and this screen
						// finishes. Codes 2001, 2000, 3000 and 1000 map to fixed messages, and any
						// other code shows Msg.
						if (Code.equals("0000")) {
							ToastUtil.show(getApplicationContext(), "注册成功");
							Intent intent = new Intent();
							intent.setClass(RegistActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (Code.equals("2001")) {
							ToastUtil.show(RegistActivity.this, "用户名已存在");
						} else if (Code.equals("2000")) {
							ToastUtil.show(getApplicationContext(), "验证码验证失败");
						} else if (Code.equals("3000")) {
							ToastUtil.show(getApplicationContext(), "验证码错误");
						} else if (Code.equals("1000")) {
							ToastUtil.show(getApplicationContext(), "请求参数非法");
						} else {
							ToastUtil.show(getApplicationContext(), Msg);
						}
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						ToastUtil.show(getApplicationContext(), "请求参数非法");

					}
				});

	}

	/**
	 * Trims all four inputs into fields; called at the start of both the send branch and the
	 * register branch.
	 */
	private void getValue() {
		shouji = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		yzm = et_yzm.getText().toString().trim();
		pwd1 = et_pwd1.getText().toString().trim();

	}

	/**
	 * Countdown for the SMS button: each tick disables it and shows the remaining whole seconds,
	 * so 45300 ms left gives 45秒. onFinish restores the label and makes the button clickable
	 * again.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_send.setText("发送验证码");
			tv_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_send.setClickable(false);
			tv_send.setText(millisUntilFinished / 1000 + "秒");

		}
	}

}
