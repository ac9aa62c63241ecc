/*
 * Stand-in backend (see StandInServer): the positions each job seeker marks (/favorite/*): save, delete,
 * and the list, newest mark first; a position's detail tells whether the asker has marked it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, in memory, the list of marked position ids for each user. The save route checks that the
 * user and the position exist and skips duplicates, and the delete route fails when nothing was
 * removed. The list route reverses a copy, pages it through Positions.page and joins each id to
 * its position and the employer's company.
 */
final class Favorites {

	/** userId -> the posIds the user marked, the newest last. */
	private static final Map<String, List<String>> FAVORITES = new ConcurrentHashMap<String, List<String>>();

	private Favorites() {
	}

	static void register() {
		StandInServer.route("/favorite/savePositionFavorite.do", r -> {
			if (!Users.USERS.containsKey(r.get("userId")) || !Positions.POSITIONS.containsKey(r.get("posId"))) {
				return StandInServer.fail("职位不存在");
			}
			List<String> marked = of(r.get("userId"));
			// A position already marked is not added again, so marking it twice keeps its first
			// place in the order.
			if (!marked.contains(r.get("posId"))) {
				marked.add(r.get("posId"));
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/favorite/deletePositionFavorite.do", r -> {
			// Fails for an unknown user or an unmarked position; calling of also leaves an empty
			// list stored for that user.
			if (!of(r.get("userId")).remove(r.get("posId"))) {
				return StandInServer.fail("您还没有收藏该职位");
			}
			return StandInServer.ok(null);
		});
		StandInServer.route("/favorite/getPositionFavoriteListByPage.do", r -> {
			// Reverses a copy, so storage stays oldest-first: marks A, B, C are listed as C, B, A
			// before paging.
			List<String> newestFirst = new ArrayList<String>(of(r.get("userId")));
			Collections.reverse(newestFirst);
			JSONArray rows = new JSONArray();
			for (String posId : Positions.page(r, newestFirst)) {
				JSONObject position = Positions.POSITIONS.get(posId);
				JSONObject row = new JSONObject().put("posId", posId);
				if (position == null) {
					// deleted by its employer since
					row.put("positionDTO", JSONObject.NULL).put("dateDiffVal", "null");
				} else {
					// Copies the position through its JSON text so that adding myCompanyDTO leaves
					// the stored position unchanged.
					row.put("positionDTO", new JSONObject(position.toString())
							.put("myCompanyDTO", Positions.company(position.getString("userId"))));
					row.put("dateDiffVal", Positions.dateDiffVal(position));
				}
				rows.put(row);
			}
			return StandInServer.ok(rows);
		});
	}

	static boolean isFavorite(String userId, String posId) {
		return of(userId).contains(posId);
	}

	private static List<String> of(String userId) {
		// CopyOnWriteArrayList lets one request iterate a list while another adds to it or removes
		// from it.
		return FAVORITES.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<String>());
	}
}
