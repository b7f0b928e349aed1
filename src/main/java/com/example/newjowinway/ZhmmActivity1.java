/*
 * Password-recovery screen. It first loads an image captcha from the server and draws its text
 * into a bitmap. The user must type that text, which is compared on the device ignoring case,
 * before an SMS code is requested. The phone number, new password and SMS code are then posted to
 * the server. The captcha callback fills imgID and imgStrNum, and getValue copies the input fields
 * into fields that faSong and submit read, so getValue must run before either. TimeCount locks the
 * send button for 60 seconds once a request is made.
 */
package com.example.newjowinway;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Code;
import com.example.utils.DensityUtil;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ZhmmActivity1 extends FinalActivity  implements View.OnClickListener{
@ViewInject(id=R.id.head_back)//标题返回
private TextView back;
@ViewInject(id=R.id.head_text)//标题文字
private TextView title;

@ViewInject(id=R.id.wndcaptcha_image,click="btnClick")//图片验证码
ImageView wndcaptcha_image;
@ViewInject(id=R.id.wndcaptcha_text,click="btnClick")//图片验证码输入框
EditText wndcaptcha_text;

@ViewInject(id=R.id.zhmm_et_phone)//手机号
private EditText zhmm_et_phone;
@ViewInject(id=R.id.zhmm_et_pwd1)//密码
private EditText zhmm_et_pwd1;
@ViewInject(id=R.id.zhmm_et_pwd2)//重复密码
private EditText zhmm_et_pwd2 ;
@ViewInject(id=R.id.zhmm_yzm)//验证码
private EditText zhmm_yzm ;
@ViewInject(id=R.id.zhmm_send_yzm)//发送验证码
private TextView zhmm_send;
@ViewInject(id=R.id.zhmm_submit)//提交
private Button zhmm_submit;

/**
 * Filled in initPage and sent as the "v" parameter by both the SMS request and the submit request.
 */
private String version="";

/**
 * telep, pas, pas1 and yzm hold trimmed copies of the inputs. They are refreshed only by getValue,
 * so faSong and submit see the values from the latest click.
 */
private String telep;
private String pas;
private String pas1;
private String yzm;
private TimeCount time;

/**
 * Set only by a successful captcha load and null until then, which the send-code branch checks
 * before comparing.
 */
private String imgID;
private String imgStrNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.zhmm01);
		initPage();
		initImageView();
	}
	/**
	 * 初始化
	 */
	private void initPage()
	{
		version=StringUtil.getCurentVersion(ZhmmActivity1.this);//版本号
		wndcaptcha_image.setOnClickListener(this);//图片验证码
		back.setOnClickListener(this);//标题栏返回
		zhmm_send.setOnClickListener(this);//发送验证码
		zhmm_submit.setOnClickListener(this);//提交
		title.setText("找回密码");
		// The timer runs 60000 ms with 1000 ms ticks. For example, onTick at 45500 ms left shows
		// 45500/1000 = "45秒".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象//验证码计时
	}
	//图片验证码
	private void initImageView(){
		// The shared request parameters are built from an empty map and sent as a query string on
		// a GET.
		AjaxParams params=DensityUtil.getParams(ZhmmActivity1.this, new HashMap<String, String>());//通用接口
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.ImageCreate+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Only the first row of "Table" is used. An empty list leaves the previous captcha
				// and fields unchanged and shows no message.
				List<JSONObject> imgList = AnalyJson.getJsonList(t.toString(), "Table");
				if (!imgList.isEmpty()) {
					try {
						imgID   = imgList.get(0).getString("id");
						imgStrNum = imgList.get(0).getString("strnum");
						// The image only displays imgStrNum. The same string is kept for the local
						// comparison in onClick.
						Bitmap bm = Code.getInstance().createBitmap(imgStrNum);
						wndcaptcha_image.setImageBitmap(bm);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), "图片验证码加载失败，请点击图片重试");
					}
				}
			}
		});
		
	}

	//赋值
	private void getValue()
	{
		// Trimming makes whitespace-only input count as empty for the TextUtils checks in onClick.
		telep=zhmm_et_phone.getText().toString().trim();
		pas=zhmm_et_pwd1.getText().toString().trim();
		pas1=zhmm_et_pwd2.getText().toString().trim();
		yzm=zhmm_yzm.getText().toString().trim();
	}
	
	
	private void faSong(){
		// 判断网络
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接异常");
			return;
		}
		// The countdown starts before the reply arrives, so the button stays locked for 60 s even
		// if the server rejects the request.
		time.start();
		
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method","123");
		params.put("v", version); 
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("telephone", telep);//手机号
		// The captcha id and the typed text are sent as well, letting the server check them too.
		params.put("id", imgID);//图片id
		params.put("strnum", wndcaptcha_text.getText().toString().trim());//图片验证码
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.verifyCodeForgetPwd+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String rcode=AnalyJson.getStringResult(t.toString(), "Code");
				// "0000" means the SMS was sent. Any other code shows the server's "Msg" text.
				if (rcode.equals("0000")) {
					ToastUtil.show(ZhmmActivity1.this, "发送成功");
				} else {
					String msg=AnalyJson.getStringResult(t.toString(), "Msg");
					ToastUtil.show(ZhmmActivity1.this, msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(getApplicationContext(), "网络连接异常");
			}
		});
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back://标题返回
			finish();
			break;
		case R.id.wndcaptcha_image://图片验证码刷新
			initImageView();
			break;
		case R.id.zhmm_send_yzm://发送验证码
			getValue();
			// The typed captcha is read straight from the field, because getValue does not copy
			// it.
			final String inputImgStr = wndcaptcha_text.getText().toString().trim();
			if (TextUtils.isEmpty(telep)) {
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码");
				return;
			}
			// This stops the send if no captcha has loaded yet, for example when the first image
			// request failed.
			if(TextUtils.isEmpty(imgID)||TextUtils.isEmpty(imgStrNum))
			{
				ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
				return;
			}
			
			// 下面是验证码判断
			if (TextUtils.isEmpty(inputImgStr)) {
				ToastUtil.show( getApplicationContext(),"图片验证码不能为空，请重新输入");
				return;
			} else {
				// The check ignores case, so "aB3d" matches "AB3D". On a mismatch the captcha is
				// not refreshed.
				if (!inputImgStr.equalsIgnoreCase(imgStrNum)) {
					ToastUtil.show( getApplicationContext(),"验证码输入错误，请重新输入");
					return;
				}
				faSong();
			}
			break;
		case R.id.zhmm_submit://提交
			getValue();
			// All four fields are required. The typed image captcha is not re-checked on submit.
			if(TextUtils.isEmpty(telep)||TextUtils.isEmpty(pas)||TextUtils.isEmpty(pas1)||TextUtils.isEmpty(yzm))
			{
				ToastUtil.show(getApplicationContext(), "请完善提交信息");
				return;
			}
			if(!pas.equals(pas1))
			{
				ToastUtil.show(getApplicationContext(), "两次密码输入不一致");
				return;
			}
			if(!StringUtil.isContainAll(pas))
			{
				ToastUtil.show(getApplicationContext(), "请输入8-20位的同时包含数字和字母密码");
				return;
			}
				submit();
			break;	
		}
	}
	// 提交方法
		private void submit() {
			// 第一步，判断网络
			if (!Helper.checkConnection(getApplicationContext())) {
				ToastUtil.show(getApplicationContext(), "网络连接异常");
				return;
			}
			FinalHttp fh = new FinalHttp();
			// 第二步，整理要提交到后台的参数
			AjaxParams params = new AjaxParams();// 提交参数
			params.put("meraccount", "123");// 商户号固定
			params.put("method","123");
			params.put("v", version); // 版本号
			params.put("refid", "123");// 接入ID固定123
			params.put("secretkey", "123");// 固定123
			
			params.put("telephone", telep);// 手机号
			// Only pas is sent. pas1 is used only for the equality check in onClick.
			params.put("newpassword", pas);//新登录密码
			
			params.put("verifycode", yzm);//验证码
			
			
			// 第三步，后台提交
			fh.post(StringUrl.userPwdForgetEdit, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					
					String rcode = AnalyJson.getStringResult(t.toString(), "Code");
					String msg=AnalyJson.getStringResult(t.toString(), "Msg");
					// The server's Msg is shown only for codes not handled in this chain.
					if (rcode.equals("0000")) 
					{// 1000请求参数非法2000验证码验证失败3000验证码错误
						ToastUtil.show(getApplicationContext(), "修改成功");
						// On success the screen closes and returns to the previous activity.
						finish();
					}
					else if(rcode.equals("2001")) {
						ToastUtil.show(getApplicationContext(), "用户名不存在");
					}
					else if(rcode.equals("2000")) {
						ToastUtil.show(getApplicationContext(), "验证码验证失败");
					}
					else if(rcode.equals("3000")) {
						ToastUtil.show(getApplicationContext(), "验证码错误");
					}
					else if(rcode.equals("1000")) {
						ToastUtil.show(getApplicationContext(), "请求参数非法");
					}
					else {
						ToastUtil.show(getApplicationContext(), msg);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.show(getApplicationContext(), "请求参数非法");
				}
			});
		}

		//验证码计时
	 private class TimeCount extends CountDownTimer {
		 public TimeCount(long millisInFuture, long countDownInterval) {
		  super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		 }

		 @Override
		 public void onFinish() {// 计时完毕时触发
		  zhmm_send.setText("发送验证码");
		  zhmm_send.setClickable(true);
		 }

		 @Override
		 public void onTick(long millisUntilFinished) {// 计时过程显示
		  // Clickable is cleared on every tick to keep the button disabled, and onFinish restores
		  // it.
		  zhmm_send.setClickable(false);
		  zhmm_send.setText(millisUntilFinished /1000 + "秒");
		 }
		}



}
