// Part of the backend stand-in (see Backend): the paths of the play screen: the related
// and playlist cards, a video's info, the question and toy shown during play, the playlist watch
// record, and the media themselves (an MP4 per video and resolution, the question's audio, each video's picture).
// Videos and playlists are looked up anywhere in the catalog (a video is an object with a wid and
// a title; a playlist one with an id under a playlist key); the catalog's play.json adds the play
// screen's own videos, the questions, and the media sizes. The video last watched in each
// playlist is kept per user in State under "playlistWatch".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayRoutes {

	static final String MEDIA_PATH = "media/video.mp4";
	static final String AUDIO_PATH = "media/audio.mp3";

	private PlayRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/" + MEDIA_PATH, request -> media(backend, request));
		backend.route("/" + AUDIO_PATH, request -> audio(backend, request));
		backend.route("/v4/recomm_ch/vrvCards.json", request -> cards(backend, request));
		backend.route("/v4/video/getVideoInfo.json", request -> videoInfo(backend, request));
		backend.route("/v4/video/mutiGetVideoBodans.json", request -> videoPlaylists(backend, request));
		backend.route("/edu/play/getPlayInfo.json", request -> playInfo(backend, request));
		backend.route("/v4/qudan/recordWatchWid.json", request -> recordWatch(backend, request));
		for (JsonObject video : allVideos(backend.catalog().root(), "")) {
			HomeRoutes.routeImage(backend, imagePath(video.get("wid").getAsString()));
		}
	}

	/** The path of the picture of the video wid. */
	static String imagePath(String wid) {
		return "img/v/" + wid + ".png";
	}

	/**
	 * Gives video (a catalog video or a copy of one) the addresses the app plays and downloads it
	 * from, when it has none: "urls" the high resolution, "downloadUrls" the normal one. Other
	 * areas' routes pass the videos they serve through this so that the play screen can play them.
	 */
	public static JsonObject playable(Backend backend, JsonObject video) {
		if (video == null || !video.has("wid")) {
			return video;
		}
		String wid = video.get("wid").getAsString();
		if (!video.has("urls")) {
			video.add("urls", urlList(mediaUrl(backend, wid, "super")));
		}
		if (!video.has("downloadUrls")) {
			video.add("downloadUrls", urlList(mediaUrl(backend, wid, "normal")));
		}
		return video;
	}

	/** The address of the media file of wid at resolution ft ("super" or "normal"). */
	public static String mediaUrl(Backend backend, String wid, String ft) {
		return backend.baseUrl() + MEDIA_PATH + "?wid=" + URLEncoder.encode(wid, StandardCharsets.UTF_8) + "&ft=" + ft;
	}

	/** The address of the catalog's audio of audioId. */
	static String audioUrl(Backend backend, String audioId) {
		return backend.baseUrl() + AUDIO_PATH + "?id=" + URLEncoder.encode(audioId, StandardCharsets.UTF_8);
	}

	/** Gives the sounds of a question (titleAudio, rightAudio, wrongAudio) their addresses. */
	static void addAudioUrls(Backend backend, JsonObject question) {
		for (String key : new String[]{"titleAudio", "rightAudio", "wrongAudio"}) {
			if (question.has(key)) {
				JsonObject audio = question.getAsJsonObject(key);
				audio.addProperty("downloadUrl", audioUrl(backend, audio.get("audioId").getAsString()));
			}
		}
	}

	private static JsonArray urlList(String url) {
		JsonObject playUrl = new JsonObject();
		playUrl.addProperty("url", url);
		JsonArray list = new JsonArray();
		list.add(playUrl);
		return list;
	}

	/**
	 * An MP4 of the catalog video's duration (seconds): its header carries the length, and an
	 * mdat box of a size that grows with the length and the resolution follows.
	 */
	private static Reply media(Backend backend, Request request) throws IOException {
		JsonObject video = findVideo(backend.catalog().root(), request.param("wid", ""));
		if (video == null) {
			return Reply.error(404, "no such video: " + request.param("wid"));
		}
		JsonObject config = backend.catalog().object("playMedia");
		long seconds = video.has("duration") ? video.get("duration").getAsLong()
				: config.get("defaultDuration").getAsLong();
		boolean high = "super".equals(request.param("ft"));
		long rate = config.get(high ? "superBytesPerSecond" : "normalBytesPerSecond").getAsLong();
		return new Reply(200, "video/mp4", mp4(seconds * 1000, (int) (seconds * rate)));
	}

	/** A silent MP3 (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono) as long as the catalog's audio of id. */
	private static Reply audio(Backend backend, Request request) {
		List<JsonObject> audios = new ArrayList<>();
		collect(backend.catalog().root(), "audioId", null, audios);
		for (JsonObject audio : audios) {
			if (audio.get("audioId").getAsString().equals(request.param("id", ""))) {
				return new Reply(200, "audio/mpeg", silence(audio.get("time").getAsLong()));
			}
		}
		return Reply.error(404, "no such audio: " + request.param("id"));
	}

	/** Empty MPEG-1 layer III frames (128 kbps, 44.1 kHz) lasting seconds. */
	static byte[] silence(double seconds) {
		int frames = (int) Math.max(1, seconds * 44100 / 1152);
		byte[] mp3 = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			mp3[i * 417] = (byte) 0xFF;
			mp3[i * 417 + 1] = (byte) 0xFB;
			mp3[i * 417 + 2] = (byte) 0x90;
			mp3[i * 417 + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	private static byte[] mp4(long durationMs, int payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0x200);
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt((int) durationMs);
		out.write(new byte[108 - 28]);
		out.writeInt(8 + payload);
		out.writeBytes("mdat");
		out.write(new byte[payload]);
		return bytes.toByteArray();
	}

	/**
	 * CardContent: a page of the videos that go with the one playing: the playlist qdid names, or
	 * else the videos of the same topic as wid (of cid when wid is unknown), or else every video.
	 * start and size page forward; prePage=true gives the page that ends at start. Without a start,
	 * the page that holds wid.
	 */
	private static Reply cards(Backend backend, Request request) {
		JsonObject catalog = backend.catalog().root();
		JsonObject playlist = findPlaylist(catalog, request.param("qdid", ""));
		List<JsonObject> videos;
		if (playlist != null) {
			videos = playlistVideos(catalog, playlist);
		} else {
			JsonObject current = findVideo(catalog, request.param("wid", ""));
			String cid = current != null && current.has("cid") ? current.get("cid").getAsString() : request.param("cid", "");
			videos = allVideos(catalog, cid);
			if (videos.isEmpty()) {
				videos = allVideos(catalog, "");
			}
		}
		int size = Math.max(1, request.intParam("size", 20));
		int start = Math.min(Math.max(0, request.intParam("start", 0)), videos.size());
		if (request.param("start") == null) {
			int at = indexOf(videos, request.param("wid", ""));
			start = at < 0 ? 0 : at / size * size;
		}
		int from = "true".equals(request.param("prePage")) ? Math.max(0, start - size) : start;
		int to = "true".equals(request.param("prePage")) ? start : Math.min(videos.size(), start + size);
		Set<String> saved = favourites(backend, request);
		List<JsonObject> cards = new ArrayList<>();
		Set<String> cids = new LinkedHashSet<>();
		for (JsonObject video : videos.subList(from, to)) {
			JsonObject card = new JsonObject();
			card.addProperty("ct", "v");
			card.add("video", served(backend, video, saved));
			cards.add(card);
			if (video.has("cid")) {
				cids.add(video.get("cid").getAsString());
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("cards", cards);
		out.put("start_pos", from);
		out.put("last_pos", to < videos.size() ? to : -1);
		out.put("topics", topics(backend, cids));
		if (playlist != null) {
			out.put("qudan", servedPlaylist(backend, request, playlist));
		}
		return Reply.json(out);
	}

	/**
	 * KeptVideoContent and BodanContent: the video named by "video", its playlist (qdid, else the
	 * one it belongs to) and topics; saved tells whether the user has it among favourites.
	 */
	private static Reply videoInfo(Backend backend, Request request) {
		JsonObject catalog = backend.catalog().root();
		String wid = request.param("video", "");
		JsonObject video = findVideo(catalog, wid);
		if (video == null) {
			return Reply.json(Routes.result(false, "no such video: " + wid));
		}
		JsonObject playlist = findPlaylist(catalog, request.param("qdid", ""));
		if (playlist == null) {
			playlist = playlistOf(catalog, wid);
		}
		JsonObject served = served(backend, video, favourites(backend, request));
		Map<String, Object> out = Routes.result(true, "");
		List<JsonObject> videos = new ArrayList<>();
		videos.add(served);
		out.put("videos", videos);
		Set<String> cids = new LinkedHashSet<>();
		if (video.has("cid")) {
			cids.add(video.get("cid").getAsString());
		}
		out.put("topics", topics(backend, cids));
		if (playlist != null) {
			served.addProperty("qdid", playlist.get("id").getAsString());
			JsonObject bodan = servedPlaylist(backend, request, playlist);
			out.put("bodan", bodan);
			List<JsonObject> bodans = new ArrayList<>();
			bodans.add(bodan);
			out.put("bodans", bodans);
			out.put("rels", List.of(rel(wid, playlist)));
		}
		return Reply.json(out);
	}

	/** BodanContent: the playlists of the videos in wids ("w1,w2") and which video is in which. */
	private static Reply videoPlaylists(Backend backend, Request request) {
		JsonObject catalog = backend.catalog().root();
		Map<String, JsonObject> bodans = new LinkedHashMap<>();
		List<Map<String, String>> rels = new ArrayList<>();
		for (String wid : request.param("wids", "").split(",")) {
			JsonObject playlist = wid.isEmpty() ? null : playlistOf(catalog, wid);
			if (playlist != null) {
				bodans.computeIfAbsent(playlist.get("id").getAsString(), id -> servedPlaylist(backend, request, playlist));
				rels.add(rel(wid, playlist));
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("bodans", new ArrayList<>(bodans.values()));
		out.put("rels", rels);
		return Reply.json(out);
	}

	/**
	 * PlayInfoContent: the video, its playlist and topics, the question play.json sets for it, and
	 * the shop's toy that goes with the video, shown after play.json's toy time (seconds).
	 */
	private static Reply playInfo(Backend backend, Request request) {
		JsonObject catalog = backend.catalog().root();
		String wid = request.param("wid", "");
		JsonObject video = findVideo(catalog, wid);
		if (video == null) {
			return Reply.json(Routes.result(false, "no such video: " + wid));
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("videoInfo", served(backend, video, favourites(backend, request)));
		JsonObject playlist = playlistOf(catalog, wid);
		if (playlist != null) {
			out.put("playList", servedPlaylist(backend, request, playlist));
		}
		Set<String> cids = new LinkedHashSet<>();
		if (video.has("cid")) {
			cids.add(video.get("cid").getAsString());
		}
		out.put("topics", topics(backend, cids));
		out.put("isUpvoted", false);
		JsonObject config = backend.catalog().object("playMedia");
		JsonObject product = ShopRoutes.productOfVideo(backend, wid);
		if (product != null) {
			product.add("time", config.get("toyTime"));
			out.put("product", product);
		}
		for (JsonElement e : backend.catalog().array("playQuestions")) {
			JsonObject entry = e.getAsJsonObject();
			if (wid.equals(entry.get("wid").getAsString())) {
				JsonObject question = entry.getAsJsonObject("question").deepCopy();
				addAudioUrls(backend, question);
				out.put("question", question);
				out.put("questionDisplayTime", entry.get("questionDisplayTime"));
			}
		}
		return Reply.json(out);
	}

	/** Keeps the video last watched in playlist qdid; the playlist is served with it as lastVideoWid. */
	private static Reply recordWatch(Backend backend, Request request) {
		String qdid = request.param("qdid", "");
		String wid = request.param("wid", "");
		if (findPlaylist(backend.catalog().root(), qdid) == null || findVideo(backend.catalog().root(), wid) == null) {
			return Reply.json(Routes.result(false, "unknown playlist or video"));
		}
		synchronized (backend.state()) {
			userObject(backend, request, "playlistWatch").addProperty(qdid, wid);
		}
		return Reply.json(Routes.result(true, ""));
	}

	private static JsonObject userObject(Backend backend, Request request, String name) {
		JsonObject user = backend.state().user(request.userKey());
		if (!user.has(name)) {
			user.add(name, new JsonObject());
		}
		return user.getAsJsonObject(name);
	}

	/** The wids among the user's favourites. */
	static Set<String> favourites(Backend backend, Request request) {
		Set<String> wids = new LinkedHashSet<>();
		synchronized (backend.state()) {
			JsonElement list = backend.state().user(request.userKey()).get(LibraryRoutes.FAVOURITES);
			if (list != null && list.isJsonArray()) {
				for (JsonElement e : list.getAsJsonArray()) {
					wids.add(e.getAsJsonObject().get("wid").getAsString());
				}
			}
		}
		return wids;
	}

	/**
	 * A copy of video as the app gets it: playable, with its picture, its topic as topicids, saved
	 * for the user.
	 */
	private static JsonObject served(Backend backend, JsonObject video, Set<String> saved) {
		JsonObject copy = playable(backend, video.deepCopy());
		if (!copy.has("imgUrl")) {
			copy.addProperty("imgUrl", backend.baseUrl() + imagePath(copy.get("wid").getAsString()));
		}
		if (copy.has("cid") && !copy.has("topicids")) {
			JsonArray topicids = new JsonArray();
			topicids.add(copy.get("cid"));
			copy.add("topicids", topicids);
		}
		copy.addProperty("saved", saved.contains(copy.get("wid").getAsString()));
		return copy;
	}

	private static JsonObject servedPlaylist(Backend backend, Request request, JsonObject playlist) {
		JsonObject copy = playlist.deepCopy();
		JsonArray videos = new JsonArray();
		Set<String> saved = favourites(backend, request);
		for (JsonObject video : playlistVideos(backend.catalog().root(), playlist)) {
			videos.add(served(backend, video, saved));
		}
		copy.add("videos", videos);
		copy.addProperty("total", videos.size());
		synchronized (backend.state()) {
			JsonElement last = userObject(backend, request, "playlistWatch").get(copy.get("id").getAsString());
			if (last != null) {
				copy.addProperty("lastVideoWid", last.getAsString());
			}
		}
		return copy;
	}

	private static Map<String, String> rel(String wid, JsonObject playlist) {
		Map<String, String> rel = new LinkedHashMap<>();
		rel.put("wid", wid);
		rel.put("bodanId", playlist.get("id").getAsString());
		return rel;
	}

	/** The catalog's topics of cids. */
	static JsonArray topics(Backend backend, Set<String> cids) {
		JsonArray topics = new JsonArray();
		for (JsonElement t : backend.catalog().array("topics")) {
			JsonElement cid = t.getAsJsonObject().get("cid");
			if (cid != null && cids.contains(cid.getAsString())) {
				topics.add(t);
			}
		}
		return topics;
	}

	private static int indexOf(List<JsonObject> videos, String wid) {
		for (int i = 0; i < videos.size(); i++) {
			if (wid.equals(videos.get(i).get("wid").getAsString())) {
				return i;
			}
		}
		return -1;
	}

	/** The playlist's videos in its order, each the catalog's video of that wid, tagged with the playlist. */
	private static List<JsonObject> playlistVideos(JsonObject catalog, JsonObject playlist) {
		List<JsonObject> videos = new ArrayList<>();
		for (String wid : playlistWids(playlist)) {
			JsonObject video = findVideo(catalog, wid);
			if (video != null) {
				video = video.deepCopy();
				video.addProperty("qdid", playlist.get("id").getAsString());
				videos.add(video);
			}
		}
		return videos;
	}

	/** The wids a playlist lists: under "videos" (videos) or "videoIds" (wids). */
	private static List<String> playlistWids(JsonObject playlist) {
		List<String> wids = new ArrayList<>();
		for (String key : new String[]{"videos", "videoIds"}) {
			JsonElement list = playlist.get(key);
			if (list != null && list.isJsonArray()) {
				for (JsonElement e : list.getAsJsonArray()) {
					JsonElement wid = e.isJsonObject() ? e.getAsJsonObject().get("wid") : e;
					if (wid != null && wid.isJsonPrimitive()) {
						wids.add(wid.getAsString());
					}
				}
			}
		}
		return wids;
	}

	/** The playlist that lists wid, or null. */
	private static JsonObject playlistOf(JsonObject catalog, String wid) {
		JsonObject video = findVideo(catalog, wid);
		if (video != null && video.has("qdid")) {
			JsonObject playlist = findPlaylist(catalog, video.get("qdid").getAsString());
			if (playlist != null) {
				return playlist;
			}
		}
		List<JsonObject> playlists = new ArrayList<>();
		collect(catalog, "id", null, playlists);
		for (JsonObject playlist : playlists) {
			if (playlistWids(playlist).contains(wid)) {
				return playlist;
			}
		}
		return null;
	}

	/** Every distinct catalog video, in catalog order; with a cid, only those of that topic. */
	static List<JsonObject> allVideos(JsonObject catalog, String cid) {
		List<JsonObject> found = new ArrayList<>();
		collect(catalog, "wid", null, found);
		Set<String> seen = new LinkedHashSet<>();
		List<JsonObject> videos = new ArrayList<>();
		for (JsonObject video : found) {
			if (!seen.add(video.get("wid").getAsString())) {
				continue;
			}
			if (cid.isEmpty() || (video.has("cid") && cid.equals(video.get("cid").getAsString()))) {
				videos.add(video);
			}
		}
		return videos;
	}

	/** The catalog's video of wid (an object with that wid and a title), or null. */
	static JsonObject findVideo(JsonObject catalog, String wid) {
		return wid.isEmpty() ? null : find(catalog, "wid", wid);
	}

	/** The catalog's playlist of id (an object with that id under a playlist key), or null. */
	static JsonObject findPlaylist(JsonObject catalog, String id) {
		return id.isEmpty() ? null : find(catalog, "id", id);
	}

	private static JsonObject find(JsonElement element, String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		collect(element, key, null, found);
		for (JsonObject object : found) {
			if (value.equals(object.get(key).getAsString())) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Gathers the objects that carry key: for "wid", those that also have a title (videos); for
	 * "id", those under a key naming a playlist; for any other key, all.
	 */
	static void collect(JsonElement element, String key, String name, List<JsonObject> found) {
		if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray()) {
				collect(e, key, name, found);
			}
		} else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			JsonElement v = object.get(key);
			String lower = name == null ? "" : name.toLowerCase();
			if (v != null && v.isJsonPrimitive() && ("wid".equals(key) ? object.has("title") : !"id".equals(key)
					|| lower.contains("qudan") || lower.contains("playlist") || lower.contains("bodan"))) {
				found.add(object);
			}
			for (Map.Entry<String, JsonElement> e : object.entrySet()) {
				collect(e.getValue(), key, e.getKey(), found);
			}
		}
	}
}
