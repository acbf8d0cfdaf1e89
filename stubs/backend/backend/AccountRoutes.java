// Part of the backend stand-in (see Backend): the paths of sign-in, sign-out and baby info:
// accounts found or made from the provider's id, and the sensitive-word lists (catalog/account.json).
// The avatar upload uses the upload credential and storage of SearchRoutes; the baby profile paths
// are in Routes.
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountRoutes {

	private AccountRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/v4/user/login.json", request -> login(backend, request));
		backend.route("/v4/user/logout.json", request -> logout(backend, request));
		backend.route("/live/sensitive_word.json", request -> Reply.json(backend.catalog().object("sensitiveWords")));
	}

	/**
	 * UserInfo of the account the provider's id belongs to, made on the first sign-in; the name and
	 * picture are those the provider gave this time.
	 */
	private static Reply login(Backend backend, Request request) {
		String source = request.param("source", "");
		String thirdPartyId = request.param("thirdPartyId", "");
		if (!source.matches("0[123]") || thirdPartyId.isEmpty()) {
			return Reply.error(400, "source and thirdPartyId are required");
		}
		// WeChat ids differ per app; the union id names the person.
		String id = "02".equals(source) ? request.param("unionId", thirdPartyId) : thirdPartyId;
		JsonObject account;
		JsonObject baby;
		synchronized (backend.state()) {
			JsonObject accounts = backend.state().user("accounts");
			String known = accounts.has(source + ":" + id) ? accounts.get(source + ":" + id).getAsString() : null;
			boolean first = known == null;
			if (first) {
				known = String.valueOf(100000 + accounts.size());
				accounts.addProperty(source + ":" + id, known);
			}
			JsonObject user = backend.state().user("uid:" + known);
			account = user.getAsJsonObject("account");
			if (account == null) {
				account = new JsonObject();
				account.addProperty("uid", known);
				account.addProperty("source", source);
				account.addProperty("thirdPratyId", thirdPartyId);
				account.addProperty("createTime", System.currentTimeMillis());
				user.add("account", account);
			}
			account.addProperty("nickName", request.param("nickname", ""));
			account.addProperty("picAddress", request.param("picAddress", ""));
			account.addProperty("token", UUID.randomUUID().toString());
			account.addProperty("signedIn", true);
			account.addProperty("firstAccess", first);
			account = account.deepCopy();
			baby = user.getAsJsonObject("baby");
			baby = baby == null ? null : baby.deepCopy();
		}
		account.remove("signedIn");
		account.addProperty("sid", request.param("sid", ""));
		account.addProperty("profile", request.param("profile", "general_child"));
		if (baby != null) {
			account.addProperty("babyInfo", baby.toString());
		}
		return Reply.json(account);
	}

	/** Ends the session of the signed-in user the request names; its token is no longer good. */
	private static Reply logout(Backend backend, Request request) {
		String uid = request.param("uid", "");
		if (uid.isEmpty()) {
			return Reply.json(Routes.result(false, "not signed in"));
		}
		synchronized (backend.state()) {
			JsonObject account = backend.state().user("uid:" + uid).getAsJsonObject("account");
			if (account == null || !account.get("signedIn").getAsBoolean()) {
				return Reply.json(Routes.result(false, "not signed in"));
			}
			account.addProperty("signedIn", false);
			account.remove("token");
		}
		return Reply.json(Routes.result(true, ""));
	}
}
