/*
 * Runs one form for adding or editing a passenger or a student, chosen by the "icon" and
 * "passitem" extras read in onCreate. initPassenger shows either the student block or the bus
 * fields and, when editing, fills them in. The adult picker returns its choice through
 * onActivityResult. savePassenger packs the form into query parameters, sends a GET to the
 * passenger or student endpoint, and closes the screen when the reply's Code is "0000".
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 添加乘客（icon "ck"/"qpr"），EditPassenger 编辑 "passitem"（icon "ticket"）。学生："xsxx" 添加（"city"、"school_id"），
 * "xc" 编辑（"passitem"、"city"），经 studentdetailupdate 保存，表单字段以 tag 命名。
 * 视图用 findViewById 取得：afinal 只注入本类声明的字段，子类 EditPassenger 取不到。
 */
public class AddPassenger extends FinalActivity implements OnClickListener {

	/**
	 * Protected so that the subclass EditPassenger can read the mode and the record being edited.
	 */
	protected String icon;
	protected PassengerModel item;
	/**
	 * Each key is both a form view tag and a request parameter name; their order matches the
	 * values array in initPassenger.
	 */
	private static final String[] STUDENT = { "contactname1", "contacttel1", "contactname2", "contacttel2", "s_grade", "s_class" };
	private boolean student;
	private View form;
	private RadioGroup sex;
	private EditText name, idcard, phone;
	private RadioGroup type;
	private TextView adult;
	/**
	 * Stays empty until an edit loads the attendant or the picker returns one, and is sent as is.
	 */
	private String adultID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initPassenger, because Android rejects window features
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		icon = getIntent().getStringExtra("icon");
		item = (PassengerModel) getIntent().getSerializableExtra("passitem");
		student = "xsxx".equals(icon) || "xc".equals(icon);
		initPassenger();
	}

	private void initPassenger() {
		super.setContentView(R.layout.passenger_edit);
		((TextView) findViewById(R.id.head_text)).setText((item == null ? "添加" : "编辑") + (student ? "学生信息" : "乘客"));
		name = (EditText) findViewById(R.id.pass_name);
		idcard = (EditText) findViewById(R.id.pass_idcard);
		phone = (EditText) findViewById(R.id.pass_phone);
		type = (RadioGroup) findViewById(R.id.pass_type);
		adult = (TextView) findViewById(R.id.pass_adult);
		form = findViewById(R.id.pass_student);
		sex = (RadioGroup) findViewById(R.id.pass_sex);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.pass_save).setOnClickListener(this);
		adult.setOnClickListener(this);
		// The adult picker is hidden for the first ticket type and shown for the others.
		type.setOnCheckedChangeListener((group, id) -> adult.setVisibility(id == R.id.pass_type1 ? View.GONE : View.VISIBLE));
		if (student) {
			form.setVisibility(View.VISIBLE);
			findViewById(R.id.pass_bus).setVisibility(View.GONE);
		}
		if (item == null)
			return;
		name.setText(item.getPassName());
		if (student) {
			// For students, passId holds sex text; anything other than "女" checks the first
			// button.
			sex.check(item.getPassId().equals("女") ? R.id.pass_sex2 : R.id.pass_sex1);
			String[] v = { item.getPassengerIDKey(), item.getPassPhone(), item.getContactname2(), item.getContacttel2(), item.getS_grade(), item.getS_class() };
			for (int i = 0; i < v.length; i++)
				((EditText) form.findViewWithTag(STUDENT[i])).setText(v[i]);
		} else {
			idcard.setText(item.getPassId());
			phone.setText(item.getPassPhone());
			// Picks the button by type: 0 and 1 select the first button, 2 and 3 the next ones,
			// and any other value throws.
			type.check(new int[] { R.id.pass_type1, R.id.pass_type1, R.id.pass_type2, R.id.pass_type3 }[item.getType()]);
			adultID = item.getAttendID();
			adult.setText("随行成人：" + item.getAttendName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.pass_adult:
			// 随行成人从已保存的成人乘客中选（ChoosePassenger 的取票人列表只列成人）
			startActivityForResult(new Intent(this, ChoosePassenger.class).putExtra("icon", "qpr"), 1);
			break;
		case R.id.pass_save:
			savePassenger();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 is the picker's result code for a selection; the first passenger in the returned
		// "qpr" list becomes the attendant, and requestCode is not checked.
		if (resultCode == 21) {
			PassengerModel chosenAdult = ((List<PassengerModel>) data.getSerializableExtra("qpr")).get(0);
			adultID = chosenAdult.getPassengerIDKey();
			adult.setText("随行成人：" + chosenAdult.getPassName());
		}
	}

	private void savePassenger() {
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		// Students use POST to add and PUT to edit; passengers use ADD and EDIT.
		params.put("method", student ? (item == null ? "POST" : "PUT") : item == null ? "ADD" : "EDIT");
		if (student) {
			// Students are keyed by the stored userid, passengers by the stored token.
			params.put("username", new Myshared(this).getString("userid", ""));
			params.put("cityID", getIntent().getStringExtra("city"));
			params.put("school_id", getIntent().getStringExtra("school_id"));
			// Null when adding; set to the record's id when editing.
			params.put("s_id", item == null ? null : item.getS_id());
			params.put("s_name", name.getText().toString());
			params.put("s_sex", sex.getCheckedRadioButtonId() == R.id.pass_sex2 ? "2" : "1");
			for (String k : STUDENT)
				params.put(k, ((EditText) form.findViewWithTag(k)).getText().toString());
		} else {
			params.put("username", new Myshared(this).getString("token", ""));
			params.put("PassengerID", item == null ? null : item.getPassengerIDKey());
			params.put("PassengerName", name.getText().toString());
			params.put("CredentialsNo", idcard.getText().toString());
			params.put("PassengerPhone", phone.getText().toString());
			// TicketType is the checked button's position among the group's children plus 1, so
			// the second child gives "2". With no button checked, indexOfChild receives null and
			// returns -1, so "0" is sent.
			params.put("TicketType", String.valueOf(type.indexOfChild(type.findViewById(type.getCheckedRadioButtonId())) + 1));
			params.put("adultPassengerID", adultID);
		}
		// The parameters go in the query string of a GET, after "?".
		new FinalHttp().get((student ? StringUrl.xc_studentdetailupdate : StringUrl.Passengers) + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean ok = AnalyJson.getStringResult(t.toString(), "Code").equals("0000");
				// A passenger saved successfully gets a fixed message; students, and every failed
				// save, see the server's Msg.
				ToastUtil.show(AddPassenger.this, ok && !student ? "保存成功" : AnalyJson.getStringResult(t.toString(), "Msg"));
				if (ok)
					finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(AddPassenger.this, "网络连接异常");
			}
		});
	}
}
