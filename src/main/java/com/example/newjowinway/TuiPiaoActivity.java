/*
 * Shows a ticket refund confirmation screen and sends the refund request. init reads the order
 * details from the launching intent and fills the views. The int extra "icon" chooses between two
 * layouts: for 1 the order total is fee plus refund, and for 2 the fee is order price minus refund
 * and an extra panel is shown. Pressing submit calls tuiPiao, which builds a GET query from the
 * fields saved by init plus the ticked reason boxes, then shows the server's "Msg" value as a
 * toast.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TuiPiaoActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.head_text) private TextView title;
    @ViewInject(id = R.id.head_back) private TextView back;
    @ViewInject(id = R.id.tuipiao_ticket) private RelativeLayout tuipiao_ticket;
    @ViewInject(id = R.id.ticketorder_tuipiao_start) private TextView ticketorder_tuipiao_start;
    @ViewInject(id = R.id.ticketorder_tuipiao_des) private TextView ticketorder_tuipiao_des;
    @ViewInject(id = R.id.ticketorder_tuipiao_date) private TextView ticketorder_tuipiao_date;
    @ViewInject(id = R.id.ticketorder_tuipiao_time) private TextView ticketorder_tuipiao_time;
    @ViewInject(id = R.id.ticketorder_tuipiao_cc) private TextView ticketorder_tuipiao_cc;
    @ViewInject(id = R.id.ticketorder_tuipiao_orderid) private TextView ticketorder_tuipiao_orderid;
    @ViewInject(id = R.id.lv_tuipiao_date) private TextView lv_tuipiao_date;
    @ViewInject(id = R.id.lv_tuipiao_name) private TextView lv_tuipiao_name;
    @ViewInject(id = R.id.lv_tuipiao_pass) private TextView lv_tuipiao_pass;
    @ViewInject(id = R.id.tuipiao_lv) private RelativeLayout tuipiao_lv;

    @ViewInject(id = R.id.check1) private CheckBox check1;
    @ViewInject(id = R.id.check2) private CheckBox check2;
    @ViewInject(id = R.id.check3) private CheckBox check3;

    @ViewInject(id = R.id.tuipiao_submit) private Button tuipiao_submit;
    @ViewInject(id = R.id.tuipiao_dd_price) private TextView tuipiao_dd_price;
    @ViewInject(id = R.id.tuipiao_sxf) private TextView tuipiao_sxf;
    @ViewInject(id = R.id.tuipiao_shiji_price) private TextView tuipiao_shiji_price;


    private String orderID = "";
    private String username;
    private String seatno;
    private String refundreason = "";
    private String version = "";

    /**
     * Chooses the branch in init; with any value other than 1 or 2, only the title and listeners
     * are set.
     */
    private int icon ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.order_tuipiao);

        init();
    }

    private void init(){
        Intent intent = super.getIntent();
        // Defaults to 1 when the launcher passes no "icon" extra.
        icon = intent.getIntExtra("icon",1);
        title.setText("确认退票");
        version = StringUtil.getCurentVersion(TuiPiaoActivity.this);


        back.setOnClickListener(this);

        if (icon == 1){
            username = intent.getStringExtra("username");

            orderID = intent.getStringExtra("orderid");
            seatno = intent.getStringExtra("seatno");

            ticketorder_tuipiao_cc.setText("订单号：");
            ticketorder_tuipiao_orderid.setText(intent.getStringExtra("outorderID"));
            tuipiao_sxf.setText(intent.getStringExtra("sxf"));
            tuipiao_shiji_price.setText(intent.getStringExtra("prefundPrice"));

            // Float.parseFloat throws if the extra is missing or not numeric, which aborts
            // onCreate.
            Float shouxufei = Float.parseFloat(intent.getStringExtra("sxf"));
            Float shijiprice = Float.parseFloat(intent.getStringExtra("prefundPrice"));
            Float num = shouxufei+shijiprice;
            // Pattern ".00" prints no leading zero: fee 5 and refund 45.5 give "50.50", but a
            // total of 0.5 gives ".50".
            DecimalFormat df = new DecimalFormat(".00");//格式化小数
            tuipiao_dd_price.setText(df.format(num));

        }else if (icon == 2){
            // This panel holds the date, name and passenger rows used only in this branch.
            tuipiao_lv.setVisibility(View.VISIBLE);

            username = intent.getStringExtra("username");
            // Hides the order-number label, so the number set below shows without its caption.
            ticketorder_tuipiao_cc.setVisibility(View.GONE);
            lv_tuipiao_date.setText("出发日期：" + intent.getStringExtra("data"));
            lv_tuipiao_name.setText(intent.getStringExtra("name"));
            lv_tuipiao_pass.setText(intent.getStringExtra("passenger"));
            tuipiao_dd_price.setText(intent.getStringExtra("price"));
            tuipiao_shiji_price.setText(intent.getStringExtra("prefundPrice"));
            ticketorder_tuipiao_orderid.setText(intent.getStringExtra("outorderID"));

            Float orderprice = Float.parseFloat(intent.getStringExtra("price"));
            Float shijiprice = Float.parseFloat(intent.getStringExtra("prefundPrice"));
            // Derives the fee, e.g. price 50 and refund 45.5 give 4.5, shown as "4.50" because
            // "0.00" keeps the leading zero.
            Float shouxufei = orderprice-shijiprice;
            tuipiao_sxf.setText(new DecimalFormat("0.00").format(shouxufei));

            orderID = intent.getStringExtra("orderid");
        }


        // Submit is wired only after init has stored username and orderID, which tuiPiao reads.
        tuipiao_submit.setOnClickListener(this);
    }

    //退票
    public void tuiPiao(){

        final FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("meraccount","123");
        params.put("method","REFUND");
        params.put("v",version);
        params.put("refid","123");
        params.put("secretkey","123");
        //购买者
        params.put("username",username);
        //订单号
        params.put("orderid",orderID);
        // Reset on each call so repeated taps do not append the same reasons twice.
        refundreason = "";
        if (check1.isChecked()){
            // Checkbox labels are joined with no separator, in box order 1, 2, 3; with none ticked
            // the reason is empty.
            refundreason = refundreason+check1.getText().toString();
        }
        if (check2.isChecked()){
            refundreason = refundreason+check2.getText().toString();
        }
        if (check3.isChecked()){
            refundreason = refundreason+check3.getText().toString();
        }
        //退票理由
        params.put("refundreason",refundreason);
        params.put("seatno",seatno);


        // Parameters go in the URL query of a GET. The callback runs after the response, and
        // neither branch changes any field, so the user can submit again.
        fh.get(StringUrl.refund1+"?"+params.toString(),new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Any transport failure shows the same generic network error toast.
                ToastUtil.show(getApplicationContext(), "网络连接异常");
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // Reads the "Msg" key from the response text and shows it whether the refund
                // succeeded or not.
                String Msg = AnalyJson.getStringResult(o.toString(),"Msg");
                ToastUtil.show(getApplicationContext(),Msg);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.tuipiao_submit:
                tuiPiao();
                break;
        }
    }
}
