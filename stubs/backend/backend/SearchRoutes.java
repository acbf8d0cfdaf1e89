// Part of the backend stand-in (see Backend): the paths of search and voice search: hot
// keywords, suggestions, results, the recommended list, and the upload credential and storage the
// voice recordings (and other uploads) go to. Videos are looked up anywhere in the catalog (an
// object with a wid and a title, its "tags" matched too); the catalog's search.json adds videos,
// the hot and guess words. What users search is counted in State ("search"), per user under
// "searches"; uploads are kept in State ("uploads") and served back from their address. Videos
// without a picture get one as the main screen's have.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SearchRoutes {

	static final String STORE_PATH = "upload/store";
	static final String FILES_PATH = "upload/files/";
	/** How long an upload credential holds. */
	static final long CREDENTIAL_MILLIS = 15 * 60 * 1000;
	private static final int KEPT_SEARCHES = 20;

	private SearchRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/v4/search/hotqueryvc.json", request -> hotQuery(backend, request));
		backend.route("/v4/search/ssc.json", request -> suggest(backend, request));
		backend.route("/v4/search/srchhomexw.json", request -> search(backend, request));
		backend.route("/v4/recomm_ch/childsLikeVideos.json", request -> childsLike(backend, request));
		backend.route("/upload/create.json", request -> createUpload(backend, request));
		backend.route("/" + STORE_PATH, request -> store(backend, request));
		for (JsonObject video : videos(backend)) {
			HomeRoutes.routeImage(backend, picture(video));
		}
	}

	/** The path of the video's picture, as the main screen's videos have. */
	private static String picture(JsonObject video) {
		return "img/v/" + video.get("wid").getAsString() + ".png";
	}

	/** HotSearchContent: the most searched words that found videos, then the catalog's; the tip is the first. */
	private static Reply hotQuery(Backend backend, Request request) {
		List<String> hot = hotWords(backend);
		List<String> guess = new ArrayList<>();
		for (JsonElement e : backend.catalog().array("searchGuess")) {
			guess.add(e.getAsString());
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("tip", hot.isEmpty() ? "" : hot.get(0));
		out.put("hotSearch", page("hot", hot, request.intParam("hot_start", 0), request.intParam("hot_size", 10)));
		out.put("guessSearch", page("guess", guess, request.intParam("guess_start", 0), request.intParam("guess_size", 5)));
		return Reply.json(out);
	}

	static List<String> hotWords(Backend backend) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		synchronized (backend.state()) {
			for (Map.Entry<String, JsonElement> e : backend.state().user("search").entrySet()) {
				counts.put(e.getKey(), e.getValue().getAsInt());
			}
		}
		List<String> words = new ArrayList<>(counts.keySet());
		for (JsonElement e : backend.catalog().array("searchHot")) {
			if (!words.contains(e.getAsString())) {
				words.add(e.getAsString());
			}
		}
		// stable: equal counts keep the order above
		words.sort((a, b) -> counts.getOrDefault(b, 0) - counts.getOrDefault(a, 0));
		return words;
	}

	private static Map<String, Object> page(String name, List<String> words, int start, int size) {
		start = Math.min(Math.max(0, start), words.size());
		int end = Math.min(words.size(), start + Math.max(0, size));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("name", name);
		out.put("results", words.subList(start, end));
		out.put("last_pos", end < words.size() ? end : -1);
		return out;
	}

	/** {"suggestion":[...]}: hot words, titles and tags that start with q, then those holding it. */
	private static Reply suggest(Backend backend, Request request) {
		String q = normalize(request.param("q", ""));
		int size = Math.max(1, request.intParam("size", 10));
		Set<String> words = new LinkedHashSet<>(hotWords(backend));
		for (JsonObject video : videos(backend)) {
			words.add(video.get("title").getAsString());
			words.addAll(tags(video));
		}
		List<String> first = new ArrayList<>();
		List<String> then = new ArrayList<>();
		if (!q.isEmpty()) {
			for (String word : words) {
				String w = normalize(word);
				if (w.startsWith(q)) {
					first.add(word);
				} else if (w.contains(q)) {
					then.add(word);
				}
			}
		}
		first.addAll(then);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("suggestion", first.subList(0, Math.min(size, first.size())));
		return Reply.json(out);
	}

	/**
	 * SearchContent: the videos every word of q matches (in the title best, then a tag), by start
	 * and size; a first page that finds videos counts q among the hot words.
	 */
	private static Reply search(Backend backend, Request request) {
		String q = request.param("q", "").trim();
		List<JsonObject> found = matches(videos(backend), q);
		int size = Math.max(1, request.intParam("size", 20));
		int start = Math.min(Math.max(0, request.intParam("start", 0)), found.size());
		int end = Math.min(found.size(), start + size);
		if (start == 0 && !q.isEmpty()) {
			remember(backend, request, q, !found.isEmpty());
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("sr", cards(backend, found.subList(start, end)));
		out.put("total", found.size());
		out.put("last_pos", end < found.size() ? end : -1);
		out.put("corrects", new ArrayList<String>());
		return Reply.json(out);
	}

	/** The videos matching every word of q, best first (stable within a score). */
	static List<JsonObject> matches(List<JsonObject> videos, String q) {
		String[] terms = normalize(q).split("\\s+");
		List<JsonObject> found = new ArrayList<>();
		Map<JsonObject, Integer> scores = new LinkedHashMap<>();
		for (JsonObject video : videos) {
			int score = 0;
			for (String term : terms) {
				int s = score(video, term);
				if (s == 0) {
					score = 0;
					break;
				}
				score += s;
			}
			if (score > 0) {
				found.add(video);
				scores.put(video, score);
			}
		}
		found.sort((a, b) -> scores.get(b) - scores.get(a));
		return found;
	}

	private static int score(JsonObject video, String term) {
		if (term.isEmpty()) {
			return 0;
		}
		if (normalize(video.get("title").getAsString()).contains(term)) {
			return 3;
		}
		int best = 0;
		for (String tag : tags(video)) {
			String t = normalize(tag);
			if (t.equals(term)) {
				best = Math.max(best, 2);
			} else if (t.contains(term) || (t.length() > 1 && term.contains(t))) {
				best = Math.max(best, 1);
			}
		}
		return best;
	}

	/** Keeps the user's latest searches and counts the words that found videos. */
	private static void remember(Backend backend, Request request, String q, boolean found) {
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			JsonArray searches = user.has("searches") ? user.getAsJsonArray("searches") : new JsonArray();
			JsonArray kept = new JsonArray();
			kept.add(q);
			for (JsonElement e : searches) {
				if (!q.equals(e.getAsString()) && kept.size() < KEPT_SEARCHES) {
					kept.add(e);
				}
			}
			user.add("searches", kept);
			if (found) {
				JsonObject counts = backend.state().user("search");
				counts.addProperty(q, counts.has(q) ? counts.get(q).getAsInt() + 1 : 1);
			}
		}
	}

	/** CardContent: the videos the user's latest searches find first, then the rest, by start and size. */
	private static Reply childsLike(Backend backend, Request request) {
		List<JsonObject> all = videos(backend);
		Set<JsonObject> ordered = new LinkedHashSet<>();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			if (user.has("searches")) {
				for (JsonElement e : user.getAsJsonArray("searches")) {
					ordered.addAll(matches(all, e.getAsString()));
				}
			}
		}
		ordered.addAll(all);
		List<JsonObject> list = new ArrayList<>(ordered);
		int start = Math.min(Math.max(0, request.intParam("start", 0)), list.size());
		return Reply.json(Routes.page(list, start, request, video -> card(backend, video)));
	}

	/**
	 * STData: a credential for one file (filename, filesize, type, data): where to send it, under
	 * which key, with which token, until when.
	 */
	private static Reply createUpload(Backend backend, Request request) {
		String filename = request.param("filename", "");
		long size = request.intParam("filesize", -1);
		if (filename.isEmpty() || filename.contains("/") || size < 0) {
			return Reply.json(Routes.result(false, "filename and filesize are required"));
		}
		String type = request.param("type", "image");
		String key = type + "/" + UUID.randomUUID().toString().substring(0, 8) + "/" + filename;
		String token = UUID.randomUUID().toString();
		long expiration = System.currentTimeMillis() + CREDENTIAL_MILLIS;
		JsonObject pending = new JsonObject();
		pending.addProperty("key", key);
		pending.addProperty("size", size);
		pending.addProperty("type", type);
		pending.addProperty("user", request.userKey());
		pending.addProperty("expiration", expiration);
		if (request.param("data") != null) {
			pending.addProperty("data", request.param("data"));
		}
		synchronized (backend.state()) {
			backend.state().user("uploads").add(token, pending);
		}
		Map<String, Object> sts = new LinkedHashMap<>();
		sts.put("uploadUrl", backend.baseUrl() + STORE_PATH);
		sts.put("objectKey", key);
		sts.put("securityToken", token);
		sts.put("expiration", expiration);
		Map<String, Object> out = Routes.result(true, "");
		out.put("code", 0);
		out.put("data", sts);
		return Reply.json(out);
	}

	/**
	 * CallbackServerReturn: takes the file (multipart key, token, data, file) of a credential not
	 * used yet nor expired, of the size it was given for; keeps it and serves it from its url. A
	 * voice recording's data (what was recognised) is kept with the user's "voices".
	 */
	private static Reply store(Backend backend, Request request) {
		String token = request.param("token", "");
		byte[] file = request.files.get("file");
		JsonObject pending;
		synchronized (backend.state()) {
			JsonObject uploads = backend.state().user("uploads");
			pending = uploads.has(token) ? uploads.getAsJsonObject(token) : null;
			if (pending != null && !pending.has("url") && file != null
					&& pending.get("key").getAsString().equals(request.param("key"))
					&& pending.get("expiration").getAsLong() >= System.currentTimeMillis()
					&& pending.get("size").getAsLong() == file.length) {
				pending.addProperty("url", backend.baseUrl() + FILES_PATH + pending.get("key").getAsString());
				pending.addProperty("file", Base64.getEncoder().encodeToString(file));
				if ("voice".equals(pending.get("type").getAsString()) && pending.has("data")) {
					JsonObject voice = JsonParser.parseString(pending.get("data").getAsString()).getAsJsonObject();
					voice.addProperty("url", pending.get("url").getAsString());
					State.array(backend.state().user(pending.get("user").getAsString()), "voices").add(voice);
				}
			} else {
				pending = null;
			}
		}
		if (pending == null) {
			return Reply.error(403, "no valid credential for this file");
		}
		final String url = pending.get("url").getAsString();
		final byte[] body = file;
		final String contentType = contentType(pending.get("key").getAsString());
		backend.route("/" + FILES_PATH + pending.get("key").getAsString(), r -> new Reply(200, contentType, body));
		Map<String, Object> out = Routes.result(true, "");
		out.put("url", url);
		out.put("bigUrl", url);
		out.put("smallUrl", url);
		return Reply.json(out);
	}

	private static String contentType(String key) {
		if (key.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (key.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}

	private static List<Map<String, Object>> cards(Backend backend, List<JsonObject> videos) {
		List<Map<String, Object>> cards = new ArrayList<>();
		for (JsonObject video : videos) {
			cards.add(card(backend, video));
		}
		return cards;
	}

	private static Map<String, Object> card(Backend backend, JsonObject video) {
		JsonObject copy = video.deepCopy();
		copy.remove("tags");
		if (!copy.has("imgUrl")) {
			copy.addProperty("imgUrl", backend.baseUrl() + picture(video));
		}
		Map<String, Object> card = new LinkedHashMap<>();
		card.put("ct", "v");
		card.put("video", PlayRoutes.playable(backend, copy));
		return card;
	}

	/** Every distinct video of the catalog (an object with a wid and a title), in catalog order. */
	static List<JsonObject> videos(Backend backend) {
		return PlayRoutes.allVideos(backend.catalog().root(), "");
	}

	private static List<String> tags(JsonObject video) {
		List<String> tags = new ArrayList<>();
		JsonElement e = video.get("tags");
		if (e != null && e.isJsonArray()) {
			for (JsonElement t : e.getAsJsonArray()) {
				tags.add(t.getAsString());
			}
		}
		return tags;
	}

	private static String normalize(String s) {
		return s.trim().toLowerCase(Locale.ROOT);
	}
}
