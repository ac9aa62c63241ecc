/*
 * Stand-in backend (see StandInServer): the positions employers publish. It stands in for the
 * server's /position/* paths (publish and edit, status, delete, the employer's lists, the detail
 * with its company) and /history/savePersonalHistoryByPublishPos.do, the record an edit leaves.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Positions {

	/**
	 * posId -> a position: its fields under the names the app saves them with (postTypeId,
	 * postTypeName, postName, latestSalary, highestSalary, workYear, degreeId, degreeName, cityId,
	 * cityName, postDuty), plus posId, the employer's userId, posStatus ("0" public, "1" hidden),
	 * checkReason, publishDate and updateDate ("yyyy-MM-dd HH:mm:ss").
	 */
	public static final Map<String, JSONObject> POSITIONS = new ConcurrentHashMap<String, JSONObject>();
	/** What /history/savePersonalHistoryByPublishPos.do records: {bossId, posId, date}. */
	public static final List<JSONObject> PUBLISH_HISTORY = new CopyOnWriteArrayList<JSONObject>();
	private static final String[] SAVED = { "postTypeId", "postTypeName", "postName", "latestSalary",
			"highestSalary", "workYear", "degreeId", "degreeName", "cityId", "cityName", "postDuty" };
	/** The fields of a row in the employer's lists. */
	private static final String[] ROW = { "posId", "postName", "postTypeId", "latestSalary", "highestSalary",
			"workYear", "degreeName", "cityName", "posStatus", "cityId" };
	private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

	private Positions() {
	}

	static void register() {
		StandInServer.route("/position/savePosition.do", Positions::save);
		StandInServer.route("/position/updatePosStatus.do", r -> {
			String status = r.get("posStatus");
			if (!"0".equals(status) && !"1".equals(status)) {
				return StandInServer.fail("职位状态不正确");
			}
			List<JSONObject> chosen = own(r);
			if (chosen == null) {
				return StandInServer.fail("职位不存在");
			}
			for (JSONObject position : chosen) {
				position.put("posStatus", status).put("updateDate", now());
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/position/deletePosition.do", r -> {
			List<JSONObject> chosen = own(r);
			if (chosen == null) {
				return StandInServer.fail("职位不存在");
			}
			for (JSONObject position : chosen) {
				POSITIONS.remove(position.getString("posId"));
			}
			return StandInServer.ok(null);
		});
		// the employer's own list, hidden positions included
		StandInServer.route("/position/getValidPositionListByUserId.do",
				r -> StandInServer.ok(rows(page(r, byEmployer(r.get("userId"), false)), false)));
		// the public ones: all at once, a page, and a page with how long ago each was last changed
		StandInServer.route("/position/getPositionsByUserId.do",
				r -> StandInServer.ok(rows(byEmployer(r.get("userId"), true), false)));
		StandInServer.route("/position/getPositionListByUserId.do",
				r -> StandInServer.ok(rows(page(r, byEmployer(r.get("userId"), true)), false)));
		StandInServer.route("/position/getPositionDateDiffsByUserId.do",
				r -> StandInServer.ok(rows(page(r, byEmployer(r.get("userId"), true)), true)));
		StandInServer.route("/position/getPositionDetail.do", r -> {
			JSONObject position = POSITIONS.get(r.get("posId"));
			if (position == null) {
				return StandInServer.fail("该职位不存在");
			}
			JSONObject data = new JSONObject(position.toString());
			data.put("isFavorite", Favorites.isFavorite(r.get("personId"), position.getString("posId")) ? "1" : "0");
			data.put("myCompanyDTO", company(position.getString("userId")));
			return StandInServer.ok(data);
		});
		StandInServer.route("/history/savePersonalHistoryByPublishPos.do", r -> {
			JSONObject position = POSITIONS.get(r.get("posId"));
			if (position == null || !position.getString("userId").equals(r.get("bossId"))) {
				return StandInServer.fail("职位不存在");
			}
			PUBLISH_HISTORY.add(new JSONObject().put("bossId", r.get("bossId")).put("posId", r.get("posId"))
					.put("date", now()));
			return StandInServer.ok(null);
		});
	}

	/** Publishes a new position, or edits the employer's own when posId is sent. */
	private static JSONObject save(StandInServer.Request r) throws Exception {
		String userId = r.get("userId");
		if (!Users.USERS.containsKey(userId)) {
			return StandInServer.fail("用户不存在");
		}
		if (r.get("postTypeId").isEmpty()) {
			return StandInServer.fail("请选择职位类别");
		}
		if (r.get("postName").isEmpty()) {
			return StandInServer.fail("请填写职位名称");
		}
		if (r.get("cityId").isEmpty()) {
			return StandInServer.fail("请选择城市");
		}
		JSONObject position;
		if (r.get("posId").isEmpty()) {
			String posId = String.valueOf(NEXT_ID.incrementAndGet());
			position = new JSONObject().put("posId", posId).put("userId", userId).put("posStatus", "0")
					.put("checkReason", "null").put("publishDate", now());
		} else {
			position = POSITIONS.get(r.get("posId"));
			if (position == null || !position.getString("userId").equals(userId)) {
				return StandInServer.fail("职位不存在");
			}
		}
		for (String name : SAVED) {
			position.put(name, r.get(name));
		}
		position.put("updateDate", now());
		POSITIONS.put(position.getString("posId"), position);
		return StandInServer.ok(new JSONObject().put("posId", position.getString("posId")));
	}

	/** The employer's positions named in posIds (comma-joined); null if one is missing or not theirs. */
	private static List<JSONObject> own(StandInServer.Request r) throws Exception {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (String posId : r.get("posIds").split(",")) {
			JSONObject position = POSITIONS.get(posId.trim());
			if (position == null || !position.getString("userId").equals(r.get("userId"))) {
				return null;
			}
			chosen.add(position);
		}
		return chosen;
	}

	/** The employer's positions, newest first; only the public ones ("0", "2") when asked. */
	static List<JSONObject> byEmployer(String userId, boolean publicOnly) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject position : POSITIONS.values()) {
			if (position.getString("userId").equals(userId) && (!publicOnly || isPublic(position))) {
				found.add(position);
			}
		}
		found.sort((a, b) -> Integer.parseInt(b.optString("posId")) - Integer.parseInt(a.optString("posId")));
		return found;
	}

	static boolean isPublic(JSONObject position) {
		String status = position.optString("posStatus");
		return "0".equals(status) || "2".equals(status);
	}

	/** One page (pageNo from 1, pageSize) of the list. */
	static <T> List<T> page(StandInServer.Request r, List<T> all) {
		int size = r.get("pageSize").isEmpty() ? 10 : Integer.parseInt(r.get("pageSize"));
		int from = (Math.max(1, r.get("pageNo").isEmpty() ? 1 : Integer.parseInt(r.get("pageNo"))) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static JSONArray rows(List<JSONObject> positions, boolean dateDiffs) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject position : positions) {
			JSONObject row = new JSONObject();
			for (String name : ROW) {
				row.put(name, position.optString(name));
			}
			if (dateDiffs) {
				row.put("dateDiffVal", dateDiffVal(position));
			}
			array.put(row);
		}
		return array;
	}

	/** The employer's company and account as a position's detail carries them. */
	static JSONObject company(String userId) throws Exception {
		JSONObject company = Companies.COMPANIES.get(userId);
		if (company == null) {
			company = new JSONObject();
		}
		JSONObject dto = new JSONObject();
		for (String name : new String[] { "companyShortName", "companyLongName", "companyUserPosition",
				"companyScale", "companyWebPage", "companyAddress", "companyLables", "companyIntroduce" }) {
			dto.put(name, company.optString(name, "null"));
		}
		dto.put("posCounts", String.valueOf(byEmployer(userId, true).size()));
		dto.put("easemobUserName", "c" + userId);
		JSONObject user = Users.USERS.get(userId);
		dto.put("myUsers", new JSONObject().put("userId", userId)
				.put("userName", user == null ? "null" : user.optString("userName", "null"))
				.put("userPhoto", user == null ? "null" : user.optString("userPhoto", "null")));
		return dto;
	}

	/** How long ago the position was last changed, as the lists show it: 刚刚, 5分钟前, 3小时前, 2天前. */
	static String dateDiffVal(JSONObject position) throws Exception {
		long minutes = (System.currentTimeMillis() - format().parse(position.getString("updateDate")).getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		return minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
	}

	static String now() {
		return format().format(new Date());
	}

	static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
