/*
 * Stand-in backend (see StandInServer): the contacts it stores. When one person contacts another about a
 * position (/friends/saveMakeFriends.do), each appears in the other's contact list with that position;
 * a person deletes a contact from their own list. People are named by their chat accounts, which the
 * login hands out as "p"+userId (job seeker) and "c"+userId (employer).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Friends {

	/** Chat account -> (contact's chat account -> posId), in the order the contacts were made. */
	private static final Map<String, Map<String, String>> CONTACTS = new HashMap<String, Map<String, String>>();

	private Friends() {
	}

	static void register() {
		StandInServer.route("/friends/saveMakeFriends.do", r -> {
			String own = r.get("easemobUserName");
			String friend = r.get("friendUserName");
			if (account(own) == null || account(friend) == null || own.equals(friend)) {
				return StandInServer.fail("联系人不存在");
			}
			String posId = r.get("posId").isEmpty() ? "null" : r.get("posId");
			synchronized (CONTACTS) {
				contacts(own).put(friend, posId);
				contacts(friend).put(own, posId);
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/friends/getMakeFriendsListByPage.do", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String own = r.get("easemobUserName");
			Map<String, String> list;
			synchronized (CONTACTS) {
				list = new LinkedHashMap<String, String>(contacts(own));
			}
			for (Map.Entry<String, String> contact : list.entrySet()) {
				JSONObject user = account(contact.getKey());
				rows.add(new JSONObject().put("easemobUserName", own).put("friendUserName", contact.getKey())
						.put("posId", contact.getValue()).put("userId", user.getString("userId"))
						.put("userName", name(contact.getKey(), user)).put("userPhoto", user.getString("userPhoto")));
			}
			return StandInServer.ok(new JSONArray(Positions.page(r, rows)));
		});
		StandInServer.route("/friends/deleteFriends.do", r -> {
			synchronized (CONTACTS) {
				if (contacts(r.get("easemobUserName")).remove(r.get("friendUserName")) == null) {
					return StandInServer.fail("联系人不存在");
				}
			}
			return StandInServer.ok(null);
		});
	}

	/** The contacts of a chat account (callers hold the CONTACTS lock). */
	private static Map<String, String> contacts(String chatAccount) {
		return CONTACTS.computeIfAbsent(chatAccount, k -> new LinkedHashMap<String, String>());
	}

	/** The account behind a chat account, or null. */
	private static JSONObject account(String chatAccount) {
		if (chatAccount.length() < 2 || "pc".indexOf(chatAccount.charAt(0)) < 0) {
			return null;
		}
		return Users.USERS.get(chatAccount.substring(1));
	}

	/** The name the person goes by in that role: the resume's or the company's, else the account's. */
	private static String name(String chatAccount, JSONObject user) throws Exception {
		String id = chatAccount.substring(1);
		JSONObject data = chatAccount.charAt(0) == 'p' ? Resumes.RESUMES.get(id) : Companies.COMPANIES.get(id);
		String name = data == null ? "" : data.optString("userName");
		return name.isEmpty() || "null".equals(name) ? user.getString("userName") : name;
	}
}
