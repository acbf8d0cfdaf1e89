// Part of the backend stand-in (see Backend): the paths of chat, knowledge atlas and travel photos.
// Chat: the IM user signature of the device (made with the key the IM service, ImServer, is set up
// with here), the forbidden babies (catalog "imForbidden") and each user's blacklist, and friends
// recommended from the catalog's babies ("imBabies"): each new friend greets the user through the
// IM service with a system message. Atlas and photos: the album types of "knowledgeAtlas" with each
// user's likes, and the album of each type (the catalog's "travelPhotos" of that type and those
// other routes put in the user's "albumPhotos"), less the photos the user deleted or cleared.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.array;

final class ChatRoutes {

	private static final String BLACKLIST = "imBlacklist";
	private static final String RECOMMENDED = "imRecommended";
	private static final String LIKED_ALBUMS = "likedAlbumTypes";
	static final String ALBUM_PHOTOS = "albumPhotos";
	private static final String DELETED_PHOTOS = "deletedPhotos";

	private ChatRoutes() {
	}

	static void install(Backend backend) {
		ImServer.getInstance().setUp(null, backend.catalog().object("imServer").get("secretKey").getAsString());
		backend.route("/edu/child/getTLSSig.json", request -> tlsSig(backend, request));
		backend.route("/edu/child/getForbidBabies.json", request -> forbidBabies(backend, request));
		backend.route("/edu/child/friendsRecomm.json", request -> friendsRecomm(backend, request));
		backend.route("/edu/im/addBlacklist.json", request -> addBlacklist(backend, request));
		backend.route("/edu/card/getAlbumTypes.json", request -> albumTypes(backend, request));
		backend.route("/edu/card/likeAlbumType.json", request -> likeAlbumType(backend, request, true));
		backend.route("/edu/card/unLikeAlbumType.json", request -> likeAlbumType(backend, request, false));
		backend.route("/edu/card/getUserAlbumByType.json", request -> album(backend, request));
		backend.route("/edu/card/cleanAlbumByType.json", request -> cleanAlbum(backend, request));
		backend.route("/edu/card/mutiDelCard.json", request -> deletePhotos(backend, request, null));
		backend.route("/edu/card/mutiDelCardByType.json",
				request -> deletePhotos(backend, request, request.param("tid", "")));
		for (JsonElement e : backend.catalog().array("imBabies")) {
			HomeRoutes.routeImage(backend, avatarPath(e.getAsJsonObject().get("sid").getAsString()));
		}
		HomeRoutes.routeImage(backend, "img/atlas/bg.png");
		for (JsonElement e : backend.catalog().object("knowledgeAtlas").getAsJsonArray("albumTypes")) {
			HomeRoutes.routeImage(backend, "img/atlas/" + e.getAsJsonObject().get("tid").getAsString() + ".png");
		}
		for (JsonElement e : backend.catalog().array("travelPhotos")) {
			routePhoto(backend, e.getAsJsonObject().get("picId").getAsString());
		}
	}

	/** TlsSigContent: a signature for the device's sid, and whether that baby is forbidden. */
	private static Reply tlsSig(Backend backend, Request request) {
		String sid = request.param("sid", "");
		if (sid.isEmpty()) {
			return Reply.json(Routes.result(false, "sid is required"));
		}
		JsonObject config = backend.catalog().object("imServer");
		long expireAt = System.currentTimeMillis() / 1000 + config.get("sigValidSeconds").getAsLong();
		Map<String, Object> out = Routes.result(true, "");
		out.put("tlsSig", ImServer.genUserSig(config.get("secretKey").getAsString(), sid, expireAt));
		out.put("isForbid", strings(backend.catalog().array("imForbidden")).contains(sid));
		return Reply.json(out);
	}

