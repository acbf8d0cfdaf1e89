// Part of the backend stand-in (see Backend): the paths of web pages, share, push, ads and event upload.
// Its data is catalog/web.json: the pages the web views show (small HTML with the share meta tags the app
// reads), and the apps that ads promote (their APKs are served here).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static backend.Routes.esc;
import static backend.Routes.string;

final class WebRoutes {

	/** The State key under which the statistics events sent to the stat host are kept, as "events". */
	static final String STATS = "stats";

	private WebRoutes() {
	}

	static void install(Backend backend) {
		for (JsonElement e : backend.catalog().array("webPages")) {
			JsonObject page = e.getAsJsonObject();
			backend.route("/" + string(page, "path"), request -> catalogPage(backend, page));
		}
		backend.route("/vshare/index.php", request -> videoSharePage(backend, request));
		backend.route("/vshare/playlist.php", request -> playlistSharePage(backend, request));
		backend.route("/channel", request -> topicSharePage(backend, request));
		backend.route("/v4/video/recommQudanByVideo.json", request -> recommendPlaylist(backend, request));
		for (JsonElement e : backend.catalog().array("promotedApps")) {
			JsonObject app = e.getAsJsonObject();
			HomeRoutes.routeImage(backend, string(app, "imagePath"));
			backend.route("/adv4/apk/" + apkName(app), request -> apk(app));
		}
		backend.route("/", request -> stats(backend, request));
	}

	/**
	 * WaquAdvertisement of a promoted app (action 1: download): its APK and picture on this server,
	 * or null when the catalog has no such app.
	 */
	static JsonObject appAdvert(Backend backend, String id) {
		for (JsonElement e : backend.catalog().array("promotedApps")) {
			JsonObject app = e.getAsJsonObject();
			if (id.equals(string(app, "id"))) {
				JsonObject advert = new JsonObject();
				advert.addProperty("adid", id);
				advert.addProperty("title", string(app, "title"));
				advert.addProperty("appName", string(app, "appName"));
				advert.addProperty("packageName", string(app, "packageName"));
				advert.addProperty("versionCode", string(app, "versionCode"));
				advert.addProperty("clickText", string(app, "clickText"));
				advert.addProperty("imageUrl", backend.baseUrl() + string(app, "imagePath"));
				advert.addProperty("url", backend.baseUrl() + "adv4/apk/" + apkName(app));
				advert.addProperty("action", 1);
				advert.addProperty("source", "waqu");
				return advert;
			}
		}
		return null;
	}

	/** A page of the catalog: its text, its links, and its share meta tags when it has some. */
	private static Reply catalogPage(Backend backend, JsonObject page) {
		StringBuilder body = new StringBuilder();
		for (JsonElement text : page.has("text") ? page.getAsJsonArray("text") : new JsonArray()) {
			body.append("<p>").append(esc(text.getAsString())).append("</p>");
		}
		for (JsonElement e : page.has("links") ? page.getAsJsonArray("links") : new JsonArray()) {
			String href = string(e.getAsJsonObject(), "href");
			body.append("<p><a href=\"").append(esc(href.contains(":") ? href : "/" + href)).append("\">")
					.append(esc(string(e.getAsJsonObject(), "text"))).append("</a></p>");
		}
		JsonObject share = page.has("share") ? page.getAsJsonObject("share") : null;
		return html(string(page, "title"), share == null ? null : backend.baseUrl() + string(page, "path"), share,
				body.toString());
	}

	/** The page of a shared video (wid), or 404. */
	private static Reply videoSharePage(Backend backend, Request request) {
		JsonObject video = PlayRoutes.findVideo(backend.catalog().root(), request.param("wid", ""));
		if (video == null) {
			return html(404, "没有这个视频");
		}
		String wid = string(video, "wid");
		String picture = HomeRoutes.video(backend, wid) == null ? ""
				: "<p><img src=\"/img/v/" + esc(wid) + ".png\"></p>";
		return html(string(video, "title"), null, null, picture + "<p>" + esc(string(video, "title")) + "</p>");
	}

	/** The page of a shared playlist (playlistid) listing its videos, or 404. */
	private static Reply playlistSharePage(Backend backend, Request request) {
		String id = request.param("playlistid", "");
		JsonObject playlist = HomeRoutes.playlist(backend, id);
		if (playlist == null) {
			playlist = PlayRoutes.findPlaylist(backend.catalog().root(), id);
		}
		if (playlist == null) {
			return html(404, "没有这个专辑");
		}
		StringBuilder body = new StringBuilder("<ol>");
		for (JsonElement v : playlist.has("videos") ? playlist.getAsJsonArray("videos") : new JsonArray()) {
			body.append("<li>").append(esc(string(v.getAsJsonObject(), "title"))).append("</li>");
		}
		return html(string(playlist, "name"), null, null, body.append("</ol>").toString());
	}

