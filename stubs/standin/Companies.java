/*
 * Stand-in backend (see StandInServer): the employers' companies it stores. It stands in for the
 * server's /company/* paths (the set-up in three steps, the whole save, the edit of single fields, the
 * company with its account and certification), the highlight tags it holds as seed data
 * (/dic/getCompanyDicHighLightsList.do) and the certification upload (/authReal/upload.do). Each save
 * sets the account's completion figure companyPer (33 a step saved, 100 all three).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Companies {

	/** userId -> the employer's company, its fields under the names the app saves them with. */
	public static final Map<String, JSONObject> COMPANIES = new ConcurrentHashMap<String, JSONObject>();
	/** userId -> the certification record: {id, bossId, bossStatus (1 reviewing, 2 certified, 3 failed), cardPicUrl}. */
	public static final Map<String, JSONObject> CERTIFICATIONS = new ConcurrentHashMap<String, JSONObject>();
	private static final String[] TAGS = { "五险一金", "带薪年假", "寒暑假", "周末双休", "包吃住", "节日福利", "免费培训",
			"绩效奖金", "交通补贴", "年终奖" };
	/** The company's own fields; userName and wechat belong to the account. */
	private static final String[] FIELDS = { "companyShortName", "companyLongName", "companyUserPosition",
			"companyScale", "companyWebPage", "companyAddress", "companyLables", "calling", "callingName",
			"companyIntroduce" };
	/** What each set-up step requires. */
	private static final String[][] STEPS = { { "companyUserPosition", "companyShortName" },
			{ "companyScale", "calling", "companyLables" }, { "companyIntroduce" } };
	private static final AtomicInteger NEXT_ID = new AtomicInteger(100);

	private Companies() {
	}

	static void register() {
		StandInServer.route("/dic/getCompanyDicHighLightsList.do", r -> {
			JSONArray tags = new JSONArray();
			for (String tag : TAGS) {
				tags.put(new JSONObject().put("highLightsValue", tag));
			}
			return StandInServer.ok(tags);
		});
		StandInServer.route("/company/saveMyCompanyByFirstStep.do", r -> save(r, "userName", STEPS[0]));
		StandInServer.route("/company/saveMyCompanyBySecondStep.do", r -> save(r, "companyShortName", STEPS[1]));
		StandInServer.route("/company/saveMyCompanyByThirdStep.do", r -> save(r, null, STEPS[2]));
		StandInServer.route("/company/saveMyCompany.do", r -> save(r, "userName", STEPS[0], STEPS[1], STEPS[2]));
		StandInServer.route("/company/updateMyCompany.do", r -> {
			for (String name : r.params.keySet()) {
				if (!"userId".equals(name) && r.get(name).trim().isEmpty()) {
					return StandInServer.fail("内容不能为空");
				}
			}
			return save(r, null);
		});
		StandInServer.route("/company/getMyCompanyBaseInfo.do", r -> {
			JSONObject user = Users.USERS.get(r.get("userId"));
			JSONObject company = COMPANIES.get(r.get("userId"));
			if (user == null || company == null) {
				return StandInServer.ok(null);
			}
			JSONObject data = new JSONObject().put("pcMemId", JSONObject.NULL);
			for (String name : FIELDS) {
				data.put(name, company.opt(name) == null ? JSONObject.NULL : company.get(name));
			}
			JSONObject auth = CERTIFICATIONS.get(r.get("userId"));
			data.put("authRealBoss", auth == null ? JSONObject.NULL : auth);
			data.put("myUsers", new JSONObject().put("status", user.optInt("status", 1))
					.put("userName", user.get("userName")).put("mobile", user.get("mobile"))
					.put("userPhoto", user.get("userPhoto")).put("wechat", user.opt("wechat") == null ? JSONObject.NULL : user.get("wechat")));
			return StandInServer.ok(data);
		});
		StandInServer.route("/authReal/upload.do", r -> {
			byte[] card = r.files.get("file");
			if (!Users.USERS.containsKey(r.get("bossId")) || card == null || card.length == 0) {
				return StandInServer.fail("请上传名片");
			}
			String path = "upload/authReal/" + UUID.randomUUID() + ".png";
			StandInServer.route("/" + path, get -> card);
			CERTIFICATIONS.put(r.get("bossId"), new JSONObject().put("id", NEXT_ID.incrementAndGet())
					.put("bossId", Integer.parseInt(r.get("bossId"))).put("bossStatus", 1).put("cardPicUrl", path));
			return StandInServer.ok(null);
		});
	}

	/**
	 * Saves the sent fields of the employer's company (userName and wechat on the account), after
	 * checking that the required ones of each step are there; then sets the completion figure.
	 */
	private static JSONObject save(StandInServer.Request r, String also, String[]... required) throws Exception {
		JSONObject user = Users.USERS.get(r.get("userId"));
		if (user == null) {
			return StandInServer.fail("用户不存在");
		}
		for (String[] step : required) {
			for (String name : step) {
				if (r.get(name).trim().isEmpty()) {
					return StandInServer.fail("请填写完整的单位资料");
				}
			}
		}
		if (also != null && r.get(also).trim().isEmpty()) {
			return StandInServer.fail("请填写完整的单位资料");
		}
		JSONObject company = COMPANIES.computeIfAbsent(r.get("userId"), id -> new JSONObject());
		for (Map.Entry<String, String> field : r.params.entrySet()) {
			if ("userName".equals(field.getKey()) || "wechat".equals(field.getKey())) {
				user.put(field.getKey(), field.getValue());
			} else if (Arrays.asList(FIELDS).contains(field.getKey())) {
				company.put(field.getKey(), field.getValue());
			}
		}
		int done = 0;
		for (String[] step : STEPS) {
			boolean saved = true;
			for (String name : step) {
				saved &= !company.optString(name).isEmpty();
			}
			done += saved ? 1 : 0;
		}
		user.put("companyPer", done == STEPS.length ? 100 : done * 33);
		return StandInServer.ok(null);
	}
}
