// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen's endpoints: auto-login, update check, notices, ads, cities. Data: data/main.tsv. */
class Home extends Server {
	static {
		on("UserLoginToken", r -> {
			Map<String, String> u = userByToken(r.p("token"));
			return u == null ? ok("Table", "1") : ok("Table", "0", "userinfo", List.of(pick(u, "truename", "sex", "email", "IDcard")));
		});
		// The newest release of the platform, with the updatetype of the client's own release (version_id):
		// "N" asks before updating, "Y" (also for an unknown release) no longer supported, so it updates at once.
		on("APPVersion", r -> {
			Map<String, String> v = null, mine = first("version", "h_type", r.p("h_type"), "version_id", r.p("version_id"));
			for (Map<String, String> x : where("version", "h_type", r.p("h_type")))
				if (v == null || Integer.parseInt(x.get("version_id")) > Integer.parseInt(v.get("version_id")))
					v = x;
			if (v == null)
				return ok("Table", List.of());
			v = new LinkedHashMap<>(v);
			v.put("updatetype", mine == null ? "Y" : mine.get("updatetype"));
			v.put("servertime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			return ok("Table", List.of(v));
		});
		on("News", r -> ok("Table", where("news", "cityID", r.p("cityID"))));
		on("Advertisement", r -> ok("Table", where("ads", "cityID", r.p("cityID"))));
		on("Cityfocus", r -> ok("Table", rows("cities")));
		on("Endstation", r -> ok("Table", where("schedule", "cityID", r.p("cityID")).stream().map(s -> Map.of("zdzmc", s.get("dest"))).distinct().toList()));
	}
}