	/** The page of a shared topic (cid), or 404. */
	private static Reply topicSharePage(Backend backend, Request request) {
		JsonObject topic = named(backend.catalog().root(), request.param("cid", ""));
		if (topic == null) {
			return html(404, "没有这个频道");
		}
		return html(string(topic, "name"), null, null, "<p>这里有好多" + esc(string(topic, "name")) + "视频。</p>");
	}

	/**
	 * PlayList recommended for a video (wid): the playlist it was played from (qdid) when that lists
	 * it, else the first playlist that lists it, else the first of its topic (cid); an empty answer
	 * when there is none.
	 */
	private static Reply recommendPlaylist(Backend backend, Request request) {
		String wid = request.param("wid", "");
		if (wid.isEmpty()) {
			return Reply.error(400, "wid is required");
		}
		String qdid = request.param("qdid", "");
		JsonObject chosen = null;
		JsonObject ofTopic = null;
		for (JsonElement e : backend.catalog().array("homePlaylists")) {
			JsonObject playlist = e.getAsJsonObject();
			boolean lists = playlist.getAsJsonArray("videoIds").contains(new JsonPrimitive(wid));
			if (lists && (chosen == null || string(playlist, "id").equals(qdid))) {
				chosen = playlist;
			}
			if (ofTopic == null && string(playlist, "cid").equals(request.param("cid", ""))) {
				ofTopic = playlist;
			}
		}
		chosen = chosen != null ? chosen : ofTopic;
		if (chosen == null) {
			return new Reply(200, "application/json; charset=utf-8", new byte[0]);
		}
		return Reply.json(HomeRoutes.playlist(backend, string(chosen, "id")));
	}

	/** The app's package: an archive naming the app and version (the real APK cannot be had). */
	private static Reply apk(JsonObject app) throws IOException {
		return SettingsRoutes.archive("package=" + string(app, "packageName") + "\nversionCode=" + string(app, "versionCode")
				+ "\nappName=" + string(app, "appName") + "\n");
	}

	/**
	 * The stat host: a POST of "events", one event a line ("ev:name|key:value|..."), is kept as one
	 * object per event under the State key STATS.
	 */
	private static Reply stats(Backend backend, Request request) {
		String events = request.param("events");
		if (!"POST".equals(request.method) || events == null) {
			return Reply.error(400, "POST events");
		}
		synchronized (backend.state()) {
			JsonArray kept = State.array(backend.state().user(STATS), "events");
			for (String line : events.split("\n")) {
				if (line.isEmpty()) {
					continue;
				}
				JsonObject event = new JsonObject();
				for (String field : line.split("\\|")) {
					int colon = field.indexOf(':');
					if (colon > 0) {
						event.addProperty(field.substring(0, colon), field.substring(colon + 1));
					}
				}
				kept.add(event);
			}
		}
		return Reply.json(Routes.result(true, ""));
	}

	private static String apkName(JsonObject app) {
		return string(app, "packageName") + "_" + string(app, "versionCode") + ".apk";
	}

	/** The first object under element with that cid and a name. */
	private static JsonObject named(JsonElement element, String cid) {
		if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray()) {
				JsonObject found = named(e, cid);
				if (found != null) {
					return found;
				}
			}
		} else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			if (object.has("name") && cid.equals(string(object, "cid"))) {
				return object;
			}
			for (Map.Entry<String, JsonElement> e : object.entrySet()) {
				JsonObject found = named(e.getValue(), cid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A page with the meta tags CommonWebView reads: webview-title, and the share ones when share is given. */
	private static Reply html(String title, String shareUrl, JsonObject share, String body) {
		StringBuilder head = new StringBuilder("<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		head.append("<title>").append(esc(title)).append("</title>");
		head.append(meta("webview-title", title));
		if (share != null) {
			head.append(meta("share-url", shareUrl));
			head.append(meta("share-title", string(share, "title")));
			head.append(meta("share-desc", string(share, "desc")));
			head.append(meta("share-callback", string(share, "callback")));
		}
		return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head>" + head + "</head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(int status, String message) {
		return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "</head><body><p>" + esc(message) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String meta(String name, String content) {
		return "<meta name=\"" + name + "\" content=\"" + esc(content) + "\">";
	}
}
