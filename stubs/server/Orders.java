// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My orders: the order list, refunds (the fee rule: rate()), 城际约租 (port 297), 旅游直通 (296) and 旅游购物
 * (the goods server, 300). Data: data/orders.tsv, in the orders and seats tables of tickets.tsv.
 */
class Orders extends Server {
	static {
		// the seeds' relative departures (data/orders.tsv); their seats come off the runs' seats left
		for (Map<String, String> o : rows("orders")) {
			String f = o.getOrDefault("fcsj", "");
			if (f.matches("[+-]\\d+d\\d\\d:\\d\\d"))
				o.put("fcsj", LocalDate.now().plusDays(Integer.parseInt(f.substring(0, f.indexOf('d')))) + "T" + f.substring(f.indexOf('d') + 1) + ":00");
			else if (f.matches("[+-]\\d+h"))
				o.put("fcsj", LocalDateTime.now().plusHours(Integer.parseInt(f.substring(0, f.length() - 1)))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
			for (Map<String, String> s : where("seats", "orderid", o.get("orderid")))
				if (!s.get("seatno").equals("无") && !s.get("state").matches("已取消|已退票"))
					seats(o, -1);
		}
		on("Orders.GET", r -> {
			Map<String, String> u = user(r.p("username"));
			if (u == null)
				return fail("1001", "请先登录");
			List<Map<String, String>> t = new ArrayList<>();
			for (Map<String, String> o : where("orders", "userid", u.get("phone")))
				t.add(0, put(pick(o, "ordertype", "fg", "startname", "endname", "cc", "fcsj", "orderid", "outorderid"), "refundbuttonfg",
						rate(o) < 0 ? "0" : "1"));
			return ok("returnvalue", "0", "Jyxorder", t);
		});
		on("Orders.REFUNDISVALID", r -> refund(r, false));
		on("OrderRefund.REFUNDISVALID", r -> refund(r, false));
		on("OrderRefund.REFUND", r -> refund(r, true));
		on("297/order_detail", r -> {
			Map<String, String> o = mine(r.p("username"), "outorderid", r.p("orderid"), "城际约租");
			if (o == null)
				return fail("1002", "订单不存在");
			return ok("paytype", o.get("paytype"), "Table", List.of(put(pick(first("hire", "orderid", o.get("orderid")), "sk_sid1", "xk_sid2",
					"runtime", "amount"), "Ordertype", o.get("ordertype"), "xlbh", o.get("cc"), "pmsj", o.get("fcsj").substring(0, 16), "qdzmc",
					o.get("startname"), "zdzmc", o.get("endname"), "originaltotal", o.get("originaltotal"), "Pricetotal", o.get("Pricetotal"))));
		});
		on("297/order_kc_cancel", r -> cancel(mine(r.p("username"), "orderid", r.p("orderid"), "城际约租")));
		on("296/order_detail", r -> {
			Map<String, String> o = mine(r.p("username"), "outorderid", r.p("orderid"), "旅游直通");
			if (o == null)
				return fail("1002", "订单不存在");
			Map<String, String> m = pick(first("travel", "orderid", o.get("orderid")), "contactName", "contactTel", "adultamount",
					"childamount", "elderamount", "verification");
			if (!o.get("fg").contains("已付款"))
				m.put("verification", "");
			return ok("paytype", o.get("paytype"), "orderdetail", List.of(put(m, "p_name", o.get("cc"), "orderdate", o.get("fcsj").substring(0, 10),
					"stationName", o.get("startname"), "originaltotal", o.get("originaltotal"), "pricetotal", o.get("Pricetotal"))));
		});
		on("296/OrderCancel", r -> cancel(mine(r.p("username"), "orderid", r.p("orderid"), "旅游直通")));
		on("300/Goodsorder_detail", r -> {
			Map<String, String> o = mine(r.p("Pusername"), "outorderid", r.p("Porderid"), "旅游购物");
			if (o == null)
				return fail("1002", "订单不存在");
			List<Map<String, String>> t = new ArrayList<>();
			for (Map<String, String> g : where("goodsline", "orderid", o.get("orderid")))
				t.add(put(new LinkedHashMap<>(g), "expressNumber", g.get("expressNumber").isEmpty() ? null : g.get("expressNumber")));
			return ok("paytype", o.get("paytype"), "orderdetail", t, "toaddress",
					List.of(pick(first("goods", "orderid", o.get("orderid")), "address", "shouhuoname", "shouhuotel")));
		});
		on("300/GoodsOrderCancel", r -> cancel(mine(r.p("Pusername"), "orderid", r.p("Porderid"), "旅游购物")));
		on("300/GoodsOrderRefund", r -> {
			Map<String, String> g = line(mine(r.p("Pusername"), "orderid", r.p("Porderid"), "旅游购物"), r.p("PrefundgoodsInfoid"));
			if (g == null || r.p("Prefundreason").isEmpty())
				return fail("1002", g == null ? "商品不存在" : "请填写退款原因");
			return step(g, g.get("returnable_fg").equals("1") ? "已付款|已发货|用户延长收货" : "用户延长收货",
					g.get("Ordertype").equals("已付款") ? "退款中" : "用户未收到货仅退款", "退款申请已提交");
		});
		on("300/GoodsOrder_DelayFahuo", r -> step(line(first("orders", "orderid", r.p("Porderid"), "ordertype", "旅游购物"), r.p("PgoodsInfoID")),
				"已付款|已发货", "用户延长收货", "已延长收货"));
		on("300/GoodsOrdershouhuo", r -> step(line(first("orders", "orderid", r.p("Porderid"), "ordertype", "旅游购物"), r.p("PgoodsInfoID")),
				"已付款|已发货|用户延长收货", "用户已收货", "已确认收货"));
	}

	static Map<String, String> put(Map<String, String> m, String... kv) {
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, String> mine(String user, String key, String id, String type) {
		Map<String, String> u = user(user);
		return u == null ? null : first("orders", key, id, "userid", u.get("phone"), "ordertype", type);
	}

	static Map<String, String> line(Map<String, String> o, String id) {
		return o == null ? null : first("goodsline", "orderid", o.get("orderid"), "goodsID", id);
	}

	/** Moves a goods line from a state matching from to the state to. */
	static Object step(Map<String, String> g, String from, String to, String msg) {
		if (g == null)
			return fail("1002", "商品不存在");
		if (!g.get("Ordertype").matches(from))
			return fail("1003", "商品" + g.get("Ordertype") + "，不能办理");
		g.put("Ordertype", to);
		return ok("Msg", msg);
	}

	static Object cancel(Map<String, String> o) {
		if (o == null)
			return fail("1002", "订单不存在");
		if (!"未付款订单".equals(o.get("fg")))
			return fail("1003", "订单不可取消");
		o.put("fg", "订单已取消");
		for (Map<String, String> g : where("goodsline", "orderid", o.get("orderid")))
			g.put("Ordertype", "订单取消");
		return ok("Msg", "订单已取消");
	}

	/**
	 * The refund fee rate of an order: 10% of the price 24 hours or more before departure, 20% from 2 hours, 50% within 2
	 * hours; -1: no refund (not paid, or departed).
	 */
	static double rate(Map<String, String> o) {
		if (!o.get("fg").contains("已付款"))
			return -1;
		long m = Duration.between(LocalDateTime.now(), LocalDateTime.parse(o.get("fcsj"))).toMinutes();
		return m <= 0 ? -1 : m >= 24 * 60 ? 0.1 : m >= 120 ? 0.2 : 0.5;
	}

	/** Checks (or, when done, makes) the refund of a seat (seatno) or of the whole order: the seats leave and go back to the run. */
	static Object refund(Req r, boolean done) {
		Map<String, String> o = Tickets.order(r);
		if (o == null)
			return fail("1002", "订单不存在");
		double rate = rate(o);
		if (rate < 0)
			return fail("1003", o.get("fg").contains("已付款") ? "已过发车时间，不能退票" : "该订单不能退票");
		String no = r.p("seatno");
		List<Map<String, String>> seats = no.isEmpty() ? where("seats", "orderid", o.get("orderid"), "state", "已付款")
				: where("seats", "orderid", o.get("orderid"), "state", "已付款", "seatno", no);
		if (!no.isEmpty() && seats.isEmpty())
			return fail("1004", "该座位不能退票");
		BigDecimal price = new BigDecimal(no.isEmpty() ? o.get("Pricetotal") : seats.get(0).get("price")),
				fee = price.multiply(BigDecimal.valueOf(rate)).setScale(2, RoundingMode.HALF_UP);
		String back = money(price.subtract(fee));
		if (!done)
			return ok("returnvalue", "0", "returnvalue2", "0", "PrefundPrice", back, "PrefundFee", money(fee));
		if (r.p("refundreason").isEmpty())
			return fail("1005", "请选择退票原因");
		for (Map<String, String> s : no.isEmpty() ? seats : seats.subList(0, 1)) {
			s.put("state", "已退票");
			if (!s.get("seatno").equals("无"))
				seats(o, 1);
		}
		if (where("seats", "orderid", o.get("orderid"), "state", "已付款").isEmpty())
			o.put("fg", "已退票订单");
		add("refunds", "orderid", o.get("orderid"), "seatno", no, "refundreason", r.p("refundreason"), "fee", money(fee), "refund", back);
		return ok("Msg", "退票成功，" + back + "元将原路退回");
	}

	static String money(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	/** Changes the seats left of the order's run (table runs of tickets.tsv, made from the schedule's seats on first use). */
	static void seats(Map<String, String> o, int d) {
		Map<String, String> run = Tickets.run(o.get("cc"), o.get("fcsj").substring(0, 10), first("schedule", "cc", o.get("cc")).get("seats"));
		run.put("sp", String.valueOf(Integer.parseInt(run.get("sp")) + d));
	}
}
