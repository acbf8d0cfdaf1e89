// Part of the backend stand-in (see Backend): the hosts of the sign-in and share providers:
// QQ's graph.qq.com, Weibo's api.weibo.com and WeChat's api host. Each provider makes one
// account (id, union id, name, picture) for each device account its app names; a grant to the app
// issues a token (WeChat: a one-time code first, then a token for it), kept with its expiry, and the
// paths the app calls answer for the account the token was issued for. Weibo keeps the statuses
// shared, under the account.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ProviderRoutes {

	/** The providers' host settings (read through WaquAPI.host), each pointed at the backend. */
	static final String[] HOST_KEYS = {"url_qq_api", "url_weibo_api", "url_weixin_api"};

	/** Seconds a token is good for. */
	private static final long EXPIRES_IN = 7776000;

	/** The start of a new account's name. */
	private static final Map<String, String> LABELS = Map.of("qq", "QQ用户", "weibo", "微博用户", "weixin", "微信用户");

	private ProviderRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/oauth2.0/token", request -> grant(backend, request, "qq", "openid"));
		backend.route("/oauth2.0/me", request -> qqMe(backend, request));
		backend.route("/user/get_simple_userinfo", request -> qqUser(backend, request));
		backend.route("/oauth2/access_token", request -> grant(backend, request, "weibo", "uid"));
		backend.route("/2/users/show.json", request -> weiboUser(backend, request));
		backend.route("/2/statuses/share.json", request -> weiboShare(backend, request));
		backend.route("/connect/oauth2/authorize", request -> weixinCode(backend, request));
		backend.route("/sns/oauth2/access_token", request -> weixinToken(backend, request));
		backend.route("/sns/userinfo", request -> weixinUser(backend, request));
	}

	/** The app's sign-in: a token of the device's account for the app (client_id), with its id under idKey. */
	private static Reply grant(Backend backend, Request request, String provider, String idKey) {
		if (request.param("client_id", "").isEmpty() || request.param("account", "").isEmpty()) {
			return Reply.json(error(provider, "client_id and account are required"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			out.put("access_token", issue(backend, provider, request.param("account")));
			out.put(idKey, account(backend, provider, request.param("account")).get("id").getAsString());
			out.put("expires_in", EXPIRES_IN);
		}
		return Reply.json(out);
	}

	/** QQ's openid of a token, in QQ's callback( {...} ); form. */
	private static Reply qqMe(Backend backend, Request request) {
		Map<String, Object> out = new LinkedHashMap<>();
		JsonObject account = holder(backend, "qq", request.param("access_token", ""));
		if (account == null) {
			out.put("error", 100016);
			out.put("error_description", "access token check failed");
		} else {
			out.put("openid", account.get("id").getAsString());
		}
		return new Reply(200, "text/plain; charset=utf-8",
				("callback( " + Backend.gson().toJson(out) + " );\n").getBytes(StandardCharsets.UTF_8));
	}

	private static Reply qqUser(Backend backend, Request request) {
		JsonObject account = holder(backend, "qq", request.param("access_token", ""));
		if (account == null || !account.get("id").getAsString().equals(request.param("openid"))) {
			return Reply.json(error("qq", "access token check failed"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("ret", 0);
		out.put("nickname", account.get("name").getAsString());
		out.put("figureurl_qq_2", account.get("picture").getAsString());
		return Reply.json(out);
	}

	private static Reply weiboUser(Backend backend, Request request) {
		JsonObject account = holder(backend, "weibo", request.param("access_token", ""));
		if (account == null || !account.get("id").getAsString().equals(request.param("uid"))) {
			return Reply.json(error("weibo", "invalid_access_token"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("screen_name", account.get("name").getAsString());
		out.put("profile_image_url", account.get("picture").getAsString());
		return Reply.json(out);
	}

	/** Posts status for the token's account: Weibo's new status, kept under the account. */
	private static Reply weiboShare(Backend backend, Request request) {
		String status = request.param("status", "");
		synchronized (backend.state()) {
			JsonObject account = holder(backend, "weibo", request.param("access_token", ""));
			if (account == null || status.isEmpty()) {
				return Reply.json(error("weibo", account == null ? "invalid_access_token" : "status is required"));
			}
			JsonObject post = new JsonObject();
			post.addProperty("id", State.array(account, "shares").size() + 1);
			post.addProperty("text", status);
			post.addProperty("created_at", String.format("%ta %<tb %<td %<tT +0800 %<tY", System.currentTimeMillis()));
			State.array(account, "shares").add(post);
			return Reply.json(post);
		}
	}

	/** WeChat's sign-in answer to the app (appid): a one-time code for the device's account. */
	private static Reply weixinCode(Backend backend, Request request) {
		if (request.param("appid", "").isEmpty() || request.param("account", "").isEmpty()) {
			return Reply.json(error("weixin", "appid and account are required"));
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		synchronized (backend.state()) {
			kept(backend, "weixin", "codes").addProperty(code, request.param("account"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("code", code);
		return Reply.json(out);
	}

	/** A code turned into its account's token; a code is good once. */
	private static Reply weixinToken(Backend backend, Request request) {
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (backend.state()) {
			JsonObject codes = kept(backend, "weixin", "codes");
			String code = request.param("code", "");
			if (!codes.has(code) || request.param("appid", "").isEmpty()) {
				return Reply.json(error("weixin", "invalid code"));
			}
			String device = codes.remove(code).getAsString();
			JsonObject account = account(backend, "weixin", device);
			out.put("access_token", issue(backend, "weixin", device));
			out.put("expires_in", EXPIRES_IN);
			out.put("openid", account.get("id").getAsString());
			out.put("unionid", account.get("unionid").getAsString());
		}
		return Reply.json(out);
	}

	private static Reply weixinUser(Backend backend, Request request) {
		JsonObject account = holder(backend, "weixin", request.param("access_token", ""));
		if (account == null || !account.get("id").getAsString().equals(request.param("openid"))) {
			return Reply.json(error("weixin", "invalid credential, access_token is invalid"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("openid", account.get("id").getAsString());
		out.put("nickname", account.get("name").getAsString());
		out.put("headimgurl", account.get("picture").getAsString());
		out.put("unionid", account.get("unionid").getAsString());
		return Reply.json(out);
	}

	/** The account of provider for the device account, made on first use with its picture. */
	private static JsonObject account(Backend backend, String provider, String device) {
		JsonObject accounts = kept(backend, provider, "accounts");
		if (!accounts.has(device)) {
			JsonObject account = new JsonObject();
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			account.addProperty("id", id);
			account.addProperty("unionid", UUID.randomUUID().toString().replace("-", ""));
			account.addProperty("name", LABELS.get(provider) + id.substring(0, 4));
			account.addProperty("picture", backend.baseUrl() + "img/sns/" + provider + "/" + id + ".png");
			HomeRoutes.routeImage(backend, "img/sns/" + provider + "/" + id + ".png");
			accounts.add(device, account);
		}
		return accounts.getAsJsonObject(device);
	}

	/** A new token of the device account's account, kept with its expiry. */
	private static String issue(Backend backend, String provider, String device) {
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject kept = new JsonObject();
		kept.addProperty("device", device);
		kept.addProperty("expires", System.currentTimeMillis() + EXPIRES_IN * 1000);
		kept(backend, provider, "tokens").add(token, kept);
		return token;
	}

	/** The account token was issued for while it is good, else null. */
	private static JsonObject holder(Backend backend, String provider, String token) {
		synchronized (backend.state()) {
			JsonObject kept = kept(backend, provider, "tokens").getAsJsonObject(token);
			if (kept == null || kept.get("expires").getAsLong() < System.currentTimeMillis()) {
				return null;
			}
			return account(backend, provider, kept.get("device").getAsString());
		}
	}

	/** The object name of what provider keeps, made empty on first use. */
	private static JsonObject kept(Backend backend, String provider, String name) {
		JsonObject all = backend.state().user("provider:" + provider);
		if (!all.has(name)) {
			all.add(name, new JsonObject());
		}
		return all.getAsJsonObject(name);
	}

	/** A provider's refusal, in its own form. */
	private static Map<String, Object> error(String provider, String msg) {
		Map<String, Object> out = new LinkedHashMap<>();
		if ("qq".equals(provider)) {
			out.put("ret", 100016);
			out.put("msg", msg);
		} else if ("weibo".equals(provider)) {
			out.put("error_code", 21332);
			out.put("error", msg);
		} else {
			out.put("errcode", 40001);
			out.put("errmsg", msg);
		}
		return out;
	}
}
