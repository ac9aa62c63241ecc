/*
 * Stand-in backend (see StandInServer): the job seekers' resumes it stores.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Resumes {

	/** userId -> the job seeker's resume, its fields under the names the app saves them with. */
	public static final Map<String, JSONObject> RESUMES = new ConcurrentHashMap<String, JSONObject>();

	private Resumes() {
	}

	static void register() {
	}
}
