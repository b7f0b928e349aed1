// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.util.Map;

/** The Mine tab's endpoints: red packets, help, customer service phone, feedback. Data: data/mine.tsv. */
class Mine extends Server {
	static {
		on("DiscountUserCenter", r -> {
			Map<String, String> u = user(r.p("username"));
			return u == null ? fail("1001", "用户不存在") : ok("Table", where("hongbao", "phone", u.get("phone")));
		});
		on("HelpCenter", r -> ok("Table", rows("help")));
		on("CustomerServicePhone", r -> ok("Table", rows("kf")));
		on("Feedback", r -> {
			Map<String, String> u = user(r.p("username"));
			if (u == null || r.p("content").isBlank())
				return fail("1001", u == null ? "用户不存在" : "反馈内容为空");
			add("feedback", "phone", u.get("phone"), "content", r.p("content"));
			return ok("Table", "0");
		});
	}
}
