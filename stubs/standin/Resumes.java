/*
 * Stand-in backend (see StandInServer): the job seekers' resumes it stores. /resume/* saves the
 * fields under the names the app sends, /workExp/*, /education/* and /project/* keep the three
 * experience lists, /resume/getUserBaseInfo.do returns a resume to its owner or to an employer, and
 * the account's completion figure (resumePer) follows what is saved. Also the highlight tag
 * dictionary, seed data the server holds, and the photo wall (photoList: {id, photoMax, photoMin}): its
 * uploads, /pic/getPicList.do and /pic/deletePic.do.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Resumes {

	/** userId -> the job seeker's resume, its fields under the names the app saves them with. */
	public static final Map<String, JSONObject> RESUMES = new ConcurrentHashMap<String, JSONObject>();
	/** The resumes employers keep as favourites, as "bossId/userId" (the employer's side fills it). */
	public static final Set<String> FAVORITES = ConcurrentHashMap.newKeySet();

	/** The fields that make a resume complete (the setup wizard's first three pages). */
	private static final String[] REQUIRED = { "userName", "userSexId", "jobIntentionId", "expectCityId",
			"expectSalary", "userDegreeId", "userWorkYear", "workStatusId", "selfLable", "highLightDes" };
	/** Fields the readers read as strings, "null" until saved. */
	private static final String[] TEXTS = { "userName", "userWorkYear", "degreeName", "userDegreeId",
			"jobIntentionId", "jobIntentionTypeName", "secondJobIntentionId", "secondJobIntentionName",
			"thirdJobIntentionId", "thirdJobIntentionName", "calling", "callingName", "cityName", "expectCityId",
			"secondCityName", "secondExpectCityId", "highLightDes", "selfLable" };
	/** The experience lists: {list name, save path, delete path, fields...}. */
	private static final String[][] LISTS = {
			{ "myWorkExpList", "/workExp/saveMyWorkExp.do", "/workExp/deleteMyWorkExp.do", "companyName", "postId",
					"posIdName", "postName", "deptName", "startTime", "endTime", "workDes", "isHiden" },
			{ "myEducationList", "/education/saveEducation.do", "/education/deleteMyEducation.do", "schoolName",
					"subjectName", "degreeId", "degreeName", "startTime", "endTime" },
			{ "myProjectList", "/project/saveMyProject.do", "/project/deleteMyProject.do", "projectName",
					"projectDes", "dutyDes", "startTime", "endTime" } };
	private static final String[] HIGHLIGHTS = { "教师资格证", "普通话二甲", "认真负责", "善于沟通", "经验丰富",
			"名校毕业", "英语流利", "有亲和力" };
	static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private Resumes() {
	}

	static void register() {
		StandInServer.route("/resume/getUserBaseInfo.do", r -> {
			JSONObject user = Users.USERS.get(r.get("userId"));
			return StandInServer.ok(user == null ? null : baseInfo(user, r.get("bossId")));
		});
		for (String path : new String[] { "/resume/saveMyResumeByOne.do", "/resume/saveMyResumeBySecondStep.do",
				"/resume/saveMyResumeByThirdStep.do", "/resume/updateMyResume.do", "/resume/saveMyResume.do",
				"/resume/updateEXChangeMyResume.do" }) {
			StandInServer.route(path, Resumes::save);
		}
		for (String[] list : LISTS) {
			StandInServer.route(list[1], r -> saveEntry(r, list));
			StandInServer.route(list[2], r -> deleteEntry(r, list[0]));
		}
		// the photo wall (PersonalMeinActivity) uploads with type "1" and code "userphoto"
		Uploads.on("1", (r, paths) -> {
			if (!"userphoto".equals(r.get("code")) || paths.isEmpty() || !Users.USERS.containsKey(r.get("userId"))) {
				return StandInServer.fail("上传失败");
			}
			JSONObject resume = resume(r.get("userId"));
			synchronized (resume) {
				for (String path : paths) {
					resume.getJSONArray("photoList").put(new JSONObject().put("id", NEXT_ID.getAndIncrement())
							.put("photoMax", path).put("photoMin", path));
				}
			}
			return StandInServer.ok(paths.get(0));
		});
		StandInServer.route("/pic/getPicList.do", r -> {
			JSONObject resume = RESUMES.get(r.get("userId"));
			JSONArray stored = resume == null ? new JSONArray() : resume.getJSONArray("photoList");
			JSONArray photos = new JSONArray();
			for (int i = 0; i < stored.length(); i++) {
				JSONObject photo = stored.getJSONObject(i);
				photos.put(new JSONObject().put("id", photo.get("id")) // the wall shows addresses with their host
						.put("photoMax", "http://" + r.host + "/" + photo.getString("photoMax"))
						.put("photoMin", "http://" + r.host + "/" + photo.getString("photoMin")));
			}
			return StandInServer.ok(photos.length() == 0 ? "null" : photos); // "null" as text when there are none
		});
		StandInServer.route("/pic/deletePic.do", r -> {
			List<String> ids = Arrays.asList(r.get("delId").split(","));
			for (JSONObject resume : RESUMES.values()) {
				synchronized (resume) {
					JSONArray photos = resume.getJSONArray("photoList");
					for (int i = photos.length() - 1; i >= 0; i--) {
						if (ids.contains(photos.getJSONObject(i).getString("id"))) {
							photos.remove(i);
						}
					}
				}
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/dic/getDicHighLightsList.do", r -> {
			JSONArray data = new JSONArray();
			for (String value : HIGHLIGHTS) {
				data.put(new JSONObject().put("highLightsValue", value));
			}
			return StandInServer.ok(data);
		});
	}

	/** The resume of an account (made empty on first use). */
	static JSONObject resume(String userId) throws Exception {
		synchronized (RESUMES) {
			JSONObject resume = RESUMES.get(userId);
			if (resume == null) {
				resume = blank(userId);
				RESUMES.put(userId, resume);
			}
			return resume;
		}
	}

	/** An empty resume: public (hideOrOpen 2; 1 is hidden), no experience. */
	private static JSONObject blank(String userId) throws Exception {
		JSONObject resume = new JSONObject().put("userId", userId).put("hideOrOpen", 2);
		for (String[] list : LISTS) {
			resume.put(list[0], new JSONArray());
		}
		return resume.put("photoList", new JSONArray());
	}

	/** Saves every field sent; a wished position's name comes from the job sorts when only its id is sent. */
	private static JSONObject save(StandInServer.Request r) throws Exception {
		JSONObject user = Users.USERS.get(r.get("userId"));
		if (user == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject resume = resume(r.get("userId"));
		synchronized (resume) {
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (!e.getKey().equals("userId")) {
					resume.put(e.getKey(), e.getValue());
				}
			}
			if (r.params.containsKey("jobIntentionId")) {
				resume.put("jobIntentionTypeName", r.params.containsKey("jobIntentionName")
						? r.get("jobIntentionName") : jobSortName(r.get("jobIntentionId")));
			}
		}
		if (r.params.containsKey("userName")) {
			user.put("userName", r.get("userName"));
		}
		complete(user, resume);
		return StandInServer.ok(null);
	}

	/** Adds an entry (no id) or changes the one with the id sent; replies {id}. */
	private static JSONObject saveEntry(StandInServer.Request r, String[] list) throws Exception {
		if (!Users.USERS.containsKey(r.get("userId"))) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject resume = resume(r.get("userId"));
		synchronized (resume) {
			JSONObject entry = find(resume.getJSONArray(list[0]), r.get("id"));
			if (entry == null && !r.get("id").isEmpty()) {
				return StandInServer.fail("记录不存在");
			}
			if (entry == null) {
				entry = new JSONObject().put("id", NEXT_ID.getAndIncrement()).put("isHiden", "1");
				resume.getJSONArray(list[0]).put(entry);
			}
			for (int i = 3; i < list.length; i++) {
				if (r.params.containsKey(list[i])) {
					entry.put(list[i], r.get(list[i]));
				}
			}
			if (r.params.containsKey("postId")) {
				entry.put("posIdName", jobSortName(r.get("postId")));
			}
			return StandInServer.ok(new JSONObject().put("id", entry.get("id")));
		}
	}

	private static JSONObject deleteEntry(StandInServer.Request r, String name) throws Exception {
		JSONObject resume = RESUMES.get(r.get("userId"));
		if (resume == null) {
			return StandInServer.fail("记录不存在");
		}
		synchronized (resume) {
			JSONArray array = resume.getJSONArray(name);
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).getString("id").equals(r.get("id"))) {
					array.remove(i);
					return StandInServer.ok(null);
				}
			}
		}
		return StandInServer.fail("记录不存在");
	}

	/** The resume as getUserBaseInfo gives it: fields not saved read "null", lists newest first. */
	static JSONObject baseInfo(JSONObject user, String bossId) throws Exception {
		String userId = user.getString("userId");
		JSONObject resume = RESUMES.containsKey(userId) ? resume(userId) : blank(userId);
		JSONObject data;
		synchronized (resume) {
			data = new JSONObject(resume.toString());
		}
		for (String name : TEXTS) {
			if (data.optString(name).isEmpty()) {
				data.put(name, "null");
			}
		}
		data.put("expectSalary", data.optString("expectSalary", "-1"));
		data.put("userSexId", number(data.optString("userSexId")));
		data.put("workStatusId", number(data.optString("workStatusId")));
		data.put("hideOrOpen", number(data.optString("hideOrOpen")));
		data.put("resId", userId).put("easemobUserName", "p" + userId)
				.put("isFavorite", FAVORITES.contains(bossId + "/" + userId) ? "1" : "0");
		data.put("myUsers", new JSONObject().put("userId", user.getInt("userId")).put("status", user.optInt("status", 1))
				.put("userName", user.getString("userName")).put("userPhoto", user.getString("userPhoto"))
				.put("mobile", user.getString("mobile")).put("wechat", data.optString("wechat", "null")));
		for (String[] list : LISTS) {
			List<JSONObject> entries = new ArrayList<JSONObject>();
			JSONArray array = data.getJSONArray(list[0]);
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				for (int k = 3; k < list.length; k++) {
					entry.put(list[k], entry.optString(list[k], "null"));
				}
				entries.add(entry);
			}
			entries.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
			data.put(list[0], new JSONArray(entries));
		}
		return data;
	}

	/** resumePer: the share of the required fields that are saved, in percent. */
	static void complete(JSONObject user, JSONObject resume) throws Exception {
		int filled = 0;
		for (String name : REQUIRED) {
			String value = resume.optString(name);
			if (!value.isEmpty() && !value.equals("null")) {
				filled++;
			}
		}
		user.put("resumePer", filled * 100 / REQUIRED.length);
	}

	private static JSONObject find(JSONArray array, String id) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString("id").equals(id)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** The name of a job sort (any level) by its id, or "null". */
	private static String jobSortName(String id) throws Exception {
		List<JSONArray> levels = new ArrayList<JSONArray>();
		levels.add(Dictionaries.jobSorts());
		while (!levels.isEmpty()) {
			JSONArray level = levels.remove(0);
			for (int i = 0; i < level.length(); i++) {
				JSONObject sort = level.getJSONObject(i);
				if (sort.getString("sortId").equals(id) && !id.isEmpty()) {
					return sort.getString("sortName");
				}
				if (sort.has("list")) {
					levels.add(sort.getJSONArray("list"));
				}
			}
		}
		return "null";
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
