package standin;

import org.json.JSONObject;

/** For tests of other areas: the company that the company set-up leaves in the stand-in's store. */
public final class SavedCompany {

	private SavedCompany() {
	}

	/**
	 * Keyed by userId, so tests in other areas can seed a company without running the company
	 * set-up.
	 */
	public static void put(String userId, JSONObject company) {
		Companies.COMPANIES.put(userId, company);
	}
}
