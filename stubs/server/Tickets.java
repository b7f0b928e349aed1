// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Coach tickets: presale window, schedules, passengers, orders, discounts, billing. Data: data/tickets.tsv. */
class Tickets extends Server {
	static final String[] TYPES = { "", "全票", "儿童票", "免票儿童" };

	static {
		on("Preselldays", r -> {
			Map<String, String> p = first("presell", "cityID", r.p("cityID"));
			return p == null ? fail("1001", "该城市暂未开通售票") : ok("Table", List.of(pick(p, "preselldays")));
		});
		on("LongDistanceScheduling", r -> {
			LocalDate d = date(r.p("rq"), DateTimeFormatter.BASIC_ISO_DATE);
			List<Map<String, String>> t = new ArrayList<>();
			if (open(r.p("cityID"), d))
				for (Map<String, String> s : where("schedule", "cityID", r.p("cityID"), "dest", r.p("zdzmc"))) {
					Map<String, String> m = pick(s, "skzmc", "zdzmc", "yhpj", "qppj", "cc", "skzbm", "zdzbm", "lc", "cx", "cityID",
							"tsfcsj", "etpj");
					m.put("fcsj", d + "T" + s.get("time") + ":00");
					m.put("sp", run(s.get("cc"), d.toString(), s.get("seats")).get("sp"));
					t.add(m);
				}
			return ok("Table", t);
		});
		on("Passengers.GET", r -> {
			Map<String, String> u = user(r.p("username"));
			if (u == null)
				return fail("1001", "请先登录");
			List<Map<String, String>> t = new ArrayList<>();
			for (Map<String, String> p : where("passengers", "userid", u.get("phone"))) {
				Map<String, String> m = new LinkedHashMap<>(p), a = first("passengers", "PassengerID", p.get("adultPassengerID"));
				m.put("adultName", a == null ? "" : a.get("PassengerName"));
				m.put("adultCredentialsNo", a == null ? "" : a.get("CredentialsNo"));
				t.add(m);
			}
			return ok("returnvalue", "0", "Table", t);
		});
		on("Passengers.DELETE", r -> {
			Map<String, String> p = passenger(r);
			if (p == null)
				return fail("1002", "乘客不存在");
			rows("passengers").remove(p);
			return ok();
		});
		on("Passengers.ADD", r -> save(r, null));
		on("Passengers.EDIT", r -> {
			Map<String, String> p = passenger(r);
			return p == null ? fail("1002", "乘客不存在") : save(r, p);
		});
		on("Orders.BUY", Tickets::buy);
		on("Orders.GETASID", r -> {
			Map<String, String> o = order(r);
			if (o == null)
				return fail("1002", "订单不存在");
			Map<String, String> m = pick(o, "cc", "fg", "Insurance", "jph", "originaltotal", "jpk", "getticketpassword", "Pricetotal",
					"jphywm", "discount");
			m.put("startcity", o.get("startname"));
			m.put("endcity", o.get("endname"));
			m.put("skz", o.get("startname"));
			m.put("pmsj", o.get("fcsj"));
			List<Map<String, String>> ps = new ArrayList<>();
			List<String> nos = new ArrayList<>();
			for (Map<String, String> s : where("seats", "orderid", o.get("orderid"))) {
				ps.add(Map.of("PassengerName", s.get("name"), "CredentialsNo", s.get("IDcard"), "seatno", s.get("seatno"), "seatfg",
						s.get("tickettype") + "（" + s.get("state") + "）"));
				if (!s.get("seatno").equals("无"))
					nos.add(s.get("seatno"));
			}
			m.put("phstring", String.join(",", nos));
			return ok("paytype", o.get("paytype"), "ctorderdetail", List.of(m), "passengerdetail", ps);
		});
		on("Orders.CANCEL", r -> {
			Map<String, String> o = order(r);
			if (o == null || !"未付款订单".equals(o.get("fg")))
				return ok("returnvalue", "订单不可取消|1");
			o.put("fg", "订单已取消");
			int back = 0;
			for (Map<String, String> s : where("seats", "orderid", o.get("orderid"))) {
				back += s.get("seatno").equals("无") ? 0 : 1;
				s.put("state", "已取消");
			}
			Map<String, String> run = first("runs", "cc", o.get("cc"), "rq", o.get("fcsj").substring(0, 10));
			if (run != null)
				run.put("sp", String.valueOf(Integer.parseInt(run.get("sp")) + back));
			Map<String, String> c = first("yhq", "orderid", o.get("orderid"));
			if (c != null) {
				c.put("fg", "未使用");
				c.remove("orderid");
			}
			return ok("returnvalue", "订单已取消|0");
		});
		on("DiscountsJoin", r -> {
			Map<String, String> u = user(r.p("username"));
			if (u == null)
				return fail("1001", "请先登录");
			List<Map<String, String>> q = new ArrayList<>(), k = new ArrayList<>();
			for (Map<String, String> c : where("yhq", "userid", u.get("phone"), "fg", "未使用", "ServiceTypeID", r.p("ServiceTypeID")))
				if (c.get("usedate").compareTo(LocalDate.now().toString()) >= 0)
					q.add(pick(c, "discountID", "usedate", "discount"));
			for (Map<String, String> c : where("yhk", "userid", u.get("phone"), "ServiceTypeID", r.p("ServiceTypeID")))
				k.add(pick(c, "discountcardno", "useInRange", "discountParameter", "cardTypeID"));
			return ok("Yhq", q, "Yhk", k);
		});
		// the billing stand-in: it never takes the money, so every order it is asked about stays unpaid
		on("GetTN", r -> {
			Map<String, String> o = order(r);
			if (o == null)
				return fail("1002", "订单不存在");
			return "未付款订单".equals(o.get("fg")) ? ok("tn", code(12), "paystate", "0") : fail("1003", "该订单无需支付");
		});
	}