	/** TlsSigContent: those of the sids given that are forbidden or on the user's blacklist. */
	private static Reply forbidBabies(Backend backend, Request request) {
		Set<String> blocked = new LinkedHashSet<>(strings(backend.catalog().array("imForbidden")));
		synchronized (backend.state()) {
			blocked.addAll(strings(array(backend.state().user(request.userKey()), BLACKLIST)));
		}
		List<String> forbidSids = new ArrayList<>();
		for (String sid : request.param("sids", "").split(",")) {
			if (!sid.isEmpty() && blocked.contains(sid) && !forbidSids.contains(sid)) {
				forbidSids.add(sid);
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("forbidSids", forbidSids);
		return Reply.json(out);
	}

	/**
	 * Recommends up to recommendCount catalog babies not recommended to the user before, neither
	 * forbidden, blacklisted nor the user: each greets the user through the IM service. Answers
	 * with all the friends recommended so far that are not blacklisted.
	 */
	private static Reply friendsRecomm(Backend backend, Request request) {
		String sid = request.param("sid", "");
		if (sid.isEmpty()) {
			return Reply.json(Routes.result(false, "sid is required"));
		}
		JsonObject config = backend.catalog().object("imServer");
		Set<String> forbidden = new LinkedHashSet<>(strings(backend.catalog().array("imForbidden")));
		List<JsonObject> greet = new ArrayList<>();
		List<JsonObject> friends = new ArrayList<>();
		JsonObject me;
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			me = user.has("baby") ? user.getAsJsonObject("baby").deepCopy() : new JsonObject();
			Set<String> blacklist = new LinkedHashSet<>(strings(array(user, BLACKLIST)));
			JsonArray recommended = array(user, RECOMMENDED);
			int left = config.get("recommendCount").getAsInt();
			for (JsonElement e : backend.catalog().array("imBabies")) {
				String friend = e.getAsJsonObject().get("sid").getAsString();
				boolean known = strings(recommended).contains(friend);
				if (!known && left > 0 && !friend.equals(sid) && !forbidden.contains(friend) && !blacklist.contains(friend)) {
					recommended.add(friend);
					greet.add(baby(backend, e.getAsJsonObject()));
					left--;
					known = true;
				}
				if (known && !blacklist.contains(friend)) {
					friends.add(baby(backend, e.getAsJsonObject()));
				}
			}
		}
		me.addProperty("sid", sid);
		for (JsonObject friend : greet) {
			TIMMessage msg = new TIMMessage();
			JsonObject babies = new JsonObject();
			babies.add("fromUser", friend);
			babies.add("toUser", me);
			TIMCustomElem custom = new TIMCustomElem();
			custom.setData(babies.toString().getBytes(StandardCharsets.UTF_8));
			msg.addElement(custom);
			TIMTextElem text = new TIMTextElem();
			text.setText(String.format(config.get("greeting").getAsString(), friend.get("nickname").getAsString()));
			msg.addElement(text);
			ImServer.getInstance().send(friend.get("sid").getAsString(), sid, msg, false);
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("babies", friends);
		return Reply.json(out);
	}

	/** Keeps bsid on the user's blacklist. */
	private static Reply addBlacklist(Backend backend, Request request) {
		String bsid = request.param("bsid", "");
		if (bsid.isEmpty()) {
			return Reply.json(Routes.result(false, "bsid is required"));
		}
		synchronized (backend.state()) {
			JsonArray blacklist = array(backend.state().user(request.userKey()), BLACKLIST);
			if (!strings(blacklist).contains(bsid)) {
				blacklist.add(bsid);
			}
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** KnowledgeContent: the background and the album types, liked as the user left them. */
	private static Reply albumTypes(Backend backend, Request request) {
		JsonObject atlas = backend.catalog().object("knowledgeAtlas");
		List<String> liked;
		synchronized (backend.state()) {
			liked = strings(array(backend.state().user(request.userKey()), LIKED_ALBUMS));
		}
		JsonArray types = new JsonArray();
		for (JsonElement e : atlas.getAsJsonArray("albumTypes")) {
			JsonObject type = e.getAsJsonObject().deepCopy();
			String tid = type.get("tid").getAsString();
			type.addProperty("picAddress", backend.baseUrl() + "img/atlas/" + tid + ".png");
			type.addProperty("liked", liked.contains(tid));
			types.add(type);
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("backGroundImg", backend.baseUrl() + "img/atlas/bg.png");
		out.put("ctag", atlas.get("ctag").getAsString());
		out.put("albumTypes", types);
		return Reply.json(out);
	}

	/** KnowledgeContent (success, ctag): likes or unlikes an online album type. */
	private static Reply likeAlbumType(Backend backend, Request request, boolean like) {
		String tid = request.param("tid", "");
		JsonObject type = albumType(backend, tid);
		if (type == null || !type.get("online").getAsBoolean()) {
			return Reply.json(Routes.result(false, "no such album type: " + tid));
		}
		synchronized (backend.state()) {
			JsonArray liked = array(backend.state().user(request.userKey()), LIKED_ALBUMS);
			List<String> tids = strings(liked);
			if (like && !tids.contains(tid)) {
				liked.add(tid);
			} else if (!like && tids.contains(tid)) {
				liked.remove(tids.indexOf(tid));
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("ctag", backend.catalog().object("knowledgeAtlas").get("ctag").getAsString());
		return Reply.json(out);
	}

	/** CardContent: one page (start, size) of the user's photos of album tid, as "xw_card" cards. */
	private static Reply album(Backend backend, Request request) {
		String tid = request.param("tid", "");
		if (albumType(backend, tid) == null) {
			return Reply.json(Routes.result(false, "no such album type: " + tid));
		}
		return Reply.json(Routes.page(photos(backend, request, tid), Math.max(0, request.intParam("start", 0)), request,
				photo -> {
					JsonObject card = new JsonObject();
					card.addProperty("ct", "xw_card");
					card.add("xiaoWaCard", photo);
					return card;
				}));
	}

	/** Deletes all the user's photos of album tid. */
	private static Reply cleanAlbum(Backend backend, Request request) {
		String tid = request.param("tid", "");
		if (albumType(backend, tid) == null) {
			return Reply.json(Routes.result(false, "no such album type: " + tid));
		}
		synchronized (backend.state()) {
			JsonArray deleted = array(backend.state().user(request.userKey()), DELETED_PHOTOS);
			for (JsonObject photo : photos(backend, request, tid)) {
				deleted.add(key(photo));
			}
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** Deletes the photos of data (a JSON list of photos, by picId and audioId), of album tid when given. */
	private static Reply deletePhotos(Backend backend, Request request, String tid) {
		Set<String> asked = new LinkedHashSet<>();
		try {
			for (JsonElement e : JsonParser.parseString(request.param("data", "")).getAsJsonArray()) {
				JsonObject photo = e.getAsJsonObject();
				if (photo.has("picId") && photo.has("audioId")) {
					asked.add(key(photo));
				}
			}
		} catch (RuntimeException e) {
			return Reply.json(Routes.result(false, "data must be a list of photos"));
		}
		int done = 0;
		synchronized (backend.state()) {
			JsonArray deleted = array(backend.state().user(request.userKey()), DELETED_PHOTOS);
			for (JsonObject photo : photos(backend, request, tid)) {
				if (asked.contains(key(photo))) {
					deleted.add(key(photo));
					done++;
				}
			}
		}
		return Reply.json(done > 0 ? Routes.result(true, "") : Routes.result(false, "no such photo"));
	}

	/** The user's photos of album tid (of every album when tid is null), in album order. */
	private static List<JsonObject> photos(Backend backend, Request request, String tid) {
		List<JsonObject> photos = new ArrayList<>();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			List<String> deleted = strings(array(user, DELETED_PHOTOS));
			List<JsonElement> all = new ArrayList<>();
			backend.catalog().array("travelPhotos").forEach(all::add);
			array(user, ALBUM_PHOTOS).forEach(all::add);
			for (JsonElement e : all) {
				JsonObject photo = e.getAsJsonObject();
				if ((tid == null || tid.equals(photo.get("tid").getAsString())) && !deleted.contains(key(photo))) {
					photos.add(photo(backend, photo));
				}
			}
		}
		return photos;
	}

	/** Serves the big and the small picture of a photo. */
	static void routePhoto(Backend backend, String picId) {
		HomeRoutes.routeImage(backend, "img/photo/" + picId + ".png");
		HomeRoutes.routeImage(backend, "img/photo/" + picId + "_s.png");
	}

	/** A photo as the app's TravelPhoto, its pictures those routePhoto serves unless it names its own. */
	static JsonObject photo(Backend backend, JsonObject photo) {
		String picId = photo.get("picId").getAsString();
		JsonObject out = new JsonObject();
		out.addProperty("picId", picId);
		out.addProperty("name", photo.get("name").getAsString());
		out.addProperty("ctag", "album_" + photo.get("tid").getAsString());
		out.addProperty("audioId", photo.get("audioId").getAsString());
		out.addProperty("time", photo.get("time").getAsInt());
		out.addProperty("audioUrl", PlayRoutes.audioUrl(backend, photo.get("audioId").getAsString()));
		out.addProperty("bigPicAddress", photo.has("bigPicAddress") ? photo.get("bigPicAddress").getAsString()
				: backend.baseUrl() + "img/photo/" + picId + ".png");
		out.addProperty("smallPicAddress", photo.has("smallPicAddress") ? photo.get("smallPicAddress").getAsString()
				: backend.baseUrl() + "img/photo/" + picId + "_s.png");
		return out;
	}

	private static String key(JsonObject photo) {
		return photo.get("picId").getAsString() + "|" + photo.get("audioId").getAsString();
	}

	private static JsonObject albumType(Backend backend, String tid) {
		for (JsonElement e : backend.catalog().object("knowledgeAtlas").getAsJsonArray("albumTypes")) {
			if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A catalog baby as the app's Baby, with its avatar address. */
	private static JsonObject baby(Backend backend, JsonObject baby) {
		JsonObject out = baby.deepCopy();
		out.addProperty("avatar", backend.baseUrl() + avatarPath(baby.get("sid").getAsString()));
		return out;
	}

	private static String avatarPath(String sid) {
		return "img/im/" + sid + ".png";
	}

	private static List<String> strings(JsonArray array) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : array) {
			out.add(e.getAsString());
		}
		return out;
	}
}
