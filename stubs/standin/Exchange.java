/*
 * Stand-in backend (see StandInServer): the old system's email accounts, seed data the server holds
 * with the resume each had, and their exchange for a new mobile account (/exchange/oldUserLogin.do, then
 * /exchange/exchangeResume.do with the SMS code sent to the new mobile through
 * /message/sendMessageTeacher.do), which carries the old account's resume over to the new one.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Exchange {

	/** email -> the old system's account {uid, mid, email, mobile, password}; "exchanged" once it is. */
	public static final Map<String, JSONObject> OLD_USERS = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * The old system's accounts, seed data the server holds: {uid, mid, email, password}, the resume's fields
	 * under the names the app saves them with, and its work experience.
	 */
	private static final String[][][] SEED = {
			{ { "2301", "4601", "wang@old.example", "old123" },
					{ "userName", "王老师", "userSexId", "2", "jobIntentionId", "100201", "jobIntentionTypeName", "语文教师",
							"expectCityId", "0100", "cityName", "北京", "expectSalary", "6", "userDegreeId", "50",
							"degreeName", "本科", "calling", "1", "callingName", "教育/培训",
							"userWorkYear", "8", "workStatusId", "1", "selfLable", "教师资格证,普通话二甲",
							"highLightDes", "八年小学语文教学" },
					{ "companyName", "实验小学", "postName", "语文老师", "startTime", "2008", "endTime", "2016",
							"workDes", "带三年级语文" } },
			{ { "2302", "4602", "li@old.example", "old456" },
					{ "userName", "李老师", "userSexId", "1", "jobIntentionId", "100203", "jobIntentionTypeName", "英语教师",
							"expectCityId", "0200", "cityName", "上海", "expectSalary", "8", "userDegreeId", "60",
							"degreeName", "硕士", "calling", "1", "callingName", "教育/培训",
							"userWorkYear", "3", "workStatusId", "3", "selfLable", "英语流利,善于沟通",
							"highLightDes", "三年初中英语教学" },
					{ "companyName", "外国语中学", "postName", "英语老师", "startTime", "2013", "endTime", "2016",
							"workDes", "初二英语" } } };

	private Exchange() {
	}

	static void register() {
		for (String[][] old : SEED) {
			OLD_USERS.put(old[0][2], new JSONObject(Map.of("uid", old[0][0], "mid", old[0][1], "email", old[0][2],
					"mobile", "null", "password", old[0][3])));
		}
		StandInServer.route("/exchange/oldUserLogin.do", r -> {
			JSONObject old = oldUser(r);
			return old == null ? StandInServer.fail("邮箱或密码不正确") : StandInServer.ok(old);
		});
		StandInServer.route("/exchange/exchangeResume.do", r -> {
			JSONObject old = oldUser(r);
			if (old == null || !old.getString("uid").equals(r.get("uid")) || !old.getString("mid").equals(r.get("mid"))) {
				return StandInServer.fail("邮箱或密码不正确");
			}
			if (!Users.codeMatches(r)) {
				return StandInServer.fail("验证码不正确");
			}
			JSONObject reply = Users.addUser(r.get("mobile"), r.get("password"));
			if (reply.getInt("code") == 0) {
				old.put("exchanged", true);
				carry(old.getString("uid"), Users.byMobile(r.get("mobile")));
			}
			return reply;
		});
	}

	/** Stores the resume that the old account had as the new account's, as Resumes stores a resume. */
	private static void carry(String uid, JSONObject user) throws Exception {
		for (String[][] old : SEED) {
			if (old[0][0].equals(uid)) {
				JSONObject resume = Resumes.resume(user.getString("userId"));
				JSONObject work = new JSONObject().put("id", Resumes.NEXT_ID.getAndIncrement()).put("isHiden", "1");
				resume.getJSONArray("myWorkExpList").put(work);
				for (int i = 0; i < old[1].length; i += 2) {
					resume.put(old[1][i], old[1][i + 1]);
				}
				for (int i = 0; i < old[2].length; i += 2) {
					work.put(old[2][i], old[2][i + 1]);
				}
				user.put("userName", resume.getString("userName"));
				Resumes.complete(user, resume);
			}
		}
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
