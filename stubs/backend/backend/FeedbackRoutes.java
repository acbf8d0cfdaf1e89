// Part of the backend stand-in (see Backend): the paths of feedback. The feedback host
// keeps each feedback it takes, with its screenshot, under the user who sent it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

final class FeedbackRoutes {

	private static final int MAX_INFO = 500;
	private static final int MAX_CONTACT = 25;

	private FeedbackRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/send.json", request -> send(backend, request));
	}

	private static Reply send(Backend backend, Request request) {
		String info = request.param("info", "");
		String contact = request.param("contact", "");
		if (info.trim().isEmpty() || info.length() > MAX_INFO) {
			return Reply.error(400, "info must be 1 to " + MAX_INFO + " characters");
		}
		if (contact.length() > MAX_CONTACT) {
			return Reply.error(400, "contact is longer than " + MAX_CONTACT);
		}
		JsonObject feedback = new JsonObject();
		for (Map.Entry<String, String> e : request.params.entrySet()) {
			feedback.addProperty(e.getKey(), e.getValue());
		}
		byte[] screen = request.files.get("screen");
		if (screen != null) {
			feedback.addProperty("screen", Base64.getEncoder().encodeToString(screen));
		}
		feedback.addProperty("received", System.currentTimeMillis());
		int count;
		synchronized (backend.state()) {
			JsonArray kept = State.array(backend.state().user(request.userKey()), "feedback");
			kept.add(feedback);
			count = kept.size();
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("count", count);
		return Reply.json(out);
	}
}
