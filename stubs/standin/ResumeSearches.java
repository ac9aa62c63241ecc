/*
 * Stand-in backend (see StandInServer): the employers' resume search over the resumes job seekers save
 * (Resumes), /search/searchResume.do: by a position's job sort and city, narrowed by salary, experience
 * and degree (the employer's recommendations), by keyword or job sort (the search screen), or with
 * neither (the guest home's list of all). Open resumes only, the newest account first, paged.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ResumeSearches {

	private ResumeSearches() {
	}

	static void register() {
		StandInServer.route("/search/searchResume.do", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject user : Users.USERS.values()) {
				if (Resumes.RESUMES.containsKey(user.getString("userId"))) {
					JSONObject resume;
					try {
						resume = Resumes.baseInfo(user, r.get("userId"));
					} catch (JSONException e) {
						// a record not saved through the resume paths, which the store cannot give out
						continue;
					}
					if (matches(resume, r)) {
						found.add(resume);
					}
				}
			}
			found.sort((a, b) -> Integer.parseInt(b.optString("userId")) - Integer.parseInt(a.optString("userId")));
			JSONArray rows = new JSONArray();
			for (JSONObject resume : Positions.page(r, found)) {
				JSONObject row = new JSONObject().put("jobIntentionName", resume.getString("jobIntentionTypeName"))
						.put("userName", resume.getJSONObject("myUsers").getString("userName"))
						.put("userPhoto", resume.getJSONObject("myUsers").getString("userPhoto"));
				for (String name : new String[] { "userId", "userSexId", "expectSalary", "degreeName", "cityName",
						"userWorkYear", "highLightDes" }) {
					row.put(name, resume.getString(name));
				}
				rows.put(row);
			}
			return StandInServer.ok(rows);
		});
	}

	/** A saved, open resume that meets every condition sent. */
	private static boolean matches(JSONObject resume, StandInServer.Request r) throws Exception {
		if ("null".equals(resume.getString("jobIntentionId")) || resume.getInt("hideOrOpen") == 1) {
			return false;
		}
		String keyword = r.get("keyword").trim();
		String text = "";
		for (String name : new String[] { "jobIntentionTypeName", "secondJobIntentionName", "thirdJobIntentionName",
				"highLightDes", "selfLable" }) {
			text += resume.optString(name) + " ";
		}
		return (keyword.isEmpty() || text.contains(keyword))
				&& wished(resume, r.get("jobIntentionId"), "jobIntentionId", "secondJobIntentionId", "thirdJobIntentionId")
				&& wished(resume, r.get("expectCityId"), "expectCityId", "secondExpectCityId")
				&& within(resume, "expectSalary", r.get("expectSalary"), Searches.SALARIES)
				&& within(resume, "userWorkYear", r.get("userWorkYear"), Searches.YEARS)
				&& (r.get("userDegreeId").isEmpty() || "5".equals(r.get("userDegreeId"))
						|| r.get("userDegreeId").equals(resume.optString("userDegreeId")))
				&& !workedAt(resume, r.get("companyName"), r.get("companyShortName"));
	}

	/** One of the resume's wished job sorts (or cities) is the one asked for, or under it; true when none is asked. */
	private static boolean wished(JSONObject resume, String asked, String... names) {
		boolean found = asked.isEmpty();
		for (String name : names) {
			String id = resume.optString(name);
			found |= !"null".equals(id) && id.startsWith(asked);
		}
		return found;
	}

	private static boolean within(JSONObject resume, String name, String filter, int[][] ranges) {
		int index = filter.isEmpty() ? 0 : Integer.parseInt(filter);
		if (index <= 0 || index >= ranges.length) {
			return true;
		}
		try {
			int value = Integer.parseInt(resume.optString(name));
			return value >= ranges[index][0] && value <= ranges[index][1];
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The seeker's work experience names the searching company: that employer does not find the resume. */
	private static boolean workedAt(JSONObject resume, String... companies) throws Exception {
		JSONArray work = resume.optJSONArray("myWorkExpList");
		for (int i = 0; work != null && i < work.length(); i++) {
			for (String company : companies) {
				if (!company.isEmpty() && !"null".equals(company)
						&& company.equals(work.getJSONObject(i).optString("companyName"))) {
					return true;
				}
			}
		}
		return false;
	}
}
