/*
 * Stand-in backend (see StandInServer): the positions it stores.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Positions {

	/** posId -> a position, its fields under the names the app saves them with, and the employer's userId. */
	static final Map<String, JSONObject> POSITIONS = new ConcurrentHashMap<String, JSONObject>();

	private Positions() {
	}

	static void register() {
	}
}
