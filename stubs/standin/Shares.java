/*
 * Stand-in backend (see StandInServer): the share records (/share/saveShareHistory.do: who shared,
 * shareId = their userId, and what: "resume", "position" or "company") and the counts the job seeker's
 * "Me" tab shows (/share/getSharesByShareId.do): shareResumeCount, the resume's shares, and shareDisCount,
 * the views of the shared pages, which are not served here, so no one has viewed them.
 */
package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Shares {

	/** The share records: {shareId, shareType, time}, oldest first. */
	public static final List<JSONObject> RECORDS = new CopyOnWriteArrayList<JSONObject>();
	private static final List<String> TYPES = Arrays.asList("resume", "position", "company");

	private Shares() {
	}

	static void register() {
		StandInServer.route("/share/saveShareHistory.do", r -> {
			if (!Users.USERS.containsKey(r.get("shareId")) || !TYPES.contains(r.get("shareType"))) {
				return StandInServer.fail("分享记录有误");
			}
			RECORDS.add(new JSONObject().put("shareId", r.get("shareId")).put("shareType", r.get("shareType"))
					.put("time", System.currentTimeMillis()));
			return StandInServer.ok(null);
		});
		StandInServer.route("/share/getSharesByShareId.do", r -> {
			if (!Users.USERS.containsKey(r.get("shareId"))) {
				return StandInServer.fail("用户不存在");
			}
			int resumeShares = 0;
			for (JSONObject record : RECORDS) {
				if (record.getString("shareId").equals(r.get("shareId")) && "resume".equals(record.getString("shareType"))) {
					resumeShares++;
				}
			}
			return StandInServer.ok(new JSONObject().put("shareResumeCount", resumeShares).put("shareDisCount", 0));
		});
	}
}
