/*
 * Stand-in backend (see StandInServer): the accounts it stores, by user id, and the completion
 * figures of each one's resume and company.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Users {

	/** userId -> the account's fields (resumePer and companyPer are ints, 0 to 100). */
	static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<String, Map<String, Object>>();

	private Users() {
	}

	static void register() {
		StandInServer.route("/user/getStatFulfillPer.do", r -> {
			Map<String, Object> user = USERS.get(r.get("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			return StandInServer.ok(new JSONObject().put("resumePer", user.getOrDefault("resumePer", 0))
					.put("companyPer", user.getOrDefault("companyPer", 0)));
		});
	}
}
