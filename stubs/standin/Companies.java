/*
 * Stand-in backend (see StandInServer): the employers' companies it stores.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Companies {

	/** userId -> the employer's company, its fields under the names the app saves them with. */
	static final Map<String, JSONObject> COMPANIES = new ConcurrentHashMap<String, JSONObject>();

	private Companies() {
	}

	static void register() {
	}
}
