/*
 * Lists the goods lines of one order, each built from a JSONObject. A row shows name, count, goods
 * id, status and tracking number, plus up to three action buttons chosen by the status. The order
 * id and price given to the constructor are shared by all rows, and each row adds its own goods
 * id. Each button sends an HTTP GET to an order endpoint on the host named by the goods.host
 * system property. It then toasts the server's Msg, or a failure text if the request fails. Rows
 * are not reloaded after a call, so the status shown stays until the caller rebuilds the list.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.newjowinway.R;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GoodsInfoAdapter extends BaseAdapter{
    private Context context;
    private List<JSONObject> list ;
    /**
     * Sent as Porderid by all three buttons.
     */
    private String orderID;
    /**
     * Sent only by the refund request, as Porderprice.
     */
    private String orderPrice;

    public GoodsInfoAdapter(Context context, List<JSONObject> list,String orderId, String orderPrice) {
        this.context = context;
        this.list = list;
        this.orderID = orderId;
        this.orderPrice = orderPrice;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the JSONObject, so callers of getItem get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final JSONObject o = list.get(position);

        ViewHolder holder = null;
        // Views are recycled through the ViewHolder tag, which is why the buttons are reset
        // further down on every call.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.good_orderinfo,
                    null);
            holder = new ViewHolder();
            holder.goods_infodetial_name = (TextView)v.findViewById(R.id.goods_infodetial_name);
            holder.goods_infodetial_number = (TextView)v.findViewById(R.id.goods_infodetial_number);
            holder.goodsID = (TextView) v.findViewById(R.id.goodsID);
            holder.goodskddh = (TextView) v.findViewById(R.id.goodskddh);
            holder.goodsddzt = (TextView) v.findViewById(R.id.goodsddzt);

            holder.tuikuan = (Button) v.findViewById(R.id.tuikuan);
            holder.ycsh = (Button) v.findViewById(R.id.ycsh);
            holder.qrsh = (Button) v.findViewById(R.id.qrsh);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // JSONObject.get throws if a key is missing, and the catch then skips the rest. Such a row
        // keeps whatever text and buttons its recycled view had, or the layout defaults.
        try {
            String productname = o.get("goodsname_L").toString();
            String productamount = o.get("count").toString();
            final String orderType =  o.get("Ordertype").toString();

            holder.goods_infodetial_name.setText("名称"+productname);
            holder.goods_infodetial_number.setText("数量："+productamount);
            holder.goodsID.setText(o.get("goodsID").toString());
            holder.goodsddzt.setText(o.get("Ordertype").toString());
            // A JSON null becomes the string "null" through toString, so a null tracking number
            // hides its line.
            if(o.get("expressNumber").toString().equals("null")){
                holder.goodskddh.setVisibility(View.GONE);
            }else{
                holder.goodskddh.setVisibility(View.VISIBLE);
                holder.goodskddh.setText("快递单号："+o.get("expressNumber").toString());
            }
            final String goodsIDStr = o.get("goodsID").toString();
            // All three buttons are hidden first, because a recycled view may still show the
            // buttons of another status.
            holder.tuikuan.setVisibility(View.GONE);
            holder.ycsh.setVisibility(View.GONE);
            holder.qrsh.setVisibility(View.GONE);

            // Status to buttons: "已发货" (shipped) and "已付款" (paid) show ycsh and qrsh, plus tuikuan
            // when returnable_fg is "1". "用户延长收货" shows tuikuan and qrsh. Every other status,
            // listed or not, shows none. Example: "已发货" with returnable_fg "0" shows ycsh and qrsh
            // only.
            if(orderType.equals("等待付款")){

            }else  if(orderType.equals("已发货")) {

                if(o.get("returnable_fg").toString().equals("1")){
                    holder.tuikuan.setVisibility(View.VISIBLE);
                }

                holder.ycsh.setVisibility(View.VISIBLE);
                holder.qrsh.setVisibility(View.VISIBLE);
            }else  if(orderType.equals("订单取消")) {

            }else  if(orderType.equals("已付款") ){
                if(o.get("returnable_fg").toString().equals("1")){
                    holder.tuikuan.setVisibility(View.VISIBLE);
                }

                holder.ycsh.setVisibility(View.VISIBLE);
                holder.qrsh.setVisibility(View.VISIBLE);
            }else  if(orderType.equals("退款中")|| orderType.equals("用户未收到货仅退款")) {

            }else  if(orderType.equals("用户延长收货")) {
                holder.tuikuan.setVisibility(View.VISIBLE);
                holder.qrsh.setVisibility(View.VISIBLE);
            }else  if(orderType.equals("用户已收货") ){

            }

            // Listeners are replaced on every call, so a recycled button acts on this row's goods
            // id, captured as goodsIDStr.
            holder.tuikuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinalHttp fh = new FinalHttp();
                    AjaxParams params = new AjaxParams();
                    params.put("meraccount", "123");
                    params.put("Porderid", orderID);
                    // The user id comes from shared storage under "userid", and is empty when
                    // absent. The refund reason is a fixed text.
                    params.put("Pusername", new Myshared(context).getString("userid",""));
                    params.put("Porderprice", orderPrice );
                    params.put("PrefundgoodsInfoid", goodsIDStr);
                    params.put("Prefundreason", "不想要了");
                    // The query string comes from AjaxParams.toString. The host falls back to a
                    // fixed default when goods.host is unset.
                    fh.get(
                            "http://" + System.getProperty("goods.host", "203.0.113.10") + ":300/api/GoodsOrderRefund?" + params.toString(),
                            new AjaxCallBack<Object>() {

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    ToastUtil.show(context, "操作失败");
                                }
                                @Override
                                public void onSuccess(Object t) {
                                    // Code and Msg are read from the response text. Msg is shown
                                    // whether or not Code is "0000", so the toast alone tells the
                                    // user the outcome.
                                    String code = AnalyJson.getStringResult(t.toString(), "Code");
                                    String msg = AnalyJson.getStringResult(t.toString(), "Msg");
                                    if(code.equals("0000")){
                                        ToastUtil.show(context, msg);
                                    }else {
                                        ToastUtil.show(context, msg);
                                    }
                                }
                            });
                }
            });

            holder.ycsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinalHttp fh = new FinalHttp();
                    AjaxParams params = new AjaxParams();
                    params.put("Porderid", orderID);
                    params.put("PgoodsInfoID", goodsIDStr);
                    // Logs the full request URL before sending.
                    Log.i("www", "http://" + System.getProperty("goods.host", "203.0.113.10") + ":300/api/GoodsOrder_DelayFahuo?" + params.toString());

                    // Same request pattern as the refund button, but sends only the order id and
                    // goods id, to GoodsOrder_DelayFahuo.
                    fh.get(
                            "http://" + System.getProperty("goods.host", "203.0.113.10") + ":300/api/GoodsOrder_DelayFahuo?" + params.toString(),
                            new AjaxCallBack<Object>() {

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    ToastUtil.show(context, "操作失败");
                                }
                                @Override
                                public void onSuccess(Object t) {
                                    String code = AnalyJson.getStringResult(t.toString(), "Code");
                                    String msg = AnalyJson.getStringResult(t.toString(), "Msg");
                                    if(code.equals("0000")){
                                        ToastUtil.show(context, msg);
                                    }else {
                                        ToastUtil.show(context, msg);
                                    }
                                }
                            });
                }
            });

            holder.qrsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinalHttp fh = new FinalHttp();
                    AjaxParams params = new AjaxParams();
                    params.put("Porderid", orderID);
                    params.put("PgoodsInfoID", goodsIDStr);
                    Log.i("www", "http://" + System.getProperty("goods.host", "203.0.113.10") + ":300/api/GoodsOrdershouhuo?" + params.toString());

                    // Sent to GoodsOrdershouhuo with the same two parameters; the response is
                    // handled the same way.
                    fh.get(
                            "http://" + System.getProperty("goods.host", "203.0.113.10") + ":300/api/GoodsOrdershouhuo?" + params.toString(),
                            new AjaxCallBack<Object>() {

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    ToastUtil.show(context, "操作失败");
                                }
                                @Override
                                public void onSuccess(Object t) {
                                    String code = AnalyJson.getStringResult(t.toString(), "Code");
                                    String msg = AnalyJson.getStringResult(t.toString(), "Msg");
                                    if(code.equals("0000")){
                                        ToastUtil.show(context, msg);
                                    }else {
                                        ToastUtil.show(context, msg);
                                    }
                                }
                            });
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private static class ViewHolder {
        public TextView goods_infodetial_name;
        public TextView goodsddzt;
        public TextView goods_infodetial_number;
        public TextView goodsID;
        public TextView goodskddh;
        public Button tuikuan;
        public Button ycsh;
        public Button qrsh;
    }

}
