// Part of the backend stand-in (see Backend): the paths of the main screen: categories, card feeds, notices, the splash ad.
// Its data is catalog/home.json: the videos and playlists, each category's sub-topics and cards (which name
// their videos and playlists by id), the banners, and the ads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class HomeRoutes {

	/** The local recommendation tab's cid: its feed gathers every category's cards. */
	static final String RECOMMEND_CID = "2";
	/** How many launches of the user have asked for the boot ad. */
	private static final String LAUNCHES = "launches";

	private HomeRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/v4/recomm_ch/generalProfileTopics.json", request -> categories(backend));
		backend.route("/v4/recomm_ch/homeChildVideo.json", request -> feed(backend, request));
		backend.route("/v4/children/transferData.json", request -> transferData(backend, request));
		backend.route("/adv4/material/getAdInfos.json", request -> adInfos(backend));
		backend.route("/adv4/open/waquBootAd.json", request -> bootAd(backend, request));
		backend.route("/adv4/ins/getChildAd.json", request -> notice(backend, request));
		for (JsonElement e : backend.catalog().array("homePlaylists")) {
			routeImage(backend, "img/p/" + id(e, "id") + ".png");
		}
		for (JsonElement e : backend.catalog().array("homeBanners")) {
			routeImage(backend, "img/op/" + id(e, "opId") + ".png");
		}
		for (JsonElement e : backend.catalog().array("topics")) {
			routeImage(backend, "topics/icon/" + id(e, "cid") + ".jpg");
		}
		for (Map.Entry<String, JsonElement> e : backend.catalog().object("homeFeeds").entrySet()) {
			for (JsonElement topic : e.getValue().getAsJsonObject().getAsJsonArray("topics")) {
				routeImage(backend, "topics/icon/" + id(topic, "cid") + ".jpg");
			}
		}
		JsonObject ads = backend.catalog().object("homeAds");
		if (ads.has("boot")) {
			routeImage(backend, ads.getAsJsonObject("boot").get("imagePath").getAsString());
		}
		for (JsonElement e : ads.has("notices") ? ads.getAsJsonArray("notices") : new JsonArray()) {
			routeImage(backend, e.getAsJsonObject().get("imagePath").getAsString());
		}
	}

	/** CategoryContent: the root topics, in catalog order. */
	private static Reply categories(Backend backend) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.catalog().array("topics")) {
			JsonObject topic = e.getAsJsonObject();
			if (topic.has("root") && topic.get("root").getAsBoolean()) {
				JsonObject category = new JsonObject();
				category.addProperty("cid", topic.get("cid").getAsString());
				category.addProperty("name", topic.get("name").getAsString());
				category.addProperty("fav", 1);
				category.addProperty("isEditable", true);
				category.addProperty("init_line", 0);
				list.add(category);
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("res", true);
		out.put("userCateList", list);
		return Reply.json(out);
	}

	/**
	 * CardContent: one page (start, size) of the cards of refer: the recommendation tab gathers the
	 * categories' cards in turn, a category gives its own (and its sub-topics for the topic card), a
	 * sub-topic the category's cards of that topic. Banner cards come only with withOp=1.
	 */
	private static Reply feed(Backend backend, Request request) {
		String refer = request.param("refer", RECOMMEND_CID);
		boolean withOp = "1".equals(request.param("withOp"));
		JsonObject feeds = backend.catalog().object("homeFeeds");
		List<JsonObject> cards = new ArrayList<>();
		JsonArray topics = new JsonArray();
		if (RECOMMEND_CID.equals(refer)) {
			if (withOp && backend.catalog().array("homeRecommendOps").size() > 0) {
				JsonObject op = new JsonObject();
				op.addProperty("ct", "op");
				op.add("opIds", backend.catalog().array("homeRecommendOps"));
				cards.add(op);
			}
			List<List<JsonObject>> lists = new ArrayList<>();
			for (Map.Entry<String, JsonElement> e : feeds.entrySet()) {
				List<JsonObject> own = new ArrayList<>();
				for (JsonElement c : e.getValue().getAsJsonObject().getAsJsonArray("cards")) {
					if (!"op".equals(ct(c))) {
						own.add(c.getAsJsonObject());
					}
				}
				lists.add(own);
			}
			for (int i = 0; ; i++) {
				boolean any = false;
				for (List<JsonObject> own : lists) {
					if (i < own.size()) {
						cards.add(own.get(i));
						any = true;
					}
				}
				if (!any) {
					break;
				}
			}
		} else if (feeds.has(refer)) {
			JsonObject feed = feeds.getAsJsonObject(refer);
			for (JsonElement c : feed.getAsJsonArray("cards")) {
				if (withOp || !"op".equals(ct(c))) {
					cards.add(c.getAsJsonObject());
				}
			}
			topics = feed.getAsJsonArray("topics");
		} else {
			for (Map.Entry<String, JsonElement> e : feeds.entrySet()) {
				for (JsonElement c : e.getValue().getAsJsonObject().getAsJsonArray("cards")) {
					if (!"op".equals(ct(c)) && ofTopic(backend, c.getAsJsonObject(), refer)) {
						cards.add(c.getAsJsonObject());
					}
				}
			}
		}
		Map<String, Object> out = Routes.page(cards, Math.max(0, request.intParam("start", 0)), request,
				c -> card(backend, c));
		out.put("topics", topics);
		return Reply.json(out);
	}

	/** Whether the card (or, for a mix card, one of its slots) holds a video or playlist of the topic. */
	private static boolean ofTopic(Backend backend, JsonObject card, String cid) {
		if (card.has("cards")) {
			for (JsonElement c : card.getAsJsonArray("cards")) {
				if (ofTopic(backend, c.getAsJsonObject(), cid)) {
					return true;
				}
			}
			return false;
		}
		JsonObject item = card.has("videoId") ? byId(backend, "homeVideos", "wid", id(card, "videoId"))
				: card.has("playlistId") ? byId(backend, "homePlaylists", "id", id(card, "playlistId")) : null;
		return item != null && cid.equals(id(item, "cid"));
	}

	/** The card as the app reads it: its ids replaced by the video, playlist or banners they name. */
	private static JsonObject card(Backend backend, JsonObject ref) {
		JsonObject card = new JsonObject();
		card.addProperty("ct", ct(ref));
		if (ref.has("videoId")) {
			card.add("video", video(backend, id(ref, "videoId")));
		}
		if (ref.has("playlistId")) {
			card.add("qudan", playlist(backend, id(ref, "playlistId")));
		}
		if (ref.has("cards")) {
			JsonArray cards = new JsonArray();
			for (JsonElement c : ref.getAsJsonArray("cards")) {
				cards.add(card(backend, c.getAsJsonObject()));
			}
			card.add("cards", cards);
		}
		if (ref.has("opIds")) {
			JsonArray banners = new JsonArray();
			for (JsonElement opId : ref.getAsJsonArray("opIds")) {
				JsonObject banner = byId(backend, "homeBanners", "opId", opId.getAsString());
				if (banner != null) {
					banners.add(banner(backend, banner));
				}
			}
			card.add("opContents", banners);
		}
		return card;
	}

	/** A copy of the catalog's video with its picture on this server, or null. */
	static JsonObject video(Backend backend, String wid) {
		JsonObject video = byId(backend, "homeVideos", "wid", wid);
		if (video == null) {
			return null;
		}
		video = video.deepCopy();
		video.addProperty("imgUrl", backend.baseUrl() + PlayRoutes.imagePath(wid));
		JsonArray topicids = new JsonArray();
		topicids.add(id(video, "cid"));
		video.add("topicids", topicids);
		return PlayRoutes.playable(backend, video);
	}

	/** A copy of the catalog's playlist with its videos, or null. */
	static JsonObject playlist(Backend backend, String id) {
		JsonObject playlist = byId(backend, "homePlaylists", "id", id);
		if (playlist == null) {
			return null;
		}
		playlist = playlist.deepCopy();
		JsonArray videos = new JsonArray();
		for (JsonElement wid : playlist.getAsJsonArray("videoIds")) {
			JsonObject video = video(backend, wid.getAsString());
			if (video != null) {
				video.addProperty("qdid", id);
				videos.add(video);
			}
		}
		playlist.remove("videoIds");
		playlist.add("videos", videos);
		playlist.addProperty("total", videos.size());
		playlist.addProperty("isBodan", true);
		playlist.addProperty("image", backend.baseUrl() + "img/p/" + id + ".png");
		return playlist;
	}

	/** CardBanner: a video banner carries its video, an ad banner its page on this server. */
	private static JsonObject banner(Backend backend, JsonObject ref) {
		JsonObject banner = new JsonObject();
		banner.addProperty("opId", id(ref, "opId"));
		banner.addProperty("type", id(ref, "type"));
		banner.addProperty("showTitle", id(ref, "showTitle"));
		banner.addProperty("picUrl", backend.baseUrl() + "img/op/" + id(ref, "opId") + ".png");
		if (ref.has("videoId")) {
			JsonObject video = video(backend, id(ref, "videoId"));
			banner.addProperty("wid", id(ref, "videoId"));
			banner.add("video", video);
		}
		if (ref.has("adPath")) {
			banner.addProperty("adUrl", backend.baseUrl() + id(ref, "adPath"));
		}
		return banner;
	}

	/**
	 * CardContent moving the user's kept data to the device: the topics (for the names of the cids the
	 * videos carry), the history as video cards and the favoured playlists as playlist cards.
	 */
	private static Reply transferData(Backend backend, Request request) {
		JsonArray topics = new JsonArray();
		for (JsonElement e : backend.catalog().array("topics")) {
			topics.add(e);
		}
		for (Map.Entry<String, JsonElement> e : backend.catalog().object("homeFeeds").entrySet()) {
			for (JsonElement topic : e.getValue().getAsJsonObject().getAsJsonArray("topics")) {
				topics.add(topic);
			}
		}
		JsonArray cards = new JsonArray();
		JsonObject catalog = backend.catalog().root();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			for (JsonElement e : user.has(LibraryRoutes.HISTORY) ? user.getAsJsonArray(LibraryRoutes.HISTORY) : new JsonArray()) {
				JsonObject card = new JsonObject();
				card.addProperty("ct", "v");
				JsonObject video = LibraryRoutes.findVideo(catalog, id(e, "wid"));
				video.addProperty("updateTime", e.getAsJsonObject().get("updateTime").getAsLong());
				if (!id(e, "qdid").isEmpty()) {
					video.addProperty("qdid", id(e, "qdid"));
				}
				card.add("video", video);
				cards.add(card);
			}
			Set<String> playlists = new LinkedHashSet<>();
			for (JsonElement e : user.has(LibraryRoutes.FAVOURITES) ? user.getAsJsonArray(LibraryRoutes.FAVOURITES) : new JsonArray()) {
				boolean bodan = e.getAsJsonObject().has("bodan") && e.getAsJsonObject().get("bodan").getAsBoolean();
				JsonObject playlist = !bodan || !playlists.add(id(e, "qdid")) ? null : LibraryRoutes.findPlaylist(catalog, id(e, "qdid"));
				if (playlist != null) {
					JsonObject card = new JsonObject();
					card.addProperty("ct", "bodan");
					card.add("qudan", playlist);
					cards.add(card);
				}
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("topics", topics);
		out.put("cards", cards);
		return Reply.json(out);
	}

	/** BaseAdConfigContent: where the splash ad comes from. */
	private static Reply adInfos(Backend backend) {
		JsonObject ads = backend.catalog().object("homeAds");
		JsonObject config = new JsonObject();
		if (ads.has("splash")) {
			config.add("splash", ads.get("splash"));
		}
		JsonObject out = new JsonObject();
		out.add("adConfig", config);
		out.addProperty("adGet", ads.has("splash"));
		return Reply.json(out);
	}

	/**
	 * AdvertContent of the launch screen: the catalog's boot ad, from the user's second launch on (each
	 * launch asks once; a new device starts without ads).
	 */
	private static Reply bootAd(Backend backend, Request request) {
		JsonObject ads = backend.catalog().object("homeAds");
		int launches;
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			launches = (user.has(LAUNCHES) ? user.get(LAUNCHES).getAsInt() : 0) + 1;
			user.addProperty(LAUNCHES, launches);
		}
		if (!ads.has("boot") || launches < 2) {
			return Reply.json(Routes.result(false, "no ad"));
		}
		JsonObject boot = ads.getAsJsonObject("boot");
		Map<String, Object> out = Routes.result(true, "");
		out.put("adid", id(boot, "adid"));
		out.put("skipType", boot.get("skipType").getAsInt());
		out.put("duration", boot.get("duration").getAsInt());
		out.put("adType", "waqu");
		out.put("waquAdvert", advert(backend, boot));
		return Reply.json(out);
	}

	/**
	 * AdvertContent of the home notice: from the user's second launch on, the first notice this user
	 * has not been shown yet, or none.
	 */
	private static Reply notice(Backend backend, Request request) {
		JsonObject notice = null;
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			JsonArray shown = State.array(user, "noticesShown");
			JsonObject ads = backend.catalog().object("homeAds");
			boolean returning = user.has(LAUNCHES) && user.get(LAUNCHES).getAsInt() >= 2;
			for (JsonElement e : returning && ads.has("notices") ? ads.getAsJsonArray("notices") : new JsonArray()) {
				if (!shown.contains(e.getAsJsonObject().get("adid"))) {
					notice = e.getAsJsonObject();
					shown.add(notice.get("adid"));
					break;
				}
			}
		}
		if (notice == null) {
			return Reply.json(Routes.result(false, "no notice"));
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("adid", id(notice, "adid"));
		out.put("waquAdvert", advert(backend, notice));
		if (notice.has("forceApp")) {
			out.put("forceApp", WebRoutes.appAdvert(backend, id(notice, "forceApp")));
		}
		return Reply.json(out);
	}

	/** WaquAdvertisement: its picture and page are on this server. */
	private static JsonObject advert(Backend backend, JsonObject ad) {
		JsonObject advert = new JsonObject();
		advert.addProperty("adid", id(ad, "adid"));
		advert.addProperty("title", id(ad, "title"));
		advert.addProperty("imageUrl", backend.baseUrl() + id(ad, "imagePath"));
		advert.addProperty("url", backend.baseUrl() + id(ad, "urlPath"));
		advert.addProperty("action", ad.get("action").getAsInt());
		advert.addProperty("source", "waqu");
		return advert;
	}

	/** Serves a picture for path: a plain colour, from the path, with a lighter disc. */
	static void routeImage(Backend backend, String path) {
		backend.route("/" + path, request -> new Reply(200, "image/png", picture(path)));
	}

	private static byte[] picture(String key) {
		int w = 320;
		int h = 180;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		float hue = (key.hashCode() & 0xffff) / (float) 0xffff;
		g.setColor(Color.getHSBColor(hue, 0.5f, 0.95f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
		g.fillOval(w / 2 - 45, h / 2 - 45, 90, 90);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject byId(Backend backend, String list, String key, String value) {
		for (JsonElement e : backend.catalog().array(list)) {
			if (value.equals(id(e, key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String ct(JsonElement card) {
		return id(card, "ct");
	}

	private static String id(JsonElement e, String key) {
		return Routes.string(e.getAsJsonObject(), key);
	}
}
