/*
 * Stand-in backend (see StandInServer): each account's reminder setting (/remindSet/*: soundSet 1 sound
 * and vibration on, 2 off; none until first saved) and the feedback it keeps.
 */
package standin;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Settings {

	/** userId -> soundSet. */
	private static final Map<String, Integer> SOUND = new ConcurrentHashMap<String, Integer>();
	/** The feedback received: {userId, adviceContent, time}, oldest first. */
	public static final List<JSONObject> FEEDBACK = new CopyOnWriteArrayList<JSONObject>();

	private Settings() {
	}

	static void register() {
		StandInServer.route("/remindSet/getRemindSetByUserId.do", r -> {
			if (!Users.USERS.containsKey(r.get("userId"))) {
				return StandInServer.fail("用户不存在");
			}
			Integer sound = SOUND.get(r.get("userId"));
			return StandInServer.ok(sound == null ? null : new JSONObject().put("soundSet", sound.intValue()));
		});
		StandInServer.route("/remindSet/saveRemindSet.do", r -> {
			if (!Users.USERS.containsKey(r.get("userId"))) {
				return StandInServer.fail("用户不存在");
			}
			if (!"1".equals(r.get("soundSet")) && !"2".equals(r.get("soundSet"))) {
				return StandInServer.fail("设置有误");
			}
			SOUND.put(r.get("userId"), Integer.valueOf(r.get("soundSet")));
			return StandInServer.ok(null);
		});
		StandInServer.route("/feedback/saveFeedback.do", r -> {
			if (r.get("adviceContent").trim().isEmpty()) {
				return StandInServer.fail("请输入意见");
			}
			FEEDBACK.add(new JSONObject().put("userId", r.get("userId")).put("adviceContent", r.get("adviceContent"))
					.put("time", System.currentTimeMillis()));
			return StandInServer.ok(null);
		});
	}
}
