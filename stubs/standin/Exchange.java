/*
 * Stand-in backend (see StandInServer): the old system's email accounts and their exchange for a new
 * mobile account (/exchange/oldUserLogin.do, then /exchange/exchangeResume.do with the SMS code sent to
 * the new mobile through /message/sendMessageTeacher.do).
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Exchange {

	/** email -> the old system's account {uid, mid, email, mobile, password}; "exchanged" once it is. */
	public static final Map<String, JSONObject> OLD_USERS = new ConcurrentHashMap<String, JSONObject>();

	private Exchange() {
	}

	static void register() {
		StandInServer.route("/exchange/oldUserLogin.do", r -> {
			JSONObject old = oldUser(r);
			return old == null ? StandInServer.fail("邮箱或密码不正确") : StandInServer.ok(old);
		});
		StandInServer.route("/exchange/exchangeResume.do", r -> {
			JSONObject old = oldUser(r);
			if (old == null) {
				return StandInServer.fail("邮箱或密码不正确");
			}
			if (!Users.codeMatches(r)) {
				return StandInServer.fail("验证码不正确");
			}
			JSONObject reply = Users.addUser(r.get("mobile"), r.get("password"));
			if (reply.getInt("code") == 0) {
				old.put("exchanged", true);
			}
			return reply;
		});
	}

	/** The old account of the email sent, if the password matches and it is not exchanged yet. */
	private static JSONObject oldUser(StandInServer.Request r) throws Exception {
		JSONObject old = OLD_USERS.get(r.get("email"));
		if (old == null || old.optBoolean("exchanged") || !old.getString("password").equals(r.get("password"))) {
			return null;
		}
		return old;
	}
}
