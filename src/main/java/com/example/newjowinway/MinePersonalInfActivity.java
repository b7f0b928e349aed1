/*
 * Lets the user view and edit their name, sex, ID card number and email, and log out. init fills
 * the four fields from Myshared, or shows a hint when a stored value is empty or the literal
 * "null". Saving first checks the ID number with StringUtil.IDCardValidate and only then sends the
 * edit request. The new values are written back to Myshared, and the screen closes, only when the
 * response's "Table" value is "0". Logout clears the login state and the keys that other screens
 * read as the user's identity.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.ParseException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import paypackage.SPUtils;

public class MinePersonalInfActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.mine_per_inf_quit) private Button quit;
	@ViewInject(id=R.id.mine_per_inf_save) private Button save;
	@ViewInject(id=R.id.mine_per_inf_name) private EditText nameEdit;
	@ViewInject(id=R.id.mine_per_inf_sex) private EditText sexEdit;
	@ViewInject(id=R.id.mine_per_inf_sfz) private EditText sfzEdit;
	@ViewInject(id=R.id.mine_per_inf_email) private EditText emailEdit;
	@ViewInject(id=R.id.head_text) private TextView title;
	@ViewInject(id=R.id.head_back) private TextView back;
	private String version = "";
	/**
	 * Filled by getValue right before each submit; onSuccess reads them again, so the values
	 * persisted are exactly the values sent.
	 */
	private String idcard,sex,email,truename,username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_person_info);
		init();
	}
	private void init(){
		back.setOnClickListener(this);
		title.setText("个人信息");
		quit.setOnClickListener(this);
		save.setOnClickListener(this);
		version = StringUtil.getCurentVersion(this);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		Myshared share = new Myshared(this);
		String email = share.getString("email","");
		String truename = share.getString("truename","");
		String IDcard = share.getString("IDcard","");
		String sex = share.getString("sex","");
		// A stored literal "null" is treated the same as an empty value, showing the hint instead
		// of that text.
		if(email.equals("")||email.equals("null")){
		    emailEdit.setHint("邮箱");
		}
		else{
			emailEdit.setText(email);
		}
		if(truename.equals("")||truename.equals("null")){
			nameEdit.setHint("姓名");
		}
		else{
			nameEdit.setText(share.getString("truename",""));
		}
		if(IDcard.equals("")||IDcard.equals("null")){
			sfzEdit.setHint("身份证");
		}
		else{
			sfzEdit.setText(share.getString("IDcard",""));
		}
		if(sex.equals("")||sex.equals("null")){
			sexEdit.setHint("性别");
		}
		else{
			sexEdit.setText(share.getString("sex",""));
		}
	}
	
	/**
	 * Trims every field, so input made only of spaces is sent and saved as an empty string.
	 */
	private void getValue(){
		sex = sexEdit.getText().toString().trim();
		idcard = sfzEdit.getText().toString().trim();
		truename = nameEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
	}
	
	private void submit(){
		getValue();
		try {
			// IDCardValidate returns a message string; only the exact text 合法的身份证号 ("valid ID
			// number") lets the request go out, and any other message is shown as a toast. A
			// ParseException is only printed, with no toast.
			String idCardCheck = StringUtil.IDCardValidate(idcard);
			if(idCardCheck.equals("合法的身份证号")){
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "123");
				params.put("v", version);
				params.put("refid", "123");
				params.put("secretkey","123");
				params.put("sex",sex);
				params.put("idcard",idcard);
				params.put("truename",truename);
				params.put("email",email);
				// The phone-number parameter takes the "username" intent extra read in init.
				params.put("telephone", username);
				fh.get(StringUrl.UserEdit+"?"+params.toString(), new AjaxCallBack<Object>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
					
					@Override
					public void onSuccess(Object t) {
						String Table = AnalyJson.getStringResult(t.toString(), "Table");
						// Success is signalled by "Table" equal to "0"; any other value shows a
						// failure toast and leaves both the fields and the stored values
						// unchanged.
						if(Table.equals("0")){
							Myshared share = new Myshared(MinePersonalInfActivity.this);
							share.saveData("truename", truename);
							share.saveData("sex", sex);
							share.saveData("email",email);
							share.saveData("IDcard",idcard);
							ToastUtil.show(getApplicationContext(), "操作成功");
							finish();
						}
						else{
							ToastUtil.show(getApplicationContext(), "操作失败");
						}
					}
				});
			}
			else{
				ToastUtil.show(getApplicationContext(), idCardCheck);
			}
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		// Logout sets ISLOGINSTATE to "0" and removes "token" and "userid", the keys MinePassenger
		// reads as the username. It also replaces the stored "url" entry with an address whose
		// userid is empty.
		case R.id.mine_per_inf_quit:{
			Myshared myshared = new Myshared(getApplicationContext());
			myshared.saveData(Myshared.ISLOGINSTATE,"0");
			myshared.removeData("token");
			myshared.removeData("userid");
			SPUtils.put("url", "http://app.example/androidNewAllIndex.php?userid=&cityname=青岛");
			finish();
			}break;
		case R.id.mine_per_inf_save:
			submit();
		default:
			break;
		}
	}
	
}