	/** Whether the day lies in the city's presale window. */
	static boolean open(String city, LocalDate d) {
		Map<String, String> p = first("presell", "cityID", city);
		LocalDate today = LocalDate.now();
		return p != null && d != null && !d.isBefore(today) && !d.isAfter(today.plusDays(Integer.parseInt(p.get("preselldays"))));
	}

	static Map<String, String> run(String cc, String rq, String seats) {
		Map<String, String> r = first("runs", "cc", cc, "rq", rq);
		return r != null ? r : add("runs", "cc", cc, "rq", rq, "sp", seats);
	}

	static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static Map<String, String> passenger(Req r) {
		Map<String, String> u = user(r.p("username"));
		return u == null ? null : first("passengers", "PassengerID", r.p("PassengerID"), "userid", u.get("phone"));
	}

	static Map<String, String> order(Req r) {
		Map<String, String> u = user(r.p("username"));
		return u == null ? null : first("orders", "orderid", r.p("orderid"), "userid", u.get("phone"));
	}

	/** Adds (p null) or edits a passenger; an adult needs a valid ID number, a child its accompanying adult. */
	static Object save(Req r, Map<String, String> p) {
		Map<String, String> u = user(r.p("username"));
		if (u == null)
			return fail("1001", "请先登录");
		String name = r.p("PassengerName").trim(), id = r.p("CredentialsNo").trim().toUpperCase(), type = r.p("TicketType"),
				adult = type.equals("1") ? "" : r.p("adultPassengerID");
		if (name.isEmpty())
			return fail("1003", "请填写乘客姓名");
		if (!type.matches("[123]"))
			return fail("1004", "请选择票种");
		if ((type.equals("1") || !id.isEmpty()) && !idOk(id))
			return fail("1005", "身份证号码不合法");
		if (!type.equals("1") && first("passengers", "PassengerID", adult, "userid", u.get("phone"), "TicketType", "1") == null)
			return fail("1006", "请选择随行成人");
		if (p == null)
			p = add("passengers", "PassengerID", "P" + code(8), "userid", u.get("phone"), "isdefaultgetticket", "0", "minorities", "0");
		p.put("PassengerName", name);
		p.put("CredentialsNo", id);
		p.put("PassengerPhone", r.p("PassengerPhone").trim());
		p.put("TicketType", type);
		p.put("adultPassengerID", adult);
		return ok("PassengerID", p.get("PassengerID"));
	}

