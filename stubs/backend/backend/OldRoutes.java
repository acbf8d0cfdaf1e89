// Part of the backend stand-in (see Backend): the paths of the older classes: topic
// videos, rankings and likes, the invite categories, codes, records, integral and its exchange,
// and the feedback session messages. Topics and groups come from catalog/old.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.State.array;

final class OldRoutes {

	/** The older classes' host settings (read by WaquAPI.host), each pointed at the backend. */
	static final String[] HOST_KEYS = {"url_old_api", "url_old_feedback_api", "url_old_img_api",
			"url_old_vss_api", "url_old_www_api"};

	private OldRoutes() {
	}

	static void install(Backend backend) {
		for (JsonElement p : backend.catalog().array("oldProfiles")) {
			String profile = p.getAsString();
			for (JsonElement t : backend.catalog().array("oldTopics")) {
				String cid = t.getAsJsonObject().get("cid").getAsString();
				backend.route("/v2.1/m/and/c/" + profile + "/" + cid + ".json",
						request -> videos(backend, request, cid, false));
			}
			backend.route("/v2.1/m/and/" + profile + "/rankings.json",
					request -> videos(backend, request, request.param("cid", ""), true));
			backend.route("/v2.1/m/and/" + profile + "/like.json", request -> like(backend, request));
			backend.route("/v2_1/m/and/" + profile + "/topicCategory.json", request -> groups(backend));
			backend.route("/v2_1/m/and/" + profile + "/inviteCode.json", request -> codes(backend, request));
			backend.route("/v2_1/m/and/" + profile + "/inviteHistory.json",
					request -> page(backend, request, "invites", "datas"));
			backend.route("/v2_1/m/and/" + profile + "/integralHistory.json",
					request -> page(backend, request, "integrals", "datas"));
			backend.route("/v2_1/m/and/v/" + profile + "/topicwithvideo.json",
					request -> page(backend, request, "payAccounts", "datas"));
			backend.route("/v2_1/m/and/" + profile + "/exIntegral.json", request -> exchange(backend, request));
			backend.route("/v2_1/m/and/" + profile + "/inviteInfo.json", request -> summary(backend, request));
		}
		backend.route("/user_msg.json", request -> sessionMessages(backend, request));
	}

	private static JsonObject topic(Backend backend, String cid) {
		for (JsonElement t : backend.catalog().array("oldTopics")) {
			if (t.getAsJsonObject().get("cid").getAsString().equals(cid)) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean liked(JsonObject user, String cid) {
		for (JsonElement e : array(user, "oldLiked")) {
			if (e.getAsString().equals(cid)) {
				return true;
			}
		}
		return false;
	}

	/** Topics the user has not liked, other than cid, at most size. */
	private static List<JsonObject> recommended(Backend backend, JsonObject user, String cid, int size) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement t : backend.catalog().array("oldTopics")) {
			String other = t.getAsJsonObject().get("cid").getAsString();
			if (out.size() < size && !other.equals(cid) && !liked(user, other)) {
				JsonObject topic = new JsonObject();
				topic.addProperty("cid", other);
				topic.addProperty("name", t.getAsJsonObject().get("name").getAsString());
				out.add(topic);
			}
		}
		return out;
	}

