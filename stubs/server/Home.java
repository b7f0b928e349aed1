import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen's endpoints (issue 3): auto-login, update check, notices, ads, cities. Data: data/main.tsv. */
class Home extends Server {
	static {
		on("UserLoginToken", r -> {
			Map<String, String> u = userByToken(r.p("token"));
			return u == null ? ok("Table", "1") : ok("Table", "0", "userinfo", List.of(pick(u, "truename", "sex", "email", "IDcard")));
		});
		on("APPVersion", r -> {
			Map<String, String> v = first("version", "h_type", r.p("h_type"));
			if (v == null)
				return ok("Table", List.of());
			v = new LinkedHashMap<>(v);
			v.put("servertime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			return ok("Table", List.of(v));
		});
		on("News", r -> ok("Table", where("news", "cityID", r.p("cityID"))));
		on("Advertisement", r -> ok("Table", where("ads", "cityID", r.p("cityID"))));
		on("Cityfocus", r -> ok("Table", rows("cities")));
		on("Endstation", r -> ok("Table", where("lines", "city", r.p("cityID"))));
	}
}
