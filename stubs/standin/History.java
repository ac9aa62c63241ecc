/*
 * Stand-in backend (see StandInServer): what each side did that the other is told of. The job seeker's
 * activity messages (/history/getPersonalHistoryListByPage.do): employers who viewed the resume or showed
 * interest in it (/history/savePersonalHistory.do) and positions just published that match the resume's
 * wished positions and cities (Positions.PUBLISH_HISTORY). The employer's (/boss/getBossHistoryListByPage.do):
 * seekers who viewed or marked the employer's positions (/boss/saveBossHistory.do). Newest first.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class History {

	/** Employers' actions on resumes: {personId, bossId, posId, operateType (0 interested, 1 viewed), time}. */
	private static final List<JSONObject> PERSONAL = new CopyOnWriteArrayList<JSONObject>();
	/** Seekers' actions on positions: {personId, bossId, posId, operateType (0 marked, 1 viewed), time}. */
	private static final List<JSONObject> BOSS = new CopyOnWriteArrayList<JSONObject>();

	private History() {
	}

	static void register() {
		StandInServer.route("/history/savePersonalHistory.do", r -> save(r, PERSONAL));
		StandInServer.route("/boss/saveBossHistory.do", r -> save(r, BOSS));
		StandInServer.route("/history/getPersonalHistoryListByPage.do", r -> {
			String personId = r.get("personId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject record : PERSONAL) {
				if (record.getString("personId").equals(personId)) {
					found.add(record);
				}
			}
			for (JSONObject published : Positions.PUBLISH_HISTORY) {
				JSONObject position = Positions.POSITIONS.get(published.getString("posId"));
				if (position != null && wished(Resumes.RESUMES.get(personId), position)) {
					found.add(new JSONObject().put("personId", personId).put("bossId", published.getString("bossId"))
							.put("posId", published.getString("posId")).put("operateType", 2)
							.put("time", Positions.format().parse(published.getString("date")).getTime()));
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject record : Positions.page(r, newestFirst(found))) {
				JSONObject boss = user(record.getString("bossId"));
				rows.put(row(record).put("userName", boss.optString("userName", "null"))
						.put("userPhoto", boss.optString("userPhoto", "null")));
			}
			return StandInServer.ok(rows);
		});
		StandInServer.route("/boss/getBossHistoryListByPage.do", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject record : BOSS) {
				if (record.getString("bossId").equals(r.get("bossId"))) {
					found.add(record);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject record : Positions.page(r, newestFirst(found))) {
				String personId = record.getString("personId");
				JSONObject resume = Resumes.RESUMES.get(personId);
				String name = resume == null ? "null" : resume.optString("userName", "null");
				JSONObject position = Positions.POSITIONS.get(record.getString("posId"));
				rows.put(row(record).put("userName", name.isEmpty() || "null".equals(name)
						? user(personId).optString("userName", "null") : name)
						.put("userPhoto", user(personId).optString("userPhoto", "null"))
						.put("bossPosName", position == null ? "null" : position.optString("postName")));
			}
			return StandInServer.ok(rows);
		});
	}

	/** Keeps one record per person, employer, position and action: the latest. */
	private static JSONObject save(StandInServer.Request r, List<JSONObject> records) throws Exception {
		String type = r.get("operateType");
		if (!Users.USERS.containsKey(r.get("personId")) || !Users.USERS.containsKey(r.get("bossId"))
				|| !"0".equals(type) && !"1".equals(type)) {
			return StandInServer.fail("保存失败");
		}
		String key = r.get("personId") + "/" + r.get("bossId") + "/" + r.get("posId") + "/" + type;
		synchronized (records) {
			records.removeIf(old -> old.optString("key").equals(key));
			records.add(new JSONObject().put("key", key).put("personId", r.get("personId")).put("bossId", r.get("bossId"))
					.put("posId", r.get("posId")).put("operateType", Integer.parseInt(type))
					.put("time", System.currentTimeMillis()));
		}
		return StandInServer.ok(null);
	}

	/** The position is of one of the resume's wished job sorts, in one of its wished cities. */
	private static boolean wished(JSONObject resume, JSONObject position) {
		if (resume == null) {
			return false;
		}
		boolean sort = false;
		for (String name : new String[] { "jobIntentionId", "secondJobIntentionId", "thirdJobIntentionId" }) {
			String id = resume.optString(name);
			sort |= !id.isEmpty() && !"null".equals(id) && position.optString("postTypeId").startsWith(id);
		}
		String city = position.optString("cityId");
		return sort && (city.equals(resume.optString("expectCityId")) || city.equals(resume.optString("secondExpectCityId")));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		records.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return records;
	}

	/** A list row: the record with how many minutes ago it happened. */
	private static JSONObject row(JSONObject record) throws Exception {
		return new JSONObject().put("personId", record.getString("personId")).put("bossId", record.getString("bossId"))
				.put("posId", record.getString("posId")).put("operateType", record.getInt("operateType"))
				.put("intervalTime", (int) ((System.currentTimeMillis() - record.getLong("time")) / 60000));
	}

	private static JSONObject user(String userId) {
		JSONObject user = Users.USERS.get(userId);
		return user == null ? new JSONObject() : user;
	}
}
