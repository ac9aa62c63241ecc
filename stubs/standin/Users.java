/*
 * Stand-in backend (see StandInServer): the accounts it stores, registration and login with the SMS
 * codes it "sends" (kept in OUTBOX for tests and the start to read), passwords, the push device token
 * that a login registers and a logout deletes, and the completion figures of each account's resume and company.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Users {

	/** userId -> {userId, mobile, password, userName, userPhoto, resumePer, companyPer, ...}. */
	public static final Map<String, JSONObject> USERS = new ConcurrentHashMap<String, JSONObject>();
	/** The last SMS code sent to each mobile. */
	public static final Map<String, String> OUTBOX = new ConcurrentHashMap<String, String>();
	private static final Set<String> RESET_ALLOWED = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
	private static final Random RANDOM = new Random();

	private Users() {
	}

	static void register() {
		StandInServer.route("/user/checkMobileExist.do",
				r -> byMobile(r.get("mobile")) == null ? StandInServer.ok(null) : StandInServer.fail("该手机号已注册"));
		StandInServer.route("/message/sendMessageTeacher.do", r -> {
			if (byMobile(r.get("mobile")) != null) {
				return StandInServer.fail("该手机号已注册");
			}
			return sendCode(r);
		});
		StandInServer.route("/user/userRegister.do", r -> {
			String mobile = r.get("mobile");
			if (mobile.isEmpty() || r.get("password").isEmpty()) {
				return StandInServer.fail("手机号和密码不能为空");
			}
			if (!codeMatches(r)) {
				return StandInServer.fail("验证码不正确");
			}
			return addUser(mobile, r.get("password"));
		});
		StandInServer.route("/user/userLogin.do", r -> {
			JSONObject user = byMobile(r.get("mobile"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			if (!user.getString("password").equals(r.get("password"))) {
				return StandInServer.fail("密码不正确");
			}
			user.put("deviceToken", r.get("deviceToken"));
			String id = user.getString("userId");
			JSONObject data = new JSONObject(user.toString()).put("email", "null")
					.put("resumePer", user.getString("resumePer")).put("companyPer", user.getString("companyPer"))
					.put("easemobList", new JSONArray()
							.put(new JSONObject().put("userType", 1).put("easemobUserName", "p" + id))
							.put(new JSONObject().put("userType", 2).put("easemobUserName", "c" + id)));
			return StandInServer.ok(data);
		});
		StandInServer.route("/message/sendPasswordMessageTeacher.do", r -> {
			if (byMobile(r.get("mobile")) == null) {
				return StandInServer.fail("该手机号未注册");
			}
			return sendCode(r);
		});
		StandInServer.route("/user/checkPassword.do", r -> {
			if (!codeMatches(r)) {
				return StandInServer.fail("验证码不正确");
			}
			RESET_ALLOWED.add(r.get("mobile"));
			return StandInServer.ok(null);
		});
		StandInServer.route("/user/resetPassword.do", r -> {
			JSONObject user = byMobile(r.get("mobile"));
			if (user == null || !RESET_ALLOWED.remove(r.get("mobile"))) {
				return StandInServer.fail("请先验证手机号");
			}
			return setPassword(user, r.get("newPassword"), r.get("confirmPassword"));
		});
		StandInServer.route("/user/updatePassword.do", r -> {
			JSONObject user = USERS.get(r.get("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			if (!user.getString("password").equals(r.get("password"))) {
				return StandInServer.fail("原密码不正确");
			}
			return setPassword(user, r.get("newPassword"), r.get("confirmPassword"));
		});
		StandInServer.route("/send/deleteSendDeviceToken.do", r -> {
			JSONObject user = USERS.get(r.get("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			if (r.get("deviceToken").equals(user.optString("deviceToken"))) {
				user.remove("deviceToken");
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/user/getStatFulfillPer.do", r -> {
			JSONObject user = USERS.get(r.get("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			return StandInServer.ok(new JSONObject().put("resumePer", user.getInt("resumePer"))
					.put("companyPer", user.getInt("companyPer")));
		});
	}

	/** The stored account of a mobile, or null. */
	public static JSONObject byMobile(String mobile) throws Exception {
		for (JSONObject user : USERS.values()) {
			if (user.getString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	/** Creates the account of a mobile that nobody has taken. */
	static JSONObject addUser(String mobile, String password) throws Exception {
		synchronized (USERS) {
			if (byMobile(mobile) != null) {
				return StandInServer.fail("该手机号已注册");
			}
			String id = String.valueOf(NEXT_ID.incrementAndGet());
			USERS.put(id, new JSONObject().put("userId", Integer.parseInt(id)).put("mobile", mobile)
					.put("password", password).put("userName", "null").put("userPhoto", "null")
					.put("resumePer", 0).put("companyPer", 0));
		}
		return StandInServer.ok(null);
	}

	/** Sends a six-digit code to the mobile: into OUTBOX, and into the session that must check it. */
	private static JSONObject sendCode(StandInServer.Request r) throws Exception {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.session().put("mobile", r.get("mobile"));
		r.session().put("code", code);
		OUTBOX.put(r.get("mobile"), code);
		return StandInServer.ok(null);
	}

	static boolean codeMatches(StandInServer.Request r) {
		Map<String, Object> session = r.session();
		return r.get("mobile").equals(session.get("mobile")) && r.get("securityCode").equals(session.get("code"));
	}

	private static JSONObject setPassword(JSONObject user, String password, String confirm) throws Exception {
		if (password.isEmpty() || !password.equals(confirm)) {
			return StandInServer.fail("两次输入的密码不一致");
		}
		user.put("password", password);
		return StandInServer.ok(null);
	}
}
