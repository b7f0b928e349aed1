/*
 * Exercises coach ticket booking end to end. The tests cover line search history, the presale
 * calendar, schedule filtering and day paging, passenger management, passenger pickers and their
 * limits, ordering with a collector and coupon, and paying or cancelling. Screens are started
 * directly with the extras their callers would send. Picker results travel back through
 * `receiveResult`, as Android would deliver them. Direct server calls through `buy`, `order`,
 * `passenger` and `seatsLeft` set up state, or confirm what the UI changed, without screens. Both
 * users' tokens double as the `username` parameter.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.org.cache.ACache;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Coach tickets. Users of stubs/server/data/tickets.tsv: A orders (passengers P2001-P2006), B keeps a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TicketsTest {
	/**
	 * A books orders and owns passengers P2001 to P2006. B owns the passenger list that the add,
	 * edit and delete test changes.
	 */
	static final String A = "13700000005", A_TOKEN = "tk13700000005c", B = "13700000006", B_TOKEN = "tk13700000006d";

	@Test
	public void searchKeepsThreeRecentLinesAndSwaps() throws Exception {
		TicketActivity t = start(TicketActivity.class, null);
		t.findViewById(R.id.main_ticket_checkLine).performClick();
		// Searching with empty cities is refused before anything is saved.
		assertEquals("请完善查询信息", toast());
		// Four searches are made, but only the latest three are kept, newest first. Saved[0]
		// starts at 济南 (the last search), and saved[2] ends at 烟台, so 青岛→济南 drops out.
		for (String line : new String[] { "青岛济南", "青岛烟台", "青岛潍坊", "济南青岛" }) {
			type(t, R.id.main_startCity, line.substring(0, 2));
			type(t, R.id.main_endCity, line.substring(2));
			t.findViewById(R.id.main_ticket_checkLine).performClick();
		}
		JSONArray saved = ACache.get(t).getAsJSONArray("commonline");
		assertEquals(3, saved.length());
		assertEquals("济南", saved.getJSONObject(0).getString("start"));
		assertEquals("烟台", saved.getJSONObject(2).getString("end"));
		TicketActivity again = start(TicketActivity.class, null);
		((ListView) again.findViewById(R.id.line_listview)).performItemClick(null, 1, 1);
		assertEquals("潍坊", text(again, R.id.main_endCity));
		// This view swaps start and end, so the search then goes from 潍坊 to 青岛.
		again.findViewById(R.id.imageView4).performClick();
		again.findViewById(R.id.main_ticket_checkLine).performClick();
		Intent search = next(again);
		assertEquals(TicketBookActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("潍坊", search.getStringExtra("startName"));
		assertEquals("青岛", search.getStringExtra("endName"));
		// With no date picked, the search uses today.
		assertEquals(day(0), search.getStringExtra("ccrq"));
	}

	@Test
	public void calendarOpensThePresaleWindowAndSetsTheTicketDate() {
		Activity main = start(MainActivity.class, null);
		// The ticket tab's activity is reached through its static `instance`, set when
		// `MainActivity` builds its tabs.
		TicketActivity t = TicketActivity.instance;
		type(t, R.id.main_startCity, "青岛");
		t.findViewById(R.id.ticket_ccrq_layout).performClick();
		IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		// The calendar is started for a result, with request code 10.
		assertEquals(10, r.requestCode);
		CalendarActivity c = start(CalendarActivity.class, r.intent);
		View months = c.findViewById(R.id.calendar_months);
		waitFor(() -> months.findViewWithTag(day(0)) != null);
		// Yesterday and day 11 are outside the presale window from 青岛 and must not be clickable;
		// days 0 to 10 are inside it.
		for (int d : new int[] { -1, 11 })
			assertFalse(months.findViewWithTag(day(d)) != null && months.findViewWithTag(day(d)).isClickable());
		assertEquals("今天", ((TextView) months.findViewWithTag(day(0))).getText().toString());
		months.findViewWithTag(day(10)).performClick();
		assertTrue(c.isFinishing());
		// Hands the calendar's result to the main screen as Android would, so the ticket tab shows
		// the picked day.
		shadowOf(main).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(day(10), text(t, R.id.ticket_ccrq));
	}

	@Test
	public void timeOfDayFilterKeepsThatPeriodsRuns() {
		TicketBookActivity b = book("济南", 1);
		// Four runs tomorrow before any filter is chosen.
		assertEquals(4, list(b).getCount());
		b.findViewById(R.id.ticket_cfsd).performClick();
		// Indexed by period position; index 0 is unused. Period 1 keeps 07:30 and 09:40, period 2
		// keeps 13:30, and period 3 keeps 19:00.
		String[] times = { "", "07:30 09:40", "13:30", "19:00" };
		for (int period = 3; period > 0; period--) {
			pick(b, "lv3", period);
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < list(b).getCount(); i++)
				shown.append(i == 0 ? "" : " ").append(((TicketBookModel) list(b).getItem(i)).getStart_time());
			assertEquals(times[period], shown.toString());
		}
	}

	@Test
	public void daysStepWithinThePresaleWindow() {
		// Today is the earliest presale day, so stepping back only toasts.
		TicketBookActivity b = book("烟台", 0);
		b.findViewById(R.id.ticket_previous).performClick();
		assertEquals("已是预售时期内最早一天", toast());
		// The evening period has no runs today.
		pick(b, "lv3", 3);
		ListAdapter evening = list(b);
		assertEquals(0, evening.getCount());
		b.findViewById(R.id.ticket_next).performClick();
		// A new adapter object signals that the next day's reply has been applied.
		waitFor(() -> list(b) != evening);
		assertEquals(day(1), text(b, R.id.ticket_today));
		assertEquals(3, list(b).getCount());
		// The third run tomorrow is a rolling departure shown with its marker.
		assertEquals("16:00(流水班)", ((TicketBookModel) list(b).getItem(2)).getStart_time());
		// Day 10 is the last presale day, so stepping forward only toasts.
		TicketBookActivity last = book("烟台", 10);
		last.findViewById(R.id.ticket_next).performClick();
		assertEquals("已是预售时期内最后一天", toast());
		// 潍坊 has no presale window, so "next" simply moves the queried day forward by one.
		TicketBookActivity unsold = start(TicketBookActivity.class,
				new Intent().putExtra("startName", "潍坊").putExtra("endName", "青岛").putExtra("ccrq", day(0)));
		waitFor(() -> list(unsold) != null);
		unsold.findViewById(R.id.ticket_next).performClick();
		assertEquals("no presale window: the day queried is the day shown", day(1), text(unsold, R.id.ticket_today));
	}

	@Test
	public void addEditAndDeleteAPassenger() throws Exception {
		// B owns the list this test adds to and deletes from.
		loginAs(B, B_TOKEN);
		MinePassenger mine = start(MinePassenger.class, new Intent().putExtra("icon", "bus"));
		mine.findViewById(R.id.addperson).performClick();
		AddPassenger add = start(AddPassenger.class, next(mine));
		// The nanoTime suffix keeps the name unique across runs that share the server's data.
		String name = "吴小" + System.nanoTime() % 100000;
		type(add, R.id.pass_name, name);
		// This number fails validation; the save is retried with the corrected number further
		// down.
		type(add, R.id.pass_idcard, "370203201806011127");
		// Type 2 is a child, saved as TicketType 2 and listed with 儿童. A child needs an
		// accompanying adult, chosen in the picker that `pass_adult` opens.
		add.findViewById(R.id.pass_type2).performClick();
		add.findViewById(R.id.pass_adult).performClick();
		IntentForResult r = shadowOf(add).getNextStartedActivityForResult();
		ChoosePassenger adults = start(ChoosePassenger.class, r.intent);
		row(adults.findViewById(R.id.qpr_listView), R.id.item_qpr_name, "吴静").performClick();
		adults.findViewById(R.id.add).performClick();
		shadowOf(add).receiveResult(r.intent, shadowOf(adults).getResultCode(), shadowOf(adults).getResultIntent());
		add.findViewById(R.id.pass_save).performClick();
		waitFor(() -> "身份证号码不合法".equals(toast()));
		type(add, R.id.pass_idcard, "370203201806011126");
		add.findViewById(R.id.pass_save).performClick();
		waitFor(add::isFinishing);
		JSONObject saved = passenger(name);
		assertEquals("2", saved.getString("TicketType"));
		assertEquals("吴静", saved.getString("adultName"));

		// The controller is kept so the test can drive this list through pause, stop, restart and
		// resume later.
		ActivityController<MinePassenger> back = Robolectric.buildActivity(MinePassenger.class,
				new Intent(app(), MinePassenger.class).putExtra("icon", "bus")).setup();
		MinePassenger list = back.get();
		ListView lv = list.findViewById(R.id.person_listView);
		View row = row(lv, R.id.textView1, name + "(儿童)");
		row.findViewById(R.id.imageView1).performClick();
		Intent edit = next(list);
		// The edit intent carries "ticket", although the list was opened with "bus".
		assertEquals("ticket", edit.getStringExtra("icon"));
		EditPassenger e = start(EditPassenger.class, edit);
		assertEquals(name, text(e, R.id.pass_name));
		type(e, R.id.pass_phone, "13700000099");
		e.findViewById(R.id.pass_save).performClick();
		waitFor(e::isFinishing);
		assertEquals("13700000099", passenger(name).getString("PassengerPhone"));
		// Stopping and restarting empties the list for a reload. The ListView's count must match
		// its adapter, or layout would be working from stale rows.
		back.pause().stop().restart();
		assertEquals("the list knows it was emptied for the reload", lv.getAdapter().getCount(), lv.getCount());
		back.start().resume();
		waitFor(() -> lv.getCount() > 0);
		row = row(lv, R.id.textView1, name + "(儿童)");

		// The adapter position is the first visible position plus the row's child index.
		int position = lv.getFirstVisiblePosition() + lv.indexOfChild(row), count = lv.getCount();
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
		// Long press asks for confirmation, and only the positive button deletes.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lv.getCount() == count - 1);
		assertNull(passenger(name));
	}

	@Test
	public void ticketAddRowOpensAddPassenger() {
		TicketAddActivity a = start(TicketAddActivity.class, null);
		a.findViewById(R.id.addperson).performClick();
		assertEquals(AddPassenger.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void choosePassengerLimitsAdults() {
		loginAs(A, A_TOKEN);
		// Prices of 120 for an adult and 60 for a child, with child tickets allowed.
		ChoosePassenger c = start(ChoosePassenger.class, new Intent().putExtra("icon", "ck").putExtra("price", 120f)
				.putExtra("chilePrice", 60f).putExtra("hasChildticket", "1").putExtra("mpetflag", "1"));
		ListView lv = c.findViewById(R.id.person_listView);
		// Four adults exceed the limit of three per order.
		for (String adult : new String[] { "赵强", "钱芳", "孙明", "周丽" })
			row(lv, R.id.textView1, adult + "(成人)").findViewById(R.id.checkBox1).performClick();
		c.findViewById(R.id.add).performClick();
		assertEquals("每单最多购买3张成人票", toast());
		// Clicking the same boxes again unchecks them, leaving only the child, which breaks the
		// rule of at least one adult.
		for (String adult : new String[] { "赵强", "钱芳", "孙明", "周丽" })
			row(lv, R.id.textView1, adult + "(成人)").findViewById(R.id.checkBox1).performClick();
		row(lv, R.id.textView1, "赵小宝(儿童)").findViewById(R.id.checkBox1).performClick();
		c.findViewById(R.id.add).performClick();
		assertEquals("每单至少应有1张成人票", toast());
		assertFalse(c.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h160dp")
	@SuppressWarnings("unchecked")
	public void choosePassengerWithRowsOffScreenOrNoneSaved() {
		loginAs(A, A_TOKEN);
		ChoosePassenger c = start(ChoosePassenger.class, new Intent().putExtra("icon", "qpr"));
		ListView lv = c.findViewById(R.id.qpr_listView);
		row(lv, R.id.item_qpr_name, "赵强").performClick();
		assertTrue("rows off screen", lv.getChildCount() < lv.getCount());
		c.findViewById(R.id.add).performClick();
		assertEquals("赵强", ((List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("qpr")).get(0).getPassName());
		// This user has no saved passengers, so the picker toasts on load and refuses to confirm
		// an empty choice.
		loginAs("13900000002", "tk13900000002b");
		ChoosePassenger none = start(ChoosePassenger.class, new Intent().putExtra("icon", "ck").putExtra("price", 120f)
				.putExtra("chilePrice", 60f).putExtra("hasChildticket", "1").putExtra("mpetflag", "1"));
		waitFor(() -> "您还没有添加过乘客，可在添加常用人中添加".equals(toast()));
		none.findViewById(R.id.add).performClick();
		assertEquals("请选择乘客", toast());
	}

	@Test
	public void orderTwoAdultsAndAChildWithCollectorAndCoupon() throws Exception {
		TicketBookActivity b = book("济南", 3);
		ListView schedules = b.findViewById(R.id.cc_listView);
		// Choosing a run while logged out leads to the login screen; after logging in, the same
		// tap opens the order form.
		schedules.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
		loginAs(A, A_TOKEN);
		schedules.performItemClick(null, 0, 0);
		TicketOrderActivity o = start(TicketOrderActivity.class, next(b));

		o.findViewById(R.id.order_passenger).performClick();
		IntentForResult r = shadowOf(o).getNextStartedActivityForResult();
		// K101 sells child tickets, so the passenger picker is told children are allowed.
		assertEquals("1", r.intent.getStringExtra("hasChildticket"));
		ChoosePassenger c = start(ChoosePassenger.class, r.intent);
		ListView lv = c.findViewById(R.id.person_listView);
		for (String p : new String[] { "赵强(成人)", "钱芳(成人)", "赵小宝(儿童)" })
			row(lv, R.id.textView1, p).findViewById(R.id.checkBox1).performClick();
		result(o, r, c, R.id.add);

		o.findViewById(R.id.order_qpr).performClick();
		r = shadowOf(o).getNextStartedActivityForResult();
		c = start(ChoosePassenger.class, r.intent);
		// The collector is picked from the same user's passengers.
		row(c.findViewById(R.id.qpr_listView), R.id.item_qpr_name, "钱芳").performClick();
		result(o, r, c, R.id.add);

		o.findViewById(R.id.order_youhui).performClick();
		r = shadowOf(o).getNextStartedActivityForResult();
		assertEquals("300", r.intent.getStringExtra("orderPrice"));
		TicketOrderYouhui y = start(TicketOrderYouhui.class, r.intent);
		ListView coupons = y.findViewById(R.id.youhui);
		waitFor(() -> coupons.getCount() > 0);
		@SuppressWarnings("unchecked")
		String off = ((Map<String, String>) coupons.getItemAtPosition(0)).get("discountParameter");
		coupons.performItemClick(null, 0, 0);
		shadowOf(o).receiveResult(r.intent, shadowOf(y).getResultCode(), shadowOf(y).getResultIntent());
		String total = String.valueOf(300 - Integer.parseInt(off));
		assertEquals("合计：￥" + total, text(o, R.id.order_total));

		// Drops intents queued by the pickers, so `next` returns the detail screen that submit
		// starts.
		shadowOf(o).clearNextStartedActivities();
		o.findViewById(R.id.order_submit).performClick();
		TicketDdxqActivity d = start(TicketDdxqActivity.class, next(o));
		waitFor(() -> text(d, R.id.ticketorder_totalprice).equals(total));
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("车次K101") && shown.contains("(已优惠" + off + "元)") && shown.contains("赵小宝")
				&& shown.contains("儿童票（未付款）"));
		// One comma-separated seat number per passenger.
		assertEquals(3, text(d, R.id.tic_order_zwh).split(",").length);
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		loginAs(A, A_TOKEN);
		// The order is bought straight from the server, then opened as unpaid.
		TicketDdxqActivity d = detail(buy(day(6)));
		// On an unpaid detail, `but1` cancels and `but2` pays.
		d.findViewById(R.id.ticket_ddxq_but1).performClick();
		waitFor(d::isFinishing);
		assertEquals("订单已取消", toast());
	}

	@Test
	public void payAnswersUnpaid() throws Exception {
		loginAs(A, A_TOKEN);
		String id = buy(day(7));
		TicketDdxqActivity d = detail(id);
		d.findViewById(R.id.ticket_ddxq_but2).performClick();
		PayActivity pay = start(PayActivity.class, next(d));
		assertTrue(texts(pay.getWindow().getDecorView()).contains("应付金额：￥120"));
		pay.findViewById(R.id.pay_submit).performClick();
		// The server reports the payment as not made, so the order stays unpaid.
		waitFor(() -> "订单未支付".equals(toast()));
		assertEquals("未付款订单", order(id).getString("fg"));
	}

	@Test
	public void serverPricesTicketsAndCountsSeats() throws Exception {
		String rq = day(5);
		int sp = seatsLeft(rq, "K103");
		// Four passengers are booked with P2002 as collector. The total is 295 and the remaining
		// seats fall by three.
		String o = call(StringUrl.TicketOrderBuy, "method", "BUY", "username", A_TOKEN, "cityID", "青岛", "cc", "K103", "rq", rq,
				"PassengerIDs", "P2002,P2003,P2005,P2006", "qprID", "P2002");
		assertEquals("295", AnalyJson.getStringResult(o, "Pricetotal"));
		assertEquals(sp - 3, seatsLeft(rq, "K103"));
		String id = AnalyJson.getStringResult(o, "orderid");
		// Cancelling returns its message and a 0 code joined by `|`.
		assertEquals("订单已取消|0", AnalyJson.getStringResult(
				call(StringUrl.TicketOrderBuy, "method", "CANCEL", "username", A_TOKEN, "orderid", id), "returnvalue"));
		// Cancelling puts every seat back.
		assertEquals(sp, seatsLeft(rq, "K103"));
		assertEquals("订单已取消", order(id).getString("fg"));
		// W301 has too few seats for three passengers, so the purchase is refused with a message.
		String full = call(StringUrl.TicketOrderBuy, "method", "BUY", "username", A_TOKEN, "cityID", "青岛", "cc", "W301", "rq", rq,
				"PassengerIDs", "P2001,P2002,P2003", "qprID", "P2001");
		assertEquals("余票不足", AnalyJson.getStringResult(full, "Msg"));
	}

	/**
	 * Today shifted by `plus` days through the app's own date arithmetic, so expected dates match
	 * what the screens compute.
	 */
	static String day(int plus) {
		return new SimpleDateFormat("yyyy-MM-dd").format(CalendarActivity.getBeforeAfterDate(
				new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), plus));
	}

	static TicketBookActivity book(String end, int plus) {
		TicketBookActivity b = start(TicketBookActivity.class,
				new Intent().putExtra("startName", "青岛").putExtra("endName", end).putExtra("ccrq", day(plus)));
		// Paging and period picks read the `maxDate` and `lv3` fields, so those fields must be set
		// before a test uses them.
		waitFor(() -> list(b) != null && ReflectionHelpers.getField(b, "maxDate") != null && ReflectionHelpers.getField(b, "lv3") != null);
		return b;
	}

	static ListAdapter list(TicketBookActivity b) {
		return ((ListView) b.findViewById(R.id.cc_listView)).getAdapter();
	}

	/**
	 * Clicks an item in the popup list held in the named field.
	 */
	static void pick(TicketBookActivity b, String popup, int position) {
		((ListView) ReflectionHelpers.getField(b, popup)).performItemClick(null, position, position);
	}

	/** The row of a list whose text view starts with the text, once the list shows it. */
	static View row(ListView lv, int id, String text) {
		// Unlike the orders test's helper, this one matches rows whose text starts with the given
		// text.
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (((TextView) lv.getChildAt(i).findViewById(id)).getText().toString().startsWith(text))
					return (found[0] = lv.getChildAt(i)) != null;
			return false;
		});
		return found[0];
	}

	/** Clicks the picker's confirm view and hands its result to the screen that asked. */
	static void result(Activity to, IntentForResult r, Activity picker, int confirm) {
		// The picker must finish itself on confirm; its result code and intent are then delivered
		// to the screen that asked.
		picker.findViewById(confirm).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(to).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static TicketDdxqActivity detail(String id) {
		// Mirrors the extras the order list sends for an unpaid coach order.
		TicketDdxqActivity d = start(TicketDdxqActivity.class, new Intent().putExtra("orderID", id).putExtra("outOrderID", "")
				.putExtra("fg", "未付款订单").putExtra("refundbuttonfg", "0"));
		// The total price appears once the detail reply is applied.
		waitFor(() -> text(d, R.id.ticketorder_totalprice).length() > 0);
		return d;
	}

	static String buy(String rq) throws Exception {
		// Buys one K101 seat for P2001, who is also the collector, and returns the new order id.
		return AnalyJson.getStringResult(call(StringUrl.TicketOrderBuy, "method", "BUY", "username", A_TOKEN, "cityID", "青岛", "cc",
				"K101", "rq", rq, "PassengerIDs", "P2001", "qprID", "P2001"), "orderid");
	}

	static JSONObject order(String id) throws Exception {
		// Reads the order's detail row, including its status `fg`.
		return AnalyJson.getJsonList(call(StringUrl.TicketOrderBuy, "method", "GETASID", "username", A_TOKEN, "orderid", id),
				"ctorderdetail").get(0);
	}

	static JSONObject passenger(String name) throws Exception {
		// Returns null when B has no passenger by that name, which is how deletion is confirmed.
		for (JSONObject p : AnalyJson.getJsonList(call(StringUrl.Passengers, "method", "GET", "username", B_TOKEN), "Table"))
			if (p.getString("PassengerName").equals(name))
				return p;
		return null;
	}

	static int seatsLeft(String rq, String cc) throws Exception {
		// Same query as in the orders test, for any run on the 青岛→济南 line.
		for (JSONObject o : AnalyJson.getJsonList(call(StringUrl.LongDistanceScheduling, "cityID", "青岛", "zdzmc", "济南", "rq",
				rq.replace("-", "")), "Table"))
			if (o.getString("cc").equals(cc))
				return o.getInt("sp");
		throw new AssertionError(cc);
	}
}
