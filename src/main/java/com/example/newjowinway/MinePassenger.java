/*
 * Shows the signed-in user's saved passengers or saved student records in one list, chosen by the
 * "icon" intent extra ("bus" or "dz"). init picks the mode, sets the title and the username
 * source, then fetches the list asynchronously. The response callbacks append rows to the shared
 * passengerList and build a ChoosePassAdapter over that same list. In bus mode a long press asks
 * for confirmation and then sends a DELETE request; the row is removed locally only when the
 * server answers Code "0000". onRestart clears the list and fetches again, so returning from the
 * AddPassenger screen opened by the add row shows fresh data.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.AlertDialog;
import com.example.widgets.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MinePassenger extends FinalActivity implements View.OnClickListener{
	@ViewInject(id=R.id.title) private TextView title;
	@ViewInject(id=R.id.back) private TextView back;
	@ViewInject(id=R.id.add) private TextView add;
	@ViewInject(id=R.id.person_listView) private ListView person_listView;
	@ViewInject(id=R.id.addperson) private RelativeLayout addPerson;
	@ViewInject(id = R.id.icon_nodate) private ImageView noDate_img;
	/**
	 * Backing list shared by both loaders, the delete path and the adapter; because the adapter
	 * holds this same instance, clearing it and calling notifyDataSetChanged empties the view.
	 */
	private List<PassengerModel> passengerList = new ArrayList<PassengerModel>();
	/**
	 * Stays null until a load returns at least one row; each such load replaces it with a new
	 * adapter.
	 */
	private ChoosePassAdapter adapter;
    /**
     * Created in onStart and set back to null after dismissing, so the success and failure paths
     * never dismiss the same dialog twice.
     */
    private MyCustomProgressDialog progress;
    /**
     * Sent as the "username" parameter: the stored "token" in bus mode, the stored "userid" in dz
     * mode.
     */
    private String username = "";
    private String icon;
    private Myshared myshared = null;
	private String version = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);
		init();
		
	}
	private void init(){
		Intent intent = getIntent();
		icon = intent.getStringExtra("icon");
		version = StringUtil.getCurentVersion(this);
		myshared = new Myshared(this);
		person_listView.setVisibility(View.VISIBLE);
		add.setVisibility(View.GONE);
		back.setOnClickListener(this);
		addPerson.setOnClickListener(this);
		// The "icon" extra must be present, or equals throws NullPointerException; any value other
		// than "bus" or "dz" leaves the title unset and loads nothing.
		if(icon.equals("bus")){
			title.setText("常用旅客");
			username = myshared.getString("token","");
			initListView();
			// Long-press deletion is wired only in bus mode, so student records have no delete
			// path on this screen.
			person_listView.setOnItemLongClickListener(new DeletPassenger());
		}
		else if (icon.equals("dz")) {
			title.setText("常用学生信息");
			username = myshared.getString("userid", "");
			initStudentList();
		}
	}
	
	/**
	 * Asks for confirmation first; only the positive button sends the delete, and the negative
	 * button just closes the dialog.
	 */
	private class DeletPassenger implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				final int position, long arg3) {
			
			new AlertDialog(MinePassenger.this).builder().setTitle("删除常用乘客").setMsg("确定删除吗？")
			.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletPassenger(position);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			
			// Returning false leaves the long press unconsumed, as Android defines for this
			// listener.
			return false;
		}
	}
	
   /**
    * Sends the PassengerIDKey of the row at the pressed position, with method DELETE, as query
    * parameters on a GET to the Passengers endpoint; on success the same position is removed from
    * passengerList. Any other Code shows the server's Msg and keeps the row.
    */
   private void deletPassenger(final int position){
	   FinalHttp fh = new FinalHttp();
	   AjaxParams params = new AjaxParams();
	   params.put("meraccount", "123");
	   params.put("method", "DELETE");
	   params.put("v", version);
	   params.put("refid", "123");
	   params.put("secretkey","123");
	   params.put("username", username);
	   params.put("PassengerID", passengerList.get(position).getPassengerIDKey());
	   // params.toString() yields the encoded query string, which is appended after "?" to form
	   // the request URL.
	   fh.get(StringUrl.Passengers+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(getApplicationContext(), "删除失败，请检查网络");
			}
			@Override
			public void onSuccess(Object t) {
				String result = AnalyJson.getStringResult(t.toString(), "Code");
				if(result.equals("0000")){
					passengerList.remove(position);
					adapter.notifyDataSetChanged();
				}
				else{
					 String Msg = AnalyJson.getStringResult(t.toString(), "Msg");
	                 ToastUtil.show(getApplicationContext(), Msg);
				}
			
			}
		});
   }
   
	private List<PassengerModel> sortPassList(List<PassengerModel> list){
		List<PassengerModel> sortList = new ArrayList<PassengerModel>(); 
		Collections.sort(list,new Comparator() {
		        public int compare(final Object arg0, final Object arg1) {
		            final int one = ((PassengerModel)arg0).getType();
		            final int two = ((PassengerModel)arg1).getType();
		            if (one > two) {
		                return 1;
		            } else if (one == two) {
		                return 0;
		            } else {
		                return -1;
		            }
		        }
		    });
		return sortList;
	}
    /**
     * Requests passengers with method GET and PassengerType "04", with a progress dialog shown
     * from onStart until either callback runs. On Code "0000" every object in the "Table" array
     * becomes a PassengerModel, and the adapter is built once after the loop.
     */
    private void initListView() {
		 FinalHttp fh = new FinalHttp();
		 AjaxParams params = new AjaxParams();
		 params.put("meraccount", "123");
		 params.put("method", "GET");
		 params.put("v", version);
		 params.put("refid", "123");
		 params.put("secretkey","123");
		 params.put("username", username);
		 params.put("PassengerType", "04");
         fh.get(StringUrl.Passengers+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			  if(progress!=null){
					progress.dismiss();
					progress = null;
					}
			}
			
			@Override
			public void onStart() {
				progress = MyCustomProgressDialog.createDialog(MinePassenger.this);
		        progress.show();
			}
			
			@Override
			public void onSuccess(Object t) {
              if(progress!=null){
				progress.dismiss();
				progress = null;
				}
              String result = AnalyJson.getStringResult(t.toString(), "Code");
              if(result.equals("0000")){
	              List<JSONObject> json = AnalyJson.getJsonList(t.toString(), "Table");
	              if(!json.isEmpty()){
	                for(int i=0;i<json.size();i++){
	            	// The try wraps a single row, so a row missing any key read here throws
	            	// JSONException and is dropped while the remaining rows are still added.
	            	try {
	              	String PassengerID = json.get(i).get("PassengerID").toString();
	            	String PassengerName = json.get(i).get("PassengerName").toString();
	            	String CredentialsNo = json.get(i).get("CredentialsNo").toString();
	            	String PassengerPhone = json.get(i).get("PassengerPhone").toString();
	            	json.get(i).get("isdefaultgetticket").toString();
	            	int TicketType = Integer.parseInt(json.get(i).get("TicketType").toString());
	            	String attendID = json.get(i).getString("adultPassengerID");
	            	json.get(i).getString("minorities");
	            	String attendName = json.get(i).getString("adultName");
	            	String attendCID = json.get(i).getString("adultCredentialsNo");
	            	// The adult* keys supply the attend ID, name and credential number, which are
	            	// set through setters after the constructor.
	            	PassengerModel pm = new PassengerModel("",PassengerName,CredentialsNo,PassengerPhone,1f,TicketType,0,PassengerID);
	            	pm.setAttendID(attendID);
	            	pm.setAttendName(attendName);
	            	pm.setAttendCID(attendCID);
	            	pm.setBlingIcon(1);
					passengerList.add(pm);
	    			} catch (JSONException e) {
	    			e.printStackTrace();
	    			}
	                }
	                // setIndex(1) is what separates this list from the student list, which passes
	                // 2; the icon and dateFrom settings are the same in both.
	                adapter = new ChoosePassAdapter(MinePassenger.this, passengerList);
	                adapter.setIndex(1);
	                adapter.setIcon("h");
	                adapter.setDateFrom(2);
	    		    person_listView.setAdapter(adapter);
	       }
	              
	              else{
	            	  // No adapter is built on an empty result; after a reload the earlier adapter
	            	  // stays on the list view and already shows the cleared list, because
	            	  // onRestart notified it.
	            	  ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
	              }
	              
              }
              else{
                   // Any Code other than "0000" shows the server's Msg text instead of loading
                   // rows.
                   String Msg = AnalyJson.getStringResult(t.toString(), "Msg");
                   ToastUtil.show(getApplicationContext(), Msg);
              }
				
			}
		});
	}
    
    /**
     * Loads student records with method GETPAYING from mineStudentMan. Unlike the passenger loader
     * it shows no progress dialog and does not check Code; it only tests whether "Table" has rows.
     */
    private void initStudentList() {
    	Myshared myshared = new Myshared(this);
    	myshared.getString("city", "青岛");
    	FinalHttp fh = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("meraccount", "123");
    	params.put("method", "GETPAYING");
    	params.put("v", version);
    	params.put("refid", "123");
    	params.put("secretkey","123");
    	params.put("username", username);
    	fh.get(StringUrl.mineStudentMan+"?"+params.toString(), new AjaxCallBack<Object>() {
    		
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    		}
    		
    		@Override
    		public void onSuccess(Object t) {
    			List<JSONObject> json = AnalyJson.getJsonList(t.toString(), "Table");
    			if(!json.isEmpty()){
    				for(int i=0;i<json.size();i++){
    					try {
    						String s_id = json.get(i).get("s_id").toString();
    						String s_name = json.get(i).get("s_name").toString();
    						String s_sex = json.get(i).get("s_sex").toString();
    						String contactname1 = json.get(i).get("contactname1").toString();
    						String contacttel1 = json.get(i).get("contacttel1").toString();
    						String contactname2 = json.get(i).get("contactname2").toString();
    						String contacttel2 = json.get(i).get("contacttel2").toString();
    						String s_grade = json.get(i).get("s_grade").toString();
    						String s_class = json.get(i).get("s_class").toString();
    						String cityID = json.get(i).get("cityid").toString();
    						Float.parseFloat(json.get(i).get("balance").toString());
    						// Example: s_sex "1" becomes 男 (male); "2", an empty string or any
    						// other value becomes 女 (female).
    						if(s_sex.equals("1")){
    							s_sex = "男";
    						}
    						else{
    							s_sex = "女";
    						}
    						
    						// The first contact's name and phone go into the constructor; the
    						// second contact, class, grade and city are set afterwards.
    						PassengerModel p = new PassengerModel(s_id, s_name, s_sex, contacttel1, 1, 1, 0, contactname1);
    						p.setContactname2(contactname2);
    						p.setContacttel2(contacttel2);
    						p.setS_class(s_class);
    						p.setS_grade(s_grade);
    						p.setCity(cityID);
    						p.setBlingIcon(1);
    						passengerList.add(p);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    				// Same adapter setup as the passenger list except setIndex(2).
    				adapter = new ChoosePassAdapter(MinePassenger.this, passengerList);
    				adapter.setIcon("h");
    				adapter.setIndex(2);
    				adapter.setDateFrom(2);
    				person_listView.setAdapter(adapter);
    			}
    			else{
          ToastUtil.show(getApplicationContext(), "您还没有添加过学生信息，可在添加学生中添加");
    			}
    			
    		}
    	});
    }

	/**
	 * Runs when the user comes back, for example from AddPassenger. It clears the rows and starts
	 * the reload for the current mode; the notify below shows an empty list until the new response
	 * builds a fresh adapter.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(icon.equals("bus")){
			passengerList.clear();
			initListView();
		}
		else if (icon.equals("dz")) {
			passengerList.clear();
			initStudentList();
		}
		if (adapter != null) {// 列表已清空，等待重新加载
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addperson:
			// Bus mode opens AddPassenger with icon "ck"; dz mode passes "xsxx", the stored city
			// (青岛 when none is stored) and school_id "mine".
			if(icon.equals("bus")){
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "ck");
			}
			else if (icon.equals("dz")) {
				String city = new Myshared(this).getString("city", "青岛");
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "xsxx");
				intent.putExtra("city", city);
				intent.putExtra("school_id", "mine");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
