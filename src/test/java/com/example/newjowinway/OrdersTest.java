/*
 * Drives the order screens against the server the app talks to. Every test logs in with a saved
 * token first. It then reaches an order the way a user would, through `open`, and follows the
 * intent that `open` returns into a detail screen and onward into refund, pay, cancel or receipt
 * actions. Tests that change an order reopen it afterwards and read the `fg` extra or the reloaded
 * rows to see the new state. `seatsLeft` and `refundCheck` query the server directly, so seat
 * counts and refund fees are checked without the UI.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.model.OrderModel;
import com.example.newjowinway.wxapi.CTTPActivity;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My orders: the seeded orders of 13800000001 in stubs/server/data/orders.tsv. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrdersTest {
	/**
	 * Saved as the login token and also sent as the `username` parameter of direct server calls,
	 * so screens and direct calls act for the same user.
	 */
	static final String TOKEN = "tk13800000001a";

	@Before
	public void login() {
		// Runs before each test, so every screen starts already logged in and loads this user's
		// orders.
		loginAs("13800000001", TOKEN);
	}

	@Test
	public void listShowsEveryKindAndOpensItsDetail() {
		// Each order kind opens its own detail screen. Coach rows pass their external id as
		// `outOrderID`, and hire rows pass theirs as `outsideorderid`.
		Intent i = open("CT6000000001");
		assertEquals(TicketDdxqActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("202405010830001234", i.getStringExtra("outOrderID"));
		Activity a = start(TicketDdxqActivity.class, i);
		// Details arrive asynchronously, so the test polls the visible text rather than asserting
		// right after start.
		waitFor(() -> shown(a).contains("车次K101"));
		i = open("CY6000000001");
		assertEquals(CjyzDdxqActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("CJ202405020001", i.getStringExtra("outsideorderid"));
		Activity c = start(CjyzDdxqActivity.class, i);
		waitFor(() -> shown(c).contains("泉城广场"));
		// A travel order tells the detail screen its kind through the `orderType` extra.
		i = open("LY6000000002");
		assertEquals("旅游直通", i.getStringExtra("orderType"));
		Activity l = start(LvDdxqActivity.class, i);
		waitFor(() -> shown(l).contains("成人票1张，儿童票0张，老年票1张"));
		// A goods order opens the same detail activity as a travel order, and the shipping address
		// is what marks it as loaded.
		i = open("GW6000000001");
		assertEquals(LvDdxqActivity.class.getName(), i.getComponent().getClassName());
		Activity g = start(LvDdxqActivity.class, i);
		waitFor(() -> shown(g).contains("山东省青岛市市南区香港中路10号"));
	}

	@Test
	public void cttpListsThePaidCoachOrders() {
		Activity mine = start(MineActivity.class, null);
		// This is the Mine tab's entry for coach tickets, which opens a separate list of paid
		// coach orders only.
		mine.findViewById(R.id.mine_order_cttp).performClick();
		Activity c = start(CTTPActivity.class, next(mine));
		ListView lv = c.findViewById(R.id.mine_order_list_cttp);
		waitFor(() -> lv.getAdapter() != null);
		Set<String> ids = new HashSet<>();
		// Stays -1 unless CT6000000003 is among the rows.
		int row = -1;
		for (int i = 0; i < lv.getCount(); i++) {
			OrderModel o = (OrderModel) lv.getItemAtPosition(i);
			// Every row must be a paid coach order, whatever else the user has.
			assertTrue(o.getOrderType().equals("长途车") && o.getFg().contains("已付款"));
			ids.add(o.getOrderID());
			row = o.getOrderID().equals("CT6000000003") ? i : row;
		}
		// The id set is the failure message, so a failing run shows which orders the list actually
		// held.
		assertTrue(ids.toString(), ids.contains("CT6000000005") && !ids.contains("CT6000000006") && !ids.contains("CT6000000007"));
		shadowOf(lv).performItemClick(row);
		Intent i = next(c);
		assertEquals(TicketDdxqActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("202405010830001236", i.getStringExtra("outOrderID"));
		assertEquals("已付款订单", i.getStringExtra("fg"));
	}

	@Test
	public void refundOneCoachSeat() throws Exception {
		// The seat counter is read for K101 on this date both before and after the refund.
		String rq = LocalDate.now().plusDays(3).toString();
		int sp = seatsLeft(rq);
		Intent detail = open("CT6000000001");
		TicketDdxqActivity d = start(TicketDdxqActivity.class, detail);
		// Picks a passenger row whose seat type mentions "paid", since only paid seats offer a
		// refund button.
		View row = row(d.findViewById(R.id.tic_ddxq_ccr_listview), R.id.seattype_tv, "（已付款）");
		String seat = text(row, R.id.seatno_tv);
		// Full-fare and child seats are priced differently. A full fare is 120 with a 12 fee,
		// leaving 108. A child fare is 60 with a 6 fee, leaving 54. Both fees are 10%.
		boolean adult = text(row, R.id.seattype_tv).startsWith("全票");
		row.findViewById(R.id.tuipiao_btn).performClick();
		Intent i = next(d);
		// Icon 1 tells the refund screen it handles a coach seat; travel orders send 2.
		assertEquals(1, i.getIntExtra("icon", 0));
		TuiPiaoActivity t = start(TuiPiaoActivity.class, i);
		assertEquals(adult ? "120.00" : "60.00", text(t, R.id.tuipiao_dd_price));
		assertEquals(adult ? "12" : "6", text(t, R.id.tuipiao_sxf));
		assertEquals(adult ? "108" : "54", text(t, R.id.tuipiao_shiji_price));
		((CheckBox) t.findViewById(R.id.check1)).setChecked(true);
		// A reason is ticked first, because submitting without one only toasts.
		t.findViewById(R.id.tuipiao_submit).performClick();
		waitFor(() -> toast() != null && toast().startsWith("退票成功"));
		assertEquals("退票成功，" + (adult ? "108" : "54") + "元将原路退回", toast());
		// The refunded seat goes back on sale, so the count rises by exactly one.
		assertEquals(sp + 1, seatsLeft(rq));
		// Restarting with the same intent reloads the order. The seat number then finds the same
		// passenger, whose type now ends in "refunded".
		d = start(TicketDdxqActivity.class, detail);
		assertTrue(text(row(d.findViewById(R.id.tic_ddxq_ccr_listview), R.id.seatno_tv, seat), R.id.seattype_tv).endsWith("（已退票）"));
	}

	@Test
	public void hireOrderPaysAndCancels() {
		// The outside order id is replaced by one the server has no details for. Pay must refuse
		// with a toast and start nothing.
		CjyzDdxqActivity none = start(CjyzDdxqActivity.class, open("CY6000000001").putExtra("outsideorderid", "CJ000000000000"));
		none.findViewById(R.id.order_pay).performClick();
		assertEquals("no detail, nothing to pay", "订单详情未加载，请稍后重试", toast());
		assertNull(shadowOf(none).getNextStartedActivity());
		CjyzDdxqActivity c = start(CjyzDdxqActivity.class, open("CY6000000001"));
		// The discount field reading 300 shows the detail has loaded.
		waitFor(() -> text(c, R.id.order_yhj).equals("300"));
		c.findViewById(R.id.order_pay).performClick();
		Intent pay = next(c);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("amount", 0));
		assertEquals("CY6000000001", pay.getStringExtra("orderID"));
		c.findViewById(R.id.order_cancel).performClick();
		waitFor(c::isFinishing);
		assertEquals("取消成功", toast());
		// Reopening the order through the list shows its status after cancellation.
		assertEquals("订单已取消", open("CY6000000001").getStringExtra("fg"));
	}

	@Test
	public void paidTravelOrderShowsItsBarcodeAndIsRefunded() {
		LvDdxqActivity l = start(LvDdxqActivity.class, open("LY6000000001"));
		// A paid travel order shows its consumption code once the detail loads.
		waitFor(() -> text(l, R.id.lv_order_tv_xfm).equals("消费码:6028317465"));
		assertEquals(View.VISIBLE, l.findViewById(R.id.lv_order_xfm).getVisibility());
		// The barcode image must be rendered at least 700 px wide.
		assertTrue(((BitmapDrawable) ((ImageView) l.findViewById(R.id.lv_order_img_xfm)).getDrawable()).getBitmap().getWidth() >= 700);
		assertEquals("退票", text(l, R.id.order_cancel));
		l.findViewById(R.id.order_cancel).performClick();
		Intent i = next(l);
		assertEquals(2, i.getIntExtra("icon", 0));
		TuiPiaoActivity t = start(TuiPiaoActivity.class, i);
		// Price 180 with an 18.00 fee leaves a refund of 162, again 10%.
		assertEquals("180|18.00|162", text(t, R.id.tuipiao_dd_price) + "|" + text(t, R.id.tuipiao_sxf) + "|" + text(t, R.id.tuipiao_shiji_price));
		t.findViewById(R.id.tuipiao_submit).performClick();
		// Submitting with no reason ticked is refused with a toast.
		waitFor(() -> "请选择退票原因".equals(toast()));
		((CheckBox) t.findViewById(R.id.check2)).setChecked(true);
		t.findViewById(R.id.tuipiao_submit).performClick();
		waitFor(() -> "退票成功，162元将原路退回".equals(toast()));
		assertEquals("已退票订单", open("LY6000000001").getStringExtra("fg"));
	}

	@Test
	public void unpaidTravelOrderIsCancelled() {
		LvDdxqActivity l = start(LvDdxqActivity.class, open("LY6000000002"));
		waitFor(() -> text(l, R.id.mine_order_lv_tv_productname).equals("海滨一日游"));
		// An unpaid order has no consumption code section.
		assertEquals(View.GONE, l.findViewById(R.id.lv_order_xfm).getVisibility());
		l.findViewById(R.id.order_cancel).performClick();
		waitFor(l::isFinishing);
		assertEquals("订单已取消", toast());
	}

	@Test
	public void goodsLinesTakeTheActionsTheirStatesOffer() {
		LvDdxqActivity l = start(LvDdxqActivity.class, open("GW6000000001"));
		ListView lv = l.findViewById(R.id.mine_order_lv_goodlist);
		// Waits for the paid amount, which is set once the goods reply has been applied.
		assertEquals("345.0", waitText(l, R.id.lv_order_good_yfj));
		assertEquals("快递单号：SF1234567890", text(row(lv, R.id.goodsID, "G6002"), R.id.goodskddh));
		// Builds row 3 into the view made for row 1, as ListView recycling would. The loop below
		// then checks that buttons hidden for G6004's state are hidden even on a reused row.
		View reused = lv.getAdapter().getView(3, lv.getAdapter().getView(1, null, lv), lv);
		assertEquals("G6004", text(reused, R.id.goodsID));
		for (int b : new int[] { R.id.tuikuan, R.id.ycsh, R.id.qrsh }) {
			assertEquals(View.GONE, row(lv, R.id.goodsID, "G6004").findViewById(b).getVisibility());
			assertEquals("a shipped line's row reused", View.GONE, reused.findViewById(b).getVisibility());
		}
		// Each entry is a goods id, the toast after its action, and the status shown after a
		// reload.
		String[][] acts = { { "G6001", "退款申请已提交", "退款中" }, { "G6002", "已延长收货", "用户延长收货" }, { "G6003", "已确认收货", "用户已收货" } };
		int[] buttons = { R.id.tuikuan, R.id.ycsh, R.id.qrsh };
		// Pairs line k with button k: refund for G6001, extend receipt for G6002, confirm receipt
		// for G6003.
		for (int k = 0; k < 3; k++) {
			View b = row(lv, R.id.goodsID, acts[k][0]).findViewById(buttons[k]);
			assertEquals(View.VISIBLE, b.getVisibility());
			b.performClick();
			String msg = acts[k][1];
			// Copied to a local so the lambda captures this round's message.
			waitFor(() -> msg.equals(toast()));
		}
		// A fresh activity reloads the order from the server instead of trusting in-memory state.
		LvDdxqActivity again = start(LvDdxqActivity.class, open("GW6000000001"));
		ListView lv2 = again.findViewById(R.id.mine_order_lv_goodlist);
		for (String[] a : acts)
			assertEquals(a[2], text(row(lv2, R.id.goodsID, a[0]), R.id.goodsddzt));
	}

	@Test
	public void unpaidGoodsOrderIsCancelled() {
		LvDdxqActivity l = start(LvDdxqActivity.class, open("GW6000000002"));
		waitText(l, R.id.lv_order_good_yfj);
		l.findViewById(R.id.order_cancel_good).performClick();
		waitFor(l::isFinishing);
		assertEquals("订单已取消", toast());
	}

	@Test
	public void serverRefundFeeFollowsTheHoursBeforeDeparture() throws Exception {
		// CT6000000002..5 leave in 30 h, 5 h, 1 h and left 2 h ago; a 118 / 120 / 130 / 95 seat each
		String[][] cases = { { "CT6000000002", "11.8", "106.2" }, { "CT6000000003", "24", "96" }, { "CT6000000004", "65", "65" } };
		// 118 leaving in 30 h gives a 10% fee of 11.8 and a refund of 106.2. 120 leaving in 5 h
		// gives a 20% fee of 24, leaving 96. 130 leaving in 1 h gives a 50% fee of 65, leaving 65.
		for (String[] c : cases) {
			String r = refundCheck(c[0], "1");
			assertEquals(c[0], c[1] + "|" + c[2], AnalyJson.getStringResult(r, "PrefundFee") + "|" + AnalyJson.getStringResult(r, "PrefundPrice"));
		}
		// A run that has already departed is refused with a message instead of a fee.
		assertEquals("已过发车时间，不能退票", AnalyJson.getStringResult(refundCheck("CT6000000005", "1"), "Msg"));
		// Order 6 cannot be refunded at all, and seat 9 is not on order 2.
		assertEquals("该订单不能退票", AnalyJson.getStringResult(refundCheck("CT6000000006", "3"), "Msg"));
		assertEquals("该座位不能退票", AnalyJson.getStringResult(refundCheck("CT6000000002", "9"), "Msg"));
	}

	/** Opens 我的订单 from the Mine tab and taps the order's row: the intent it sends. */
	static Intent open(String orderid) {
		// A fresh Mine screen on each call, so the list reflects the server's current state.
		Activity mine = start(MineActivity.class, null);
		mine.findViewById(R.id.mine_order_rl).performClick();
		Activity l = start(MineOrderListActivity.class, next(mine));
		ListView lv = l.findViewById(R.id.mine_order_list);
		waitFor(() -> lv.getAdapter() != null);
		// Searches the adapter's items rather than the row views, so rows outside the screen are
		// found too.
		for (int i = 0; i < lv.getCount(); i++)
			if (((OrderModel) lv.getItemAtPosition(i)).getOrderID().equals(orderid)) {
				shadowOf(lv).performItemClick(i);
				return next(l);
			}
		// The missing order id becomes the failure message.
		throw new AssertionError(orderid);
	}

	/**
	 * All visible text in the activity's window, for asserting what a user could read.
	 */
	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Polls until the view has text, then reads it again for the caller.
	 */
	static String waitText(Activity a, int id) {
		waitFor(() -> text(a, id).length() > 0);
		return text(a, id);
	}

	/** The list's row whose text view holds the text, once the list shows it. */
	static View row(ListView lv, int id, String part) {
		// One-element holder, because the lambda cannot assign a local variable.
		View[] found = new View[1];
		waitFor(() -> {
			// Only child views are scanned, meaning rows laid out on screen. The tall screen in
			// `@Config` lets every order row be laid out.
			for (int i = 0; i < lv.getChildCount(); i++)
				if (text(lv.getChildAt(i), id).contains(part))
					return (found[0] = lv.getChildAt(i)) != null;
			return false;
		});
		return found[0];
	}

	static String refundCheck(String orderid, String seatno) throws Exception {
		// Asks the server whether one seat of an order may be refunded. The reply carries the fee
		// and refund amount, or a `Msg` explaining why not.
		return call(StringUrl.refundIsValid1, "method", "REFUNDISVALID", "username", TOKEN, "orderid", orderid, "seatno", seatno);
	}

	static int seatsLeft(String rq) throws Exception {
		// The schedule takes the date without dashes. The `sp` field of run K101 is its remaining
		// seat count.
		for (JSONObject o : AnalyJson.getJsonList(call(StringUrl.LongDistanceScheduling, "cityID", "青岛", "zdzmc", "济南", "rq", rq.replace("-", "")), "Table"))
			if (o.getString("cc").equals("K101"))
				return o.getInt("sp");
		throw new AssertionError(rq);
	}
}
