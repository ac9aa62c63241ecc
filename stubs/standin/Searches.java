/*
 * Stand-in backend (see StandInServer): the job seekers' position searches over the positions employers
 * publish (Positions): /search/searchPosition.do (keyword or job sort; with neither, the guest home's
 * list of all) and /search/searchPositionByAuto.do (the recommendations for the resume's wished
 * positions and cities, narrowed by salary, experience and degree). Public positions only, newest first.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Searches {

	/** Salary filter value -> {lowest, highest} in k, as BottomView.wish_salary lists them ("0" any). */
	static final int[][] SALARIES = { null, { 1, 3 }, { 3, 5 }, { 5, 8 }, { 8, 10 }, { 10, 15 }, { 15, 20 },
			{ 50, Integer.MAX_VALUE } };
	/**
	 * Experience filter value -> {fewest, most} years the position asks for (BottomView.workYear; "-2" any,
	 * "1" 应届生 is -1). Both tables serve the resume search too.
	 */
	static final int[][] YEARS = { null, { -1, -1 }, { 1, 3 }, { 3, 5 }, { 5, 8 }, { 8, 10 },
			{ 10, Integer.MAX_VALUE } };

	private Searches() {
	}

	static void register() {
		StandInServer.route("/search/searchPosition.do", r -> {
			String keyword = r.get("keyword").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject position : newestFirst()) {
				if ((r.get("postTypeId").isEmpty() || sortMatches(position, r.get("postTypeId")))
						&& (position.optString("postName").contains(keyword)
								|| position.optString("postTypeName").contains(keyword))) {
					found.add(position);
				}
			}
			return StandInServer.ok(rows(Positions.page(r, found)));
		});
		StandInServer.route("/search/searchPositionByAuto.do", r -> {
			List<String> sorts = given(r.get("postTypeId"), r.get("secondJobIntentionId"), r.get("thirdJobIntentionId"));
			List<String> cities = given(r.get("cityId"), r.get("secondExpectCityId"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject position : newestFirst()) {
				boolean sort = sorts.isEmpty();
				for (String id : sorts) {
					sort |= sortMatches(position, id);
				}
				if (sort && (cities.isEmpty() || cities.contains(position.optString("cityId")))
						&& salaryMatches(position, r.get("latestSalary")) && yearsMatch(position, r.get("workYear"))
						&& degreeMatches(position, r.get("degreeId"))) {
					found.add(position);
				}
			}
			return StandInServer.ok(rows(Positions.page(r, found)));
		});
	}

	/** The public positions, the newest first. */
	private static List<JSONObject> newestFirst() {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject position : Positions.POSITIONS.values()) {
			if (Positions.isPublic(position)) {
				all.add(position);
			}
		}
		all.sort((a, b) -> Integer.parseInt(b.optString("posId")) - Integer.parseInt(a.optString("posId")));
		return all;
	}

	/** The ids sent, less the empty ones. */
	private static List<String> given(String... ids) {
		List<String> list = new ArrayList<String>(Arrays.asList(ids));
		list.removeIf(id -> id.isEmpty() || "null".equals(id) || "0".equals(id));
		return list;
	}

	/** The position's job sort is the one asked for, or under it (a level-2 sort holds its level-3 ones). */
	private static boolean sortMatches(JSONObject position, String sortId) {
		return position.optString("postTypeId").startsWith(sortId);
	}

	private static boolean salaryMatches(JSONObject position, String filter) {
		int[] range = filter.isEmpty() ? null : SALARIES[Integer.parseInt(filter)];
		return range == null || number(position, "latestSalary") < range[1] && number(position, "highestSalary") > range[0];
	}

	private static boolean yearsMatch(JSONObject position, String filter) {
		int[] range = filter.isEmpty() || "-2".equals(filter) ? null : YEARS[Integer.parseInt(filter)];
		int years = number(position, "workYear");
		return range == null || years == -2 || years >= range[0] && years <= range[1];
	}

	private static boolean degreeMatches(JSONObject position, String filter) {
		return filter.isEmpty() || "5".equals(filter) || filter.equals(position.optString("degreeId"));
	}

	private static int number(JSONObject position, String name) {
		try {
			return Integer.parseInt(position.optString(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Result rows as the lists read them: the position, its employer and company. */
	private static JSONArray rows(List<JSONObject> positions) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject position : positions) {
			JSONObject company = Positions.company(position.getString("userId"));
			JSONObject user = company.getJSONObject("myUsers");
			JSONObject row = new JSONObject();
			for (String name : new String[] { "posId", "postName", "highestSalary", "latestSalary", "cityName",
					"workYear", "degreeName", "userId" }) {
				row.put(name, position.optString(name));
			}
			row.put("userName", user.getString("userName")).put("userPhoto", user.getString("userPhoto"))
					.put("companyUserPosition", company.getString("companyUserPosition"))
					.put("companyShortName", company.getString("companyShortName"))
					.put("posCounts", company.getString("posCounts")).put("bossStatus", bossStatus(position))
					.put("dateDiffVal", Positions.dateDiffVal(position));
			rows.put(row);
		}
		return rows;
	}

	/** The employer's certification state (2 = certified), as Companies' certification record holds it. */
	private static int bossStatus(JSONObject position) throws Exception {
		JSONObject auth = Companies.CERTIFICATIONS.get(position.getString("userId"));
		return auth == null ? 0 : auth.optInt("bossStatus");
	}
}