	/**
	 * VideosContent: a topic's videos, newest first or by watch count for the ranking, size from
	 * start (the last_post of the page before); the first page carries the recommended topics.
	 */
	private static Reply videos(Backend backend, Request request, String cid, boolean ranking) {
		JsonObject topic = topic(backend, cid);
		if (topic == null) {
			return Reply.error(404, "no topic " + cid);
		}
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement v : topic.getAsJsonArray("videos")) {
			all.add(v.getAsJsonObject());
		}
		if (ranking) {
			all.sort((a, b) -> b.get("watchCount").getAsInt() - a.get("watchCount").getAsInt());
		} else {
			all.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
		}
		int start = request.intParam("start", 0);
		int end = Math.min(all.size(), start + Math.max(1, request.intParam("size", 5)));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("datas", start < end ? all.subList(start, end) : new ArrayList<>());
		out.put("last_post", String.valueOf(Math.max(start, end)));
		if (start == 0) {
			synchronized (backend.state()) {
				out.put("recomm_topics", recommended(backend, backend.state().user(request.userKey()), cid, 3));
			}
		}
		return Reply.json(out);
	}

	/** Likes (action 1) or unlikes the topics of cid (comma separated); answers recommtopicsize topics. */
	private static Reply like(Backend backend, Request request) {
		String cids = request.param("cid", "");
		if (cids.isEmpty()) {
			return Reply.error(400, "cid is required");
		}
		boolean like = "1".equals(request.param("action"));
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			JsonArray liked = array(user, "oldLiked");
			for (String cid : cids.split(",")) {
				if (topic(backend, cid) == null) {
					return Reply.error(404, "no topic " + cid);
				}
				if (like && !liked(user, cid)) {
					liked.add(cid);
				} else if (!like) {
					liked.remove(new JsonPrimitive(cid));
				}
			}
			out.put("result", true);
			out.put("topics", recommended(backend, user, "", request.intParam("recommtopicsize", 0)));
		}
		return Reply.json(out);
	}

	/** TopicGroupContent list: each catalog group with its topics. */
	private static Reply groups(Backend backend) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (JsonElement g : backend.catalog().array("oldTopicGroups")) {
			JsonObject group = g.getAsJsonObject();
			List<JsonObject> topics = new ArrayList<>();
			for (JsonElement cid : group.getAsJsonArray("cids")) {
				JsonObject t = topic(backend, cid.getAsString());
				JsonObject topic = new JsonObject();
				topic.addProperty("cid", cid.getAsString());
				topic.addProperty("name", t.get("name").getAsString());
				topic.addProperty("videoCount", t.getAsJsonArray("videos").size());
				topics.add(topic);
			}
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("name", group.get("name").getAsString());
			item.put("category", group.get("category").getAsString());
			item.put("topics", topics);
			out.add(item);
		}
		return Reply.json(out);
	}

	/** CodeContent: the user's invite codes, made once from the user's key. */
	private static Reply codes(Backend backend, Request request) {
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			String key = request.userKey();
			JsonArray codes = array(backend.state().user(key), "inviteCodes");
			for (int i = codes.size(); i < backend.catalog().root().get("oldInviteCodes").getAsInt(); i++) {
				codes.add(Integer.toString(Math.abs((key + "#" + i).hashCode()) % 1679616, 36)
						.toUpperCase(Locale.ROOT));
			}
			out.put("code", codes);
		}
		return Reply.json(out);
	}

	/** {"datas": [...]} with the user's kept list name, size items from start. */
	private static Reply page(Backend backend, Request request, String name, String field) {
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			JsonArray all = array(backend.state().user(request.userKey()), name);
			int start = request.intParam("start", 0);
			JsonArray datas = new JsonArray();
			for (int i = start; i < all.size() && i < start + request.intParam("size", 50); i++) {
				datas.add(all.get(i));
			}
			out.put(field, datas);
		}
		return Reply.json(out);
	}

	/**
	 * Exchanges integral points: allowed when they are more than 0 and no more than what the
	 * user's integral history adds up to; the exchange is kept in that history.
	 */
	private static Reply exchange(Backend backend, Request request) {
		int integral;
		try {
			integral = Integer.parseInt(request.param("integral", ""));
		} catch (NumberFormatException e) {
			return Reply.json(Routes.result(false, "integral is not a number"));
		}
		synchronized (backend.state()) {
			JsonArray history = array(backend.state().user(request.userKey()), "integrals");
			int balance = balance(history);
			if (integral <= 0 || integral > balance) {
				return Reply.json(Routes.result(false, "balance is " + balance));
			}
			JsonObject item = new JsonObject();
			item.addProperty("type", 2);
			item.addProperty("exchange", integral);
			item.addProperty("created", System.currentTimeMillis());
			item.addProperty("fromsid", request.param("sid", ""));
			history.add(item);
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** What the integral history adds up to. */
	private static int balance(JsonArray history) {
		int balance = 0;
		for (JsonElement e : history) {
			JsonObject item = e.getAsJsonObject();
			balance += (item.has("increase") ? item.get("increase").getAsInt() : 0)
					- (item.has("exchange") ? item.get("exchange").getAsInt() : 0);
		}
		return balance;
	}

	/**
	 * InviteSummaryContent: the people invited in the user's invite records, the codes the user
	 * can still invite with, and the integral balance (all of it exchangeable, as hitIntegral).
	 */
	private static Reply summary(Backend backend, Request request) {
		Map<String, Object> integral = new LinkedHashMap<>();
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			int invited = 0;
			for (JsonElement e : array(user, "invites")) {
				invited += e.getAsJsonObject().get("recomNum").getAsInt();
			}
			int balance = balance(array(user, "integrals"));
			integral.put("sid", request.param("sid", ""));
			integral.put("hitIntegral", balance);
			integral.put("instalIntegral", 0);
			integral.put("usable", balance);
			out.put("integral", integral);
			out.put("invateCount", invited);
			out.put("usableCount", backend.catalog().root().get("oldInviteCodes").getAsInt());
		}
		return Reply.json(out);
	}

	/**
	 * FbMessageContent of a session: the feedback the user sent with that messageId (1 for the
	 * first one kept by /send.json) and the answers kept with it.
	 */
	private static Reply sessionMessages(Backend backend, Request request) {
		int messageId = request.intParam("messageId", 0);
		List<Map<String, Object>> datas = new ArrayList<>();
		synchronized (backend.state()) {
			JsonArray sent = array(backend.state().user(request.userKey()), "feedback");
			if (messageId < 1 || messageId > sent.size()) {
				return Reply.error(404, "no feedback " + messageId);
			}
			JsonObject feedback = sent.get(messageId - 1).getAsJsonObject();
			datas.add(message(1, feedback.get("info").getAsString(), feedback.get("received").getAsLong()));
			for (JsonElement e : array(feedback, "replies")) {
				JsonObject reply = e.getAsJsonObject();
				datas.add(message(0, reply.get("message").getAsString(), reply.get("createTime").getAsLong()));
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("datas", datas);
		out.put("currentPage", 1);
		out.put("totalPage", 1);
		out.put("hasMore", 0);
		return Reply.json(out);
	}

	private static Map<String, Object> message(int owner, String text, long time) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("owner", owner);
		m.put("message", text);
		m.put("createTime", time);
		return m;
	}
}
