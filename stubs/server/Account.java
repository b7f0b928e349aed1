// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import java.util.List;
import java.util.Map;

/** Accounts: login, captcha, SMS codes, register, reset the password, edit the profile. Users: table "users". */
class Account extends Server {
	static final String PWD = "(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{8,20}", CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	static {
		on("UserLogin", r -> {
			Map<String, String> u = userById(r.p("username"));
			if (u == null || !u.get("password").equals(r.p("password")))
				return fail("2001", "用户名或密码错误");
			return ok("token", u.get("token"), "userinfo", List.of(pick(u, "truename", "sex", "email", "IDcard")));
		});
		on("ImageCreate", r -> {
			StringBuilder s = new StringBuilder();
			while (s.length() < 4)
				s.append(CHARS.charAt(random.nextInt(CHARS.length())));
			return ok("Table", List.of(add("captchas", "id", code(12), "strnum", s.toString())));
		});
		on("VerifyCodeReg", r -> userById(r.p("telephone")) != null ? fail("2001", "用户名已存在") : send(r, "reg"));
		on("VerifyCodeForgetPwd", r -> userById(r.p("telephone")) == null ? fail("2001", "用户名不存在") : send(r, "pwd"));
		on("UserInsert", r -> {
			String p = r.p("telephone");
			if (!p.matches("1\\d{10}") || !p.equals(r.p("username")) || !r.p("password").matches(PWD))
				return fail("1000", "请求参数非法");
			if (userById(p) != null)
				return fail("2001", "用户名已存在");
			Object c = check(r, "reg");
			if (c != null)
				return c;
			add("users", "phone", p, "password", r.p("password"), "token", "tk" + p + code(6), "truename", "", "sex", "", "email", "",
					"IDcard", "", "origin", r.p("origin"), "membermac", r.p("membermac"));
			return ok("Msg", "注册成功");
		});
		on("UserPwdForgetEdit", r -> {
			Map<String, String> u = userById(r.p("telephone"));
			if (u == null)
				return fail("2001", "用户名不存在");
			if (!r.p("newpassword").matches(PWD))
				return fail("1000", "请求参数非法");
			Object c = check(r, "pwd");
			if (c != null)
				return c;
			u.put("password", r.p("newpassword"));
			return ok("Msg", "修改成功");
		});
		on("UserEdit", r -> {
			Map<String, String> u = user(r.p("telephone"));
			if (u == null || !idOk(r.p("idcard").toUpperCase()))
				return ok("Table", "1");
			u.put("truename", r.p("truename"));
			u.put("sex", r.p("sex"));
			u.put("email", r.p("email"));
			u.put("IDcard", r.p("idcard"));
			return ok("Table", "0");
		});
	}

	/** Checks the captcha the screen got from ImageCreate, then sends a new SMS code of this kind to the phone. */
	static Object send(Req r, String kind) throws Exception {
		String p = r.p("telephone");
		if (!p.matches("1\\d{10}"))
			return fail("1000", "手机号码格式不正确");
		Map<String, String> c = first("captchas", "id", r.p("id"));
		if (c == null || !c.get("strnum").equalsIgnoreCase(r.p("strnum")))
			return fail("1000", "图片验证码错误");
		rows("smscodes").removeAll(where("smscodes", "phone", p, "kind", kind));
		add("smscodes", "phone", p, "kind", kind, "code", sms(p, kind.equals("reg") ? "注册验证码" : "找回密码验证码"));
		return ok();
	}

	/** null when the request's verifycode is the last code sent to its phone (and uses it up), else the failure. */
	static Object check(Req r, String kind) {
		Map<String, String> s = first("smscodes", "phone", r.p("telephone"), "kind", kind);
		if (s == null)
			return fail("2000", "验证码验证失败");
		if (!s.get("code").equals(r.p("verifycode")))
			return fail("3000", "验证码错误");
		rows("smscodes").remove(s);
		return null;
	}
}