	/** Orders.BUY: checks the passengers and the seats left, prices the tickets, takes off the discount, keeps the order. */
	static Object buy(Req r) {
		Map<String, String> u = user(r.p("username"));
		if (u == null)
			return fail("1001", "请先登录");
		String phone = u.get("phone");
		Map<String, String> s = first("schedule", "cityID", r.p("cityID"), "cc", r.p("cc"));
		LocalDate d = date(r.p("rq"), DateTimeFormatter.ISO_LOCAL_DATE);
		if (s == null || !open(s.get("cityID"), d))
			return fail("1002", "该车次不在预售期内");
		List<Map<String, String>> ps = new ArrayList<>();
		int[] n = new int[4];
		for (String id : r.p("PassengerIDs").split(",")) {
			Map<String, String> p = first("passengers", "PassengerID", id, "userid", phone);
			if (p == null || ps.contains(p))
				return fail("1003", "乘客不存在或重复");
			ps.add(p);
			n[Integer.parseInt(p.get("TicketType"))]++;
		}
		double full = Double.parseDouble(s.get("qppj")), child = Double.parseDouble(s.get("etpj"));
		if (n[1] < 1 || n[1] > 3 || n[2] > (child > 0 ? 2 : 0) || n[3] > 3)
			return fail("1004", "乘客人数不符合购票规则");
		Map<String, String> q = first("passengers", "PassengerID", r.p("qprID"), "userid", phone, "TicketType", "1");
		if (q == null)
			return fail("1005", "请选择取票人");
		Map<String, String> run = run(s.get("cc"), d.toString(), s.get("seats"));
		int sp = Integer.parseInt(run.get("sp"));
		if (sp < n[1] + n[2])
			return fail("1006", "余票不足");
		double total = n[1] * full + n[2] * child, off = 0;
		String no = r.p("discountcardno");
		Map<String, String> c = null;
		if (!no.isEmpty()) {
			c = "0000".equals(r.p("cardTypeID")) ? first("yhq", "discountID", no, "userid", phone, "fg", "未使用")
					: first("yhk", "discountcardno", no, "userid", phone);
			if (c == null || c.getOrDefault("usedate", "9999").compareTo(LocalDate.now().toString()) < 0)
				return fail("1007", "优惠券不可用");
			off = Math.min(total, Double.parseDouble(c.getOrDefault("discount", c.get("discountParameter"))));
		}
		Set<String> taken = new HashSet<>();
		for (Map<String, String> o : where("orders", "cc", s.get("cc")))
			if (String.valueOf(o.get("fcsj")).startsWith(d.toString()))
				for (Map<String, String> st : where("seats", "orderid", o.get("orderid")))
					if (!st.get("state").matches("已取消|已退票"))
						taken.add(st.get("seatno"));
		String oid = "CT" + code(10), out = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + code(4);
		int seat = 1;
		for (Map<String, String> p : ps) {
			int t = Integer.parseInt(p.get("TicketType"));
			String seatno = "无";
			if (t < 3) {
				while (taken.contains(String.valueOf(seat)))
					seat++;
				seatno = String.valueOf(seat++);
			}
			add("seats", "orderid", oid, "name", p.get("PassengerName"), "IDcard", p.get("CredentialsNo").isEmpty() ? "0" : p.get("CredentialsNo"),
					"tickettype", TYPES[t], "price", money(t == 1 ? full : t == 2 ? child : 0), "seatno", seatno, "state", "未付款");
		}
		run.put("sp", String.valueOf(sp - n[1] - n[2]));
		if (c != null && c.containsKey("discountID")) {
			c.put("fg", "已使用");
			c.put("orderid", oid);
		}
		add("orders", "orderid", oid, "outorderid", out, "userid", phone, "ordertype", "长途车", "fg", "未付款订单", "startname",
				s.get("skzmc"), "endname", s.get("zdzmc"), "cityID", s.get("cityID"), "cc", s.get("cc"), "fcsj",
				d + "T" + s.get("time") + ":00", "originaltotal", money(total), "discount", money(off), "Pricetotal", money(total - off),
				"discountcardno", no, "qpr", q.get("PassengerName"), "Insurance", "0", "jph", "", "jpk", "", "getticketpassword", "",
				"jphywm", "", "paytype", "银联", "refundbuttonfg", "0", "ordertime", LocalDateTime.now().withNano(0).toString());
		return ok("returnvalue", "0", "orderid", oid, "outorderid", out, "Pricetotal", money(total - off));
	}
}
