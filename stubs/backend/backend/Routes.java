// Part of the backend stand-in (see Backend): the paths it serves, each computed from the catalog
// and from what the app sent. Paths are those of the app's AppUrls, relative to the host.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Routes {

	private Routes() {
	}

	static void install(Backend backend) {
		backend.route("/hosts.json", request -> Reply.json(backend.hosts()));
		backend.route("/v4/config/appconfig.json", request -> appConfig(backend, request));
		backend.route("/edu/child/getBabyInfo.json", request -> babyInfo(backend, request));
		backend.route("/edu/child/setBabyInfo.json", request -> setBabyInfo(backend, request));
		backend.route("/v4/user/setBabyChildName.json",
				request -> setBabyField(backend, request, "childName", "nickname"));
		backend.route("/v4/user/setBabyChildAge.json",
				request -> setBabyField(backend, request, "childAgeStr", "babySetAge"));
		backend.route("/v4/user/uploadPushInfo.json", request -> uploadPushInfo(backend, request));
		HomeRoutes.install(backend);
		SettingsRoutes.install(backend);
		PlayRoutes.install(backend);
		SearchRoutes.install(backend);
		LibraryRoutes.install(backend);
		AccountRoutes.install(backend);
		FeedbackRoutes.install(backend);
		ShopRoutes.install(backend);
		ChatRoutes.install(backend);
		CharacterRoutes.install(backend);
		WebRoutes.install(backend);
		OldRoutes.install(backend);
		ProviderRoutes.install(backend);
	}

	/** Keeps the push client id the device sent. */
	private static Reply uploadPushInfo(Backend backend, Request request) {
		String clientId = request.param("clientId");
		if (clientId == null || clientId.isEmpty()) {
			return Reply.json(result(false, "clientId is required"));
		}
		synchronized (backend.state()) {
			backend.state().user(request.userKey()).addProperty("pushClientId", clientId);
		}
		return Reply.json(result(true, ""));
	}

	/** ServiceConfigContent. */
	private static Reply appConfig(Backend backend, Request request) {
		JsonObject config = backend.catalog().object("appConfig");
		Map<String, Object> out = new LinkedHashMap<>();
		List<String> rootTopics = new ArrayList<>();
		for (JsonElement e : backend.catalog().array("topics")) {
			JsonObject topic = e.getAsJsonObject();
			if (topic.has("root") && topic.get("root").getAsBoolean()) {
				rootTopics.add(topic.get("cid").getAsString());
			}
		}
		out.put("rootTopics", rootTopics);
		out.put("force_baby_info_num", config.get("force_baby_info_num"));
		out.put("pull_hour", config.get("pull_hour"));
		out.put("local_play_first", config.get("local_play_first"));
		out.put("play_probesize", config.get("play_probesize"));
		out.put("share_url", backend.baseUrl() + config.get("share_path").getAsString());
		Map<String, Integer> counts = new LinkedHashMap<>();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			counts.put("likeTopicCnt", size(user, "likedTopics"));
			counts.put("likedQudanCnt", size(user, "likedPlaylists"));
		}
		out.put("cnts", counts);
		return Reply.json(out);
	}

	/** BabyInfoContent: the baby the user saved (none yet gives a null babyInfo). */
	private static Reply babyInfo(Backend backend, Request request) {
		JsonObject baby;
		synchronized (backend.state()) {
			baby = backend.state().user(request.userKey()).getAsJsonObject("baby");
			baby = baby == null ? null : baby.deepCopy();
		}
		return babyReply(backend, baby);
	}

	/** Stores the form of a baby profile: nickName, gender, age, avatar, birthday. */
	private static Reply setBabyInfo(Backend backend, Request request) {
		String nickname = request.param("nickName");
		if (nickname == null || nickname.isEmpty()) {
			return Reply.json(result(false, "nickName is required"));
		}
		JsonObject baby;
		synchronized (backend.state()) {
			baby = babyOf(backend, request);
			baby.addProperty("nickname", nickname);
			copy(request, baby, "gender", "gender");
			copy(request, baby, "age", "age");
			copy(request, baby, "avatar", "avatar");
			copy(request, baby, "birthday", "birthday");
			baby = baby.deepCopy();
		}
		return babyReply(backend, baby);
	}

	/** Stores one form field of the baby profile. */
	private static Reply setBabyField(Backend backend, Request request, String param, String field) {
		String value = request.param(param);
		if (value == null || value.isEmpty()) {
			return Reply.json(result(false, param + " is required"));
		}
		JsonObject baby;
		synchronized (backend.state()) {
			baby = babyOf(backend, request);
			baby.addProperty(field, value);
			baby = baby.deepCopy();
		}
		return babyReply(backend, baby);
	}

	private static JsonObject babyOf(Backend backend, Request request) {
		JsonObject user = backend.state().user(request.userKey());
		JsonObject baby = user.getAsJsonObject("baby");
		if (baby == null) {
			baby = new JsonObject();
			baby.addProperty("sid", request.param("sid", ""));
			user.add("baby", baby);
		}
		return baby;
	}

	private static Reply babyReply(Backend backend, JsonObject baby) {
		Map<String, Object> out = result(true, "");
		out.put("babyInfo", baby);
		out.put("ageRanges", backend.catalog().array("ageRanges"));
		return Reply.json(out);
	}

	private static void copy(Request request, JsonObject to, String param, String field) {
		String value = request.param(param);
		if (value != null) {
			to.addProperty(field, value);
		}
	}

	static Map<String, Object> result(boolean success, String msg) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("success", success);
		out.put("msg", msg);
		return out;
	}

	/**
	 * CardContent: the items from start, size (default 20) of them, each made a card by card; last_pos is
	 * where the next page starts, -1 after the last one.
	 */
	static <T> Map<String, Object> page(List<T> items, int start, Request request, Function<T, ?> card) {
		int end = Math.min(items.size(), start + Math.max(1, request.intParam("size", 20)));
		List<Object> cards = new ArrayList<>();
		for (int i = start; i < end; i++) {
			cards.add(card.apply(items.get(i)));
		}
		Map<String, Object> out = result(true, "");
		out.put("cards", cards);
		out.put("start_pos", start);
		out.put("last_pos", end < items.size() ? end : -1);
		return out;
	}

	/** The value of key in o as text; "" when there is none. */
	static String string(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** s as HTML text or attribute value. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int size(JsonObject user, String name) {
		JsonElement e = user.get(name);
		return e != null && e.isJsonArray() ? ((JsonArray) e).size() : 0;
	}
}
