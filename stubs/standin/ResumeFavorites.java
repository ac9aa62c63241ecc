/*
 * Stand-in backend (see StandInServer): the resumes employers follow (/resumeFav/*): follow with the
 * position it is for, unfollow, and the employer's list, the newest follow first. The resume reply
 * tells the employer whether they follow it (isFavorite, through Resumes.FAVORITES).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ResumeFavorites {

	/** {userId (the employer), resId (the seeker's userId), posId}, the newest last. */
	private static final List<JSONObject> FOLLOWS = new CopyOnWriteArrayList<JSONObject>();

	private ResumeFavorites() {
	}

	static void register() {
		StandInServer.route("/resumeFav/saveResumeFavorite.do", r -> {
			if (!Users.USERS.containsKey(r.get("userId")) || !Resumes.RESUMES.containsKey(r.get("resId"))) {
				return StandInServer.fail("简历不存在");
			}
			remove(r);
			FOLLOWS.add(new JSONObject().put("userId", r.get("userId")).put("resId", r.get("resId"))
					.put("posId", r.get("posId")));
			Resumes.FAVORITES.add(r.get("userId") + "/" + r.get("resId"));
			return StandInServer.ok(null);
		});
		StandInServer.route("/resumeFav/deleteResumeFavorite.do",
				r -> remove(r) ? StandInServer.ok(null) : StandInServer.fail("未关注该简历"));
		StandInServer.route("/resumeFav/getResumeFavoriteListByPage.do", r -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject follow : FOLLOWS) {
				if (follow.getString("userId").equals(r.get("userId"))) {
					mine.add(follow);
				}
			}
			Collections.reverse(mine);
			JSONArray rows = new JSONArray();
			for (JSONObject follow : Positions.page(r, mine)) {
				JSONObject user = Users.USERS.get(follow.getString("resId"));
				rows.put(new JSONObject(follow.toString()).put("myResumeDTO",
						user == null ? "null" : Resumes.baseInfo(user, r.get("userId"))));
			}
			return StandInServer.ok(rows);
		});
	}

	/** Drops the employer's follow of the resume; whether there was one. */
	private static boolean remove(StandInServer.Request r) throws Exception {
		Resumes.FAVORITES.remove(r.get("userId") + "/" + r.get("resId"));
		for (JSONObject follow : FOLLOWS) {
			if (follow.getString("userId").equals(r.get("userId")) && follow.getString("resId").equals(r.get("resId"))) {
				return FOLLOWS.remove(follow);
			}
		}
		return false;
	}
}
