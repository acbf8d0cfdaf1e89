// Part of the backend stand-in (see Backend): the paths of parent settings, app update.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingsRoutes {

	private SettingsRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/m/and", request -> update(backend, request));
		for (JsonElement e : backend.catalog().array("appReleases")) {
			JsonObject release = e.getAsJsonObject();
			backend.route("/m/apk/" + apkName(release), request -> apk(release));
		}
	}

	/**
	 * UpdateInfo {version, forceUpdate, description, url}: the newest release of the asking app
	 * that is newer than its versionCode, forced when any release it would skip is forced; an
	 * empty answer when it is up to date.
	 */
	private static Reply update(Backend backend, Request request) {
		String app = request.param("app");
		int current = request.intParam("versionCode", -1);
		if (app == null || app.isEmpty() || current < 0) {
			return Reply.error(400, "app and versionCode are required");
		}
		JsonObject newest = null;
		boolean forced = false;
		for (JsonElement e : backend.catalog().array("appReleases")) {
			JsonObject release = e.getAsJsonObject();
			if (!app.equals(release.get("app").getAsString()) || release.get("version").getAsInt() <= current) {
				continue;
			}
			forced |= release.has("forced") && release.get("forced").getAsBoolean();
			if (newest == null || release.get("version").getAsInt() > newest.get("version").getAsInt()) {
				newest = release;
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		if (newest != null) {
			out.put("version", newest.get("version").getAsInt());
			out.put("forceUpdate", forced);
			out.put("description", newest.get("description").getAsString());
			out.put("url", backend.baseUrl() + "m/apk/" + apkName(newest));
		}
		return Reply.json(out);
	}

	private static String apkName(JsonObject release) {
		return release.get("app").getAsString() + "_" + release.get("version").getAsInt() + ".apk";
	}

	/** The release's package: an archive naming the app and version (the real APK cannot be had). */
	private static Reply apk(JsonObject release) throws IOException {
		return archive("app=" + release.get("app").getAsString() + "\nversionCode=" + release.get("version").getAsInt()
				+ "\nversionName=" + release.get("versionName").getAsString() + "\n");
	}

	/** A package in place of an APK: an archive holding release.properties. */
	static Reply archive(String properties) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("release.properties"));
			zip.write(properties.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
	}
}
