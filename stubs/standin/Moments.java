/*
 * Stand-in backend (see StandInServer): the moments (说说, the "talk circle"). It stands in for the
 * server's /talkCircle/getTalkCircleListByPage.do (everyone's posts, newest first, a page at a time),
 * /talkPraise/saveTalkPraise.do (likes), /talkReply/saveTalkReply.do (comments and replies),
 * /getUserCircle.do (a user's own posts, as "my moments" reads them) and the "talkCircle" upload of
 * /pic/androidUpload.do (a post: its text and photos). Each post carries its author (myUsers) from
 * the account records; names are looked up when read. The moments' screens show a photo at
 * http://<host>/img + its path, so photo paths here start with "/".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Moments {

	/**
	 * talkId -> a post: {talkId, userId, talkContent, createDate, updateDate, talkStatus,
	 * photos [{id, talkId, userId, photo, photoMin, photoMax, uploadDate}],
	 * praises [{id, talkId, userId, praiseUserId}],
	 * replies [{replyId, talkId, userId, replyUserId, receiveUserId, replyContent, replyDate}]}.
	 */
	public static final Map<Integer, JSONObject> TALKS = new ConcurrentHashMap<Integer, JSONObject>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private Moments() {
	}

	static void register() {
		Uploads.on("talkCircle", (r, paths) -> {
			if (!Users.USERS.containsKey(r.get("userId")) || (r.get("content").isEmpty() && paths.isEmpty())) {
				return StandInServer.fail("内容不能为空");
			}
			int talkId = NEXT_ID.getAndIncrement();
			JSONArray photos = new JSONArray();
			for (String path : paths) {
				photos.put(new JSONObject().put("id", NEXT_ID.getAndIncrement()).put("talkId", talkId)
						.put("userId", Integer.parseInt(r.get("userId"))).put("photo", "/" + path)
						.put("photoMin", "/" + path).put("photoMax", "/" + path).put("uploadDate", Positions.now()));
			}
			TALKS.put(talkId, new JSONObject().put("talkId", talkId).put("userId", Integer.parseInt(r.get("userId")))
					.put("talkContent", r.get("content")).put("createDate", Positions.now()).put("updateDate", Positions.now())
					.put("talkStatus", 0).put("photos", photos).put("praises", new JSONArray())
					.put("replies", new JSONArray()));
			return StandInServer.ok(new JSONObject().put("talkId", talkId));
		});
		StandInServer.route("/talkCircle/getTalkCircleListByPage.do", r -> {
			List<JSONObject> all = newestFirst(null);
			List<JSONObject> page = Positions.page(r, all);
			if (page.isEmpty()) {
				return StandInServer.fail("暂无数据");
			}
			JSONArray data = new JSONArray();
			for (JSONObject talk : page) {
				data.put(feedItem(talk));
			}
			return StandInServer.ok(data).put("count", all.size()).put("time", Positions.now());
		});
		StandInServer.route("/talkPraise/saveTalkPraise.do", r -> {
			JSONObject talk = TALKS.get(Integer.valueOf(r.get("talkId")));
			if (talk == null || !Users.USERS.containsKey(r.get("praiseUserId"))) {
				return StandInServer.fail("说说不存在");
			}
			synchronized (talk) {
				JSONArray praises = talk.getJSONArray("praises");
				for (int i = 0; i < praises.length(); i++) {
					if (praises.getJSONObject(i).getString("praiseUserId").equals(r.get("praiseUserId"))) {
						return StandInServer.fail("不能重复点赞");
					}
				}
				praises.put(new JSONObject().put("id", NEXT_ID.getAndIncrement()).put("talkId", talk.getInt("talkId"))
						.put("userId", Integer.parseInt(r.get("userId")))
						.put("praiseUserId", Integer.parseInt(r.get("praiseUserId"))));
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/talkReply/saveTalkReply.do", r -> {
			JSONObject talk = TALKS.get(Integer.valueOf(r.get("talkId")));
			if (talk == null || !Users.USERS.containsKey(r.get("replyUserId"))) {
				return StandInServer.fail("说说不存在");
			}
			if (r.get("replyContent").trim().isEmpty()) {
				return StandInServer.fail("评论内容不能为空");
			}
			synchronized (talk) {
				talk.getJSONArray("replies").put(new JSONObject().put("replyId", NEXT_ID.getAndIncrement())
						.put("talkId", talk.getInt("talkId")).put("userId", Integer.parseInt(r.get("userId")))
						.put("replyUserId", Integer.parseInt(r.get("replyUserId")))
						.put("receiveUserId", Integer.parseInt(r.get("receiveUserId")))
						.put("replyContent", r.get("replyContent")).put("replyDate", Positions.now()));
			}
			return StandInServer.ok(null);
		});
		// "my moments": the user's own posts, ten a page, in the shape MyTrendsActivity reads
		StandInServer.route("/getUserCircle.do", r -> {
			JSONObject user = Users.USERS.get(r.get("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			List<JSONObject> own = newestFirst(r.get("userId"));
			int from = (Integer.parseInt(r.get("pageIndex")) - 1) * 10;
			JSONArray circle = new JSONArray();
			for (JSONObject talk : own.subList(Math.min(from, own.size()), Math.min(from + 10, own.size()))) {
				circle.put(circleItem(talk, user));
			}
			return StandInServer.ok(new JSONObject().put("circleId", user.getInt("userId")).put("circleList", circle));
		});
	}

	/** The posts, newest first: everyone's, or one user's. */
	private static List<JSONObject> newestFirst(String userId) throws Exception {
		List<JSONObject> talks = new ArrayList<JSONObject>();
		for (JSONObject talk : TALKS.values()) {
			if (userId == null || talk.getString("userId").equals(userId)) {
				talks.add(talk);
			}
		}
		Collections.sort(talks, (a, b) -> b.optInt("talkId") - a.optInt("talkId"));
		return talks;
	}

	/** A post as the feed reads it. */
	private static JSONObject feedItem(JSONObject talk) throws Exception {
		JSONObject item = new JSONObject();
		for (String key : new String[] { "talkId", "userId", "talkContent", "createDate", "updateDate", "talkStatus" }) {
			item.put(key, talk.get(key));
		}
		JSONArray replies = new JSONArray();
		JSONArray praises = new JSONArray();
		synchronized (talk) {
			for (int i = 0; i < talk.getJSONArray("replies").length(); i++) {
				JSONObject reply = new JSONObject(talk.getJSONArray("replies").getJSONObject(i).toString());
				replies.put(reply.put("replyUserName", name(reply.getString("replyUserId")))
						.put("receiveUserName", name(reply.getString("receiveUserId"))));
			}
			for (int i = 0; i < talk.getJSONArray("praises").length(); i++) {
				JSONObject praise = new JSONObject(talk.getJSONArray("praises").getJSONObject(i).toString());
				praises.put(praise.put("praiseUserName", name(praise.getString("praiseUserId"))));
			}
		}
		JSONObject author = Users.USERS.get(talk.getString("userId"));
		String photo = author.optString("userPhoto", "null");
		JSONObject myUsers = new JSONObject().put("userId", author.getInt("userId"))
				.put("userName", author.optString("userName", "null")).put("email", "null").put("password", "")
				.put("mobile", author.getString("mobile")).put("userPhoto", "null".equals(photo) ? photo : "/" + photo)
				.put("loginCount", 0).put("registerDate", "null").put("lastLoginDate", "null").put("deviceInfo", "null");
		return item.put("talkReplyList", replies).put("talkPraiseList", praises)
				.put("talkPhotoList", talk.getJSONArray("photos")).put("myUsers", myUsers);
	}

	/** A post as "my moments" reads it. */
	private static JSONObject circleItem(JSONObject talk, JSONObject user) throws Exception {
		JSONObject feed = feedItem(talk);
		JSONArray pictures = new JSONArray();
		for (int i = 0; i < feed.getJSONArray("talkPhotoList").length(); i++) {
			JSONObject photo = feed.getJSONArray("talkPhotoList").getJSONObject(i);
			pictures.put(new JSONObject().put("minUrl", photo.getString("photoMin")).put("maxUrl", photo.getString("photoMax")));
		}
		JSONArray praises = new JSONArray();
		for (int i = 0; i < feed.getJSONArray("talkPraiseList").length(); i++) {
			JSONObject praise = feed.getJSONArray("talkPraiseList").getJSONObject(i);
			praises.put(new JSONObject().put("userId", praise.getString("praiseUserId"))
					.put("userName", praise.getString("praiseUserName")));
		}
		JSONArray replies = new JSONArray();
		for (int i = 0; i < feed.getJSONArray("talkReplyList").length(); i++) {
			JSONObject reply = feed.getJSONArray("talkReplyList").getJSONObject(i);
			replies.put(new JSONObject().put("replyUserId", reply.getString("replyUserId"))
					.put("replyUserName", reply.getString("replyUserName"))
					.put("ByReplyUserId", reply.getString("receiveUserId"))
					.put("ByReplyUserName", reply.getString("receiveUserName"))
					.put("replyContent", reply.getString("replyContent")));
		}
		return new JSONObject().put("talkId", talk.getInt("talkId")).put("writerId", user.getString("userId")).put("writerName", user.optString("userName", "null"))
				.put("writerPhoto", feed.getJSONObject("myUsers").getString("userPhoto"))
				.put("issueTime", talk.getString("createDate")).put("issueContent", talk.getString("talkContent"))
				.put("issuePicList", pictures).put("praseList", praises).put("replyList", replies)
				.put("praseNum", String.valueOf(praises.length())).put("replyNum", String.valueOf(replies.length()));
	}

	/** An account's name; "" for no one (a comment on the post itself has receiveUserId 0). */
	private static String name(String userId) {
		JSONObject user = Users.USERS.get(userId);
		return user == null ? "" : user.optString("userName", "null");
	}
}
