// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Custom bus (port 10299) and school bus (10298) endpoints and the line search (3002). Data: data/custom.tsv
 * (dzline, xcline, school, student); joins and demands land in dzjoin, xcjoin, dzdemand, xcdemand.
 */
class Custom extends Server {
	/** How far (km) a point may lie from a stop of a line that passes near it. */
	static final double NEAR = 1.5;
	static final String[] FIELDS = { "s_name", "s_sex", "contactname1", "contacttel1", "contactname2", "contacttel2", "s_grade", "s_class" };

	static {
		on("DataSearchLocal", r -> ok("Table", search(r, "dzline")));
		on("DataSearchLocalXC", r -> ok("Table", search(r, "xcline")));
		on("schoollist", r -> ok("Table", where("school", "cityID", r.p("cityID"))));
		on("10299/line_dkt_join", r -> {
			Map<String, String> u = user(r.p("username")), l = first("dzline", "lineid", r.p("lineid"));
			if (u == null)
				return fail("1001", "请先登录");
			if (l == null)
				return fail("1002", "线路不存在");
			if (first("dzjoin", "user", u.get("phone"), "lineid", l.get("lineid")) != null)
				return fail("1003", "您已参与该线路");
			add("dzjoin", "user", u.get("phone"), "lineid", l.get("lineid"));
			return ok("Msg", "参与成功");
		});
		on("10298/line_dkt_join", r -> {
			Map<String, String> u = user(r.p("username")), l = first("xcline", "lineid", r.p("lineid"));
			if (u == null)
				return fail("1001", "请先登录");
			if (l == null)
				return fail("1002", "线路不存在");
			List<String> ids = new ArrayList<>();
			for (String id : r.p("s_id").split(",")) {
				Map<String, String> s = first("student", "s_id", id, "user", u.get("phone"));
				if (s == null)
					return fail("1004", "请选择学生");
				if (!s.get("school_id").isEmpty() && !s.get("school_id").equals(l.get("school_id")))
					return fail("1005", s.get("s_name") + "不是该校学生");
				if (first("xcjoin", "lineid", l.get("lineid"), "s_id", id) == null)
					ids.add(id);
			}
			if (ids.isEmpty())
				return fail("1003", "所选学生已参与该线路");
			for (String id : ids)
				add("xcjoin", "user", u.get("phone"), "lineid", l.get("lineid"), "s_id", id);
			return ok("Msg", "参与成功");
		});
		on("10299/userdemand_insert", r -> demand(r, "dz"));
		on("10298/userdemand_insert", r -> demand(r, "xc"));
		on("10299/mydz", r -> mydz(r, "dz"));
		on("10298/mydz", r -> mydz(r, "xc"));
		on("studentdetail", r -> students(r, r.p("cityID")));
		on("studentdetailinmine", r -> students(r, null));
		on("studentdetailupdate.POST", r -> saveStudent(r, null));
		on("studentdetailupdate.PUT", r -> saveStudent(r, r.p("s_id")));
	}

