// Part of the backend stand-in (see Backend): what the app has sent, kept per user while the
// server runs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class State {

	private final Map<String, JsonObject> users = new HashMap<>();

	/**
	 * The data kept for a user (see Request.userKey), made empty on first use. Callers lock the
	 * State while they read or change it.
	 */
	public synchronized JsonObject user(String key) {
		return users.computeIfAbsent(key, k -> new JsonObject());
	}

	/** The array name of a user's data (or of another kept object), made empty on first use. */
	static JsonArray array(JsonObject user, String name) {
		JsonArray a = user.getAsJsonArray(name);
		if (a == null) {
			a = new JsonArray();
			user.add(name, a);
		}
		return a;
	}
}
