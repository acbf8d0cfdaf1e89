// Part of the backend stand-in (see Backend): the paths of history, favourites and downloads.
// Each user's history and favourites are kept in State under "history" and "favourites", newest
// first (entries with wid, qdid, cid and a time); the videos and playlists they name are looked up
// anywhere in the catalog and served as the home and play paths serve them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LibraryRoutes {

	static final String HISTORY = "history";
	static final String FAVOURITES = "favourites";

	private LibraryRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/v4/user/getPlayHistory.json", request -> playHistory(backend, request));
		backend.route("/v4/user/syncPlayHistory.json", request -> syncPlayHistory(backend, request));
		backend.route("/v4/user/getCollect.json", request -> collect(backend, request));
		backend.route("/v4/user/mutiSaveVideo2Qudan.json", request -> saveFavourites(backend, request));
		backend.route("/v4/user/delMakeQudanVideo.json", request -> deleteFavourites(backend, request));
	}

	/** CardContent: the user's history, a playlist's videos gathered in one "bodan" card. */
	private static Reply playHistory(Backend backend, Request request) {
		JsonArray entries;
		synchronized (backend.state()) {
			entries = list(backend, request, HISTORY).deepCopy();
		}
		return Reply.json(page(backend, request, entries, "updateTime"));
	}

	/**
	 * Adds the records of videoArray ("wid:playlist:cid:msec:updateTime;...") and drops the wids of
	 * deleteVideoArray ("w1;w2").
	 */
	private static Reply syncPlayHistory(Backend backend, Request request) {
		String added = request.param("videoArray", "");
		String deleted = request.param("deleteVideoArray", "");
		if (added.isEmpty() && deleted.isEmpty()) {
			return Reply.json(Routes.result(false, "videoArray or deleteVideoArray is required"));
		}
		boolean bodan = "true".equals(request.param("bodanVaild"));
		int max = backend.catalog().object("library").has("historyMax")
				? backend.catalog().object("library").get("historyMax").getAsInt() : 100;
		synchronized (backend.state()) {
			JsonArray history = list(backend, request, HISTORY);
			for (String record : added.split(";")) {
				String[] f = record.split(":", -1);
				if (f[0].isEmpty()) {
					continue;
				}
				JsonObject entry = new JsonObject();
				entry.addProperty("wid", f[0]);
				entry.addProperty("qdid", field(f, 1));
				entry.addProperty("cid", field(f, 2));
				entry.addProperty("msec", number(field(f, 3), 0));
				entry.addProperty("updateTime", number(field(f, 4), System.currentTimeMillis()));
				entry.addProperty("bodan", bodan);
				remove(history, setOf(f[0]), false);
				insertByTime(history, entry, "updateTime");
			}
			remove(history, setOf(deleted.split(";")), false);
			while (history.size() > max) {
				history.remove(history.size() - 1);
			}
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** CardContent: the user's favourite videos and playlists. */
	private static Reply collect(Backend backend, Request request) {
		JsonArray entries;
		synchronized (backend.state()) {
			entries = list(backend, request, FAVOURITES).deepCopy();
		}
		return Reply.json(page(backend, request, entries, "favtime"));
	}

	/** Favours the videos of videoArray ("wid:cid:playlist;..."), the first one newest. */
	private static Reply saveFavourites(Backend backend, Request request) {
		String[] records = request.param("videoArray", "").split(";");
		boolean bodan = "true".equals(request.param("bodanVaild"));
		long now = System.currentTimeMillis();
		int saved = 0;
		synchronized (backend.state()) {
			JsonArray favourites = list(backend, request, FAVOURITES);
			for (int i = records.length - 1; i >= 0; i--) {
				String[] f = records[i].split(":", -1);
				if (f[0].isEmpty()) {
					continue;
				}
				JsonObject entry = new JsonObject();
				entry.addProperty("wid", f[0]);
				entry.addProperty("cid", field(f, 1));
				entry.addProperty("qdid", field(f, 2));
				entry.addProperty("favtime", now + records.length - 1 - i);
				entry.addProperty("bodan", bodan);
				remove(favourites, setOf(f[0]), false);
				insertByTime(favourites, entry, "favtime");
				saved++;
			}
		}
		return Reply.json(Routes.result(saved > 0, saved > 0 ? "" : "videoArray is required"));
	}

	/** Drops the favourites named in wid ("w1,p2"): a video by its wid, a playlist by its id. */
	private static Reply deleteFavourites(Backend backend, Request request) {
		Set<String> ids = setOf(request.param("wid", "").split(","));
		if (ids.isEmpty()) {
			return Reply.json(Routes.result(false, "wid is required"));
		}
		int removed;
		synchronized (backend.state()) {
			removed = remove(list(backend, request, FAVOURITES), ids, true);
		}
		return Reply.json(Routes.result(removed > 0, removed > 0 ? "" : "not in favourites"));
	}

	/**
	 * One page (start, size) of the cards made from entries; last_pos is where the next page
	 * starts, -1 after the last one.
	 */
	private static Map<String, Object> page(Backend backend, Request request, JsonArray entries, String timeKey) {
		Set<String> favourites = PlayRoutes.favourites(backend, request);
		List<JsonObject> cards = new ArrayList<>();
		Map<String, JsonObject> bodanCards = new LinkedHashMap<>();
		Set<String> cids = new LinkedHashSet<>();
		for (JsonElement e : entries) {
			JsonObject entry = e.getAsJsonObject();
			String qdid = entry.get("qdid").getAsString();
			JsonObject video = servedVideo(backend, entry.get("wid").getAsString());
			video.addProperty("updateTime", entry.get(timeKey).getAsLong());
			video.addProperty("saved", favourites.contains(entry.get("wid").getAsString()));
			if (!qdid.isEmpty()) {
				video.addProperty("qdid", qdid);
			}
			if (!entry.get("cid").getAsString().isEmpty()) {
				cids.add(entry.get("cid").getAsString());
			}
			JsonObject playlist = entry.get("bodan").getAsBoolean() && !qdid.isEmpty() ? servedPlaylist(backend, qdid) : null;
			JsonObject card = playlist == null ? null : bodanCards.get(qdid);
			if (card == null) {
				card = new JsonObject();
				if (playlist == null) {
					card.addProperty("ct", "v");
				} else {
					card.addProperty("ct", "bodan");
					playlist.addProperty("favtime", entry.get(timeKey).getAsLong());
					card.add("qudan", playlist);
					card.add("video", video);
					card.add("videos", new JsonArray());
					bodanCards.put(qdid, card);
				}
				cards.add(card);
			}
			if (playlist == null) {
				card.add("video", video);
			} else {
				card.getAsJsonArray("videos").add(video);
			}
		}
		Map<String, Object> out = Routes.page(cards, Math.max(0, request.intParam("start", 0)), request, card -> card);
		out.put("topics", PlayRoutes.topics(backend, cids));
		return out;
	}

	/** The user's list of name, made empty on first use. Callers lock the State. */
	private static JsonArray list(Backend backend, Request request, String name) {
		return State.array(backend.state().user(request.userKey()), name);
	}

	/** Keeps the list newest first. */
	private static void insertByTime(JsonArray list, JsonObject entry, String timeKey) {
		long time = entry.get(timeKey).getAsLong();
		int at = 0;
		while (at < list.size() && list.get(at).getAsJsonObject().get(timeKey).getAsLong() > time) {
			at++;
		}
		JsonArray tail = new JsonArray();
		while (list.size() > at) {
			tail.add(list.remove(at));
		}
		list.add(entry);
		list.addAll(tail);
	}

	/** Removes the entries whose wid is in ids, or, with byPlaylist, whose playlist is; gives the count. */
	private static int remove(JsonArray list, Set<String> ids, boolean byPlaylist) {
		int removed = 0;
		for (int i = list.size() - 1; i >= 0; i--) {
			JsonObject entry = list.get(i).getAsJsonObject();
			if (ids.contains(entry.get("wid").getAsString())
					|| (byPlaylist && ids.contains(entry.get("qdid").getAsString()))) {
				list.remove(i);
				removed++;
			}
		}
		return removed;
	}

	/** A copy of the catalog's video of wid, or a video that has only the wid. */
	static JsonObject findVideo(JsonObject catalog, String wid) {
		JsonObject found = PlayRoutes.findVideo(catalog, wid);
		if (found == null) {
			found = new JsonObject();
			found.addProperty("wid", wid);
		}
		return found.deepCopy();
	}

	/** A copy of the catalog's playlist of id, or null. */
	static JsonObject findPlaylist(JsonObject catalog, String id) {
		JsonObject found = PlayRoutes.findPlaylist(catalog, id);
		return found == null ? null : found.deepCopy();
	}

	/** The video of wid as the other lists serve it: with its picture when it has one, and playable. */
	private static JsonObject servedVideo(Backend backend, String wid) {
		JsonObject video = HomeRoutes.video(backend, wid);
		return video != null ? video : PlayRoutes.playable(backend, findVideo(backend.catalog().root(), wid));
	}

	private static JsonObject servedPlaylist(Backend backend, String id) {
		JsonObject playlist = HomeRoutes.playlist(backend, id);
		return playlist != null ? playlist : findPlaylist(backend.catalog().root(), id);
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	private static long number(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Set<String> setOf(String... ids) {
		Set<String> set = new LinkedHashSet<>();
		for (String id : ids) {
			if (!id.trim().isEmpty()) {
				set.add(id.trim());
			}
		}
		return set;
	}
}