	/** The city's lines that pass near the start and then the end, nearest first (all of them when a point is missing). */
	static List<Map<String, String>> search(Req r, String table) {
		double[] s = pt(r.p("start_lat"), r.p("start_lng")), e = pt(r.p("end_lat"), r.p("end_lng"));
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> l : where(table, "cityID", r.p("cityID"))) {
			List<double[]> st = new ArrayList<>();
			for (String p : l.get("stops").split(";")) {
				String[] c = p.split(",");
				st.add(pt(c[1], c[2]));
			}
			Map<String, String> sc = first("school", "school_id", l.getOrDefault("school_id", ""));
			if (sc != null)
				st.add(pt(sc.get("latitude"), sc.get("longitude")));
			if (sc != null && e != null && km(st.get(st.size() - 1), e) > 0.1)
				continue; // a school line serves its own school only
			double d = 0;
			if (s != null && e != null) {
				int i = nearest(st, s), j = nearest(st, e);
				if (i >= j || km(st.get(i), s) > NEAR || km(st.get(j), e) > NEAR)
					continue;
				d = km(st.get(i), s) + km(st.get(j), e);
			}
			out.add(row(l, "distance", String.format(Locale.ROOT, "%.2f", d)));
		}
		out.sort(Comparator.comparingDouble(m -> Double.parseDouble(m.get("distance"))));
		return out;
	}

	static int nearest(List<double[]> st, double[] p) {
		int best = 0;
		for (int i = 1; i < st.size(); i++)
			if (km(st.get(i), p) < km(st.get(best), p))
				best = i;
		return best;
	}

	static double km(double[] a, double[] b) {
		double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2) + Math.cos(Math.toRadians(a[0]))
				* Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static double[] pt(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A copy of a row for the app: the school's name added, stops and owner left out, plus the pairs given. */
	static Map<String, String> row(Map<String, String> l, String... kv) {
		Map<String, String> m = new LinkedHashMap<>(l);
		Map<String, String> sc = first("school", "school_id", l.getOrDefault("school_id", ""));
		if (sc != null)
			m.put("school_name", sc.get("school_name"));
		m.remove("stops");
		m.remove("user");
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Object demand(Req r, String kind) {
		Map<String, String> u = user(r.p("username")), sc = null;
		if (u == null)
			return fail("1001", "请先登录");
		if (r.p("start_name").isEmpty() || r.p("end_name").isEmpty())
			return fail("1006", "请选择起点和终点");
		if (kind.equals("xc") && (sc = first("school", "cityID", r.p("cityID"), "school_name", r.p("end_name"))) == null)
			return fail("1008", "学校不存在");
		String t = kind + "demand";
		Map<String, String> d = add(t, "user", u.get("phone"), "lineid", "XQ" + kind + (rows(t).size() + 1), "cityID", r.p("cityID"),
				"qdzmc", r.p("start_name"), "deptime", "待定", "linestate", "需求征集中");
		if (sc == null)
			d.putAll(Map.of("zdzmc", r.p("end_name"), "price", "待定"));
		else
			d.putAll(Map.of("school_id", sc.get("school_id"), "perprice", "待定"));
		return ok("Msg", "需求提交成功");
	}

	/** The user's demands (我的发起) and the lines the user joined (我的参与). */
	static Object mydz(Req r, String kind) {
		Map<String, String> u = user(r.p("username"));
		if (u == null)
			return fail("1001", "请先登录");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> d : where(kind + "demand", "user", u.get("phone")))
			out.add(row(d, "r_type", "我的发起"));
		Set<String> seen = new HashSet<>();
		for (Map<String, String> j : where(kind + "join", "user", u.get("phone")))
			if (seen.add(j.get("lineid")))
				out.add(row(first(kind + "line", "lineid", j.get("lineid")), "r_type", "我的参与"));
		return ok("mydz", out);
	}

	static Object students(Req r, String city) {
		Map<String, String> u = user(r.p("username"));
		if (u == null)
			return fail("1001", "请先登录");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : where("student", "user", u.get("phone")))
			if (city == null || city.equals(s.get("cityid")))
				out.add(row(s));
		return ok("Table", out);
	}

	/** Adds (id null) or edits one of the user's students. */
	static Object saveStudent(Req r, String id) {
		Map<String, String> u = user(r.p("username")), s;
		if (u == null)
			return fail("1001", "请先登录");
		if (r.p("s_name").isEmpty() || r.p("contactname1").isEmpty() || r.p("contacttel1").isEmpty())
			return fail("1007", "请填写学生姓名、联系人及电话");
		if (id == null) {
			String sc = r.p("school_id").equals("mine") ? "" : r.p("school_id");
			if (!sc.isEmpty() && first("school", "school_id", sc) == null)
				return fail("1008", "学校不存在");
			s = add("student", "s_id", "S" + (1001 + rows("student").size()), "user", u.get("phone"), "cityid", r.p("cityID"),
					"school_id", sc, "balance", "0.00");
		} else if ((s = first("student", "s_id", id, "user", u.get("phone"))) == null)
			return fail("1009", "学生信息不存在");
		for (String k : FIELDS)
			s.put(k, r.p(k));
		if (!r.p("cityID").isEmpty())
			s.put("cityid", r.p("cityID"));
		return ok("Msg", id == null ? "添加成功" : "修改成功", "s_id", s.get("s_id"));
	}
}
