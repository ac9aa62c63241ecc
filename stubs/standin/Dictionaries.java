/*
 * Stand-in backend (see StandInServer): the dictionaries the server holds as seed data (job sorts,
 * cities, industries) and their versions, served on the paths the app's start calls.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class Dictionaries {

	static final String VERSION = "1";

	/** Job sorts: {level-1 name, {level-2 id, name, level-3 names...}...}. */
	private static final String[][][] JOB_SORTS = {
			{{"教师"}, {"1001", "幼儿教师", "幼儿园教师", "早教老师"}, {"1002", "中小学教师", "语文教师", "数学教师", "英语教师"},
					{"1003", "高校教师", "讲师", "助教"}},
			{{"培训"}, {"2001", "培训讲师", "职业培训师", "课外辅导老师"}, {"2002", "教务管理", "教务主管", "课程顾问"}},
			{{"学校管理"}, {"3001", "校长", "小学校长", "中学校长"}, {"3002", "行政后勤", "行政专员", "后勤主管"}}};

	/**
	 * Cities: {province id, province name, {city id, city name}...}, ids as the app's own popular cities have
	 * them (北京 0100, 广州 030200); the municipalities are picked as they are. Names as the location gives
	 * them less 市.
	 */
	private static final String[][] CITIES = {
			{"0100", "北京"}, {"0200", "上海"},
			{"0300", "广东", "030200", "广州", "031100", "深圳"},
			{"0500", "天津"}, {"0600", "重庆"},
			{"0700", "江苏", "070200", "南京", "070500", "苏州"},
			{"0800", "浙江", "080200", "杭州", "080300", "宁波"}};

	private static final String[][] CALLINGS = {
			{"1", "Education", "教育/培训"}, {"2", "Internet", "互联网"}, {"3", "Finance", "金融"},
			{"4", "Culture", "文化/传媒"}, {"5", "Government", "政府/非营利组织"}};

	private Dictionaries() {
	}

	static void register() {
		StandInServer.route("/dic/getVersionSet.do", r -> StandInServer.ok(new JSONObject()
				.put("jobSortVer", VERSION).put("cityVer", VERSION).put("callingVer", VERSION)));
		StandInServer.route("/dic/getDicJobSortNewListByTeacher.do", r -> StandInServer.ok(jobSorts()));
		StandInServer.route("/dic/getDicCityList.do", r -> StandInServer.ok(cities()));
		StandInServer.route("/dic/getDicCallingsList.do", r -> StandInServer.ok(callings()));
	}

	static JSONArray jobSorts() throws Exception {
		JSONArray top = new JSONArray();
		for (String[][] sort : JOB_SORTS) {
			JSONArray second = new JSONArray();
			for (int i = 1; i < sort.length; i++) {
				JSONArray third = new JSONArray();
				for (int k = 2; k < sort[i].length; k++) {
					third.put(sort(sort[i][0] + String.format("%02d", k - 1), sort[i][0], sort[i][k], 3, null));
				}
				// 二级的supCode为空：客户端以一级在列表中的位置作其父编码
				second.put(sort(sort[i][0], "", sort[i][1], 2, third));
			}
			top.put(sort("", "null", sort[0][0], 1, second));
		}
		return top;
	}

	private static JSONObject sort(String id, String supCode, String name, int grade, JSONArray list) throws Exception {
		JSONObject o = new JSONObject().put("sortId", id).put("supCode", supCode).put("sortName", name).put("iGrade", grade);
		return list == null ? o : o.put("list", list);
	}

	private static JSONArray cities() throws Exception {
		JSONArray array = new JSONArray();
		for (String[] province : CITIES) {
			array.put(new JSONObject().put("cityId", province[0]).put("cityName", province[1]).put("iGrade", 1).put("supId", ""));
			for (int i = 2; i < province.length; i += 2) {
				array.put(new JSONObject().put("cityId", province[i]).put("cityName", province[i + 1]).put("iGrade", 2)
						.put("supId", province[0]));
			}
		}
		return array;
	}

	private static JSONArray callings() throws Exception {
		JSONArray array = new JSONArray();
		for (String[] calling : CALLINGS) {
			array.put(new JSONObject().put("id", Integer.parseInt(calling[0])).put("engName", calling[1]).put("pname", calling[2]));
		}
		return array;
	}
}
