// Part of the backend stand-in (see Backend): the paths of the character, question cards.
// Question cards: the catalog's "characterCards" in turn, each user at his own place in the round;
// a spoken answer is right when, less spaces, punctuation and case, it holds the answer of the
// question (one of the cards or of the videos' "playQuestions"); the answers, option scores and the
// time knowledge cards stayed are kept per user. The character's downloadable animations
// ("characterActions") are served as zips made here from plain data: config.json, a skeleton with
// one animation of the given duration, its atlas, a plain picture and a silent sound. A return card
// ("characterRtnCards", each once per user) comes when the app was away "rtnAwaySeconds" or more; it
// joins the user's photos of the knowledge atlas (ChatRoutes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static backend.State.array;

final class CharacterRoutes {

	private static final String CARD_POS = "questionCardPos";
	private static final String ANSWERS = "questionAnswers";
	private static final String SCORES = "questionScores";
	private static final String CARD_RECORDS = "cardRecords";
	private static final String RTN_GIVEN = "rtnCardsGiven";

	private CharacterRoutes() {
	}

	static void install(Backend backend) {
		backend.route("/edu/question/getQuestionCards.json", request -> questionCards(backend, request));
		backend.route("/edu/question/checkAudioAnswer.json", request -> checkAnswer(backend, request));
		backend.route("/edu/question/updateSelectAnswerHistory.json", request -> score(backend, request));
		backend.route("/edu/card/recordCard.json", request -> recordCard(backend, request));
		backend.route("/edu/card/getRtnCard.json", request -> rtnCard(backend, request));
		backend.route("/edu/action/getAllActionResources.json", request -> actions(backend));
		for (JsonElement e : backend.catalog().array("characterActions")) {
			JsonObject action = e.getAsJsonObject();
			byte[] zip = actionZip(action);
			backend.route("/" + actionPath(action), request -> new Reply(200, "application/zip", zip));
		}
		List<JsonObject> pics = new ArrayList<>();
		PlayRoutes.collect(backend.catalog().array("characterCards"), "picId", null, pics);
		for (JsonObject pic : pics) {
			HomeRoutes.routeImage(backend, picPath(pic.get("picId").getAsString()));
		}
		for (JsonElement e : backend.catalog().array("characterRtnCards")) {
			ChatRoutes.routePhoto(backend, e.getAsJsonObject().get("picId").getAsString());
		}
	}

	/** QuestionCardContent: the next size cards (at most 5) of the round, with their media addresses. */
	private static Reply questionCards(Backend backend, Request request) {
		JsonArray all = backend.catalog().array("characterCards");
		int size = Math.max(0, Math.min(5, request.intParam("size", 5)));
		JsonArray cards = new JsonArray();
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			int pos = user.has(CARD_POS) ? user.get(CARD_POS).getAsInt() : 0;
			for (int i = 0; i < size && all.size() > 0; i++) {
				cards.add(served(backend, all.get(pos % all.size()).getAsJsonObject()));
				pos++;
			}
			user.addProperty(CARD_POS, all.size() == 0 ? 0 : pos % all.size());
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("cards", cards);
		return Reply.json(out);
	}

	/** QuestionContent: whether the answer heard holds the question's answer; kept in the user's answers. */
	private static Reply checkAnswer(Backend backend, Request request) {
		String qid = request.param("qid", "");
		String heard = request.param("answer", "");
		JsonObject question = question(backend, qid);
		if (question == null) {
			return Reply.json(Routes.result(false, "no such question: " + qid));
		}
		if (!question.has("answer") || heard.isEmpty()) {
			return Reply.json(Routes.result(false, heard.isEmpty() ? "answer is required" : "not a spoken question"));
		}
		String expected = normal(question.get("answer").getAsString());
		boolean right = !expected.isEmpty() && normal(heard).contains(expected);
		JsonObject answer = new JsonObject();
		answer.addProperty("qid", qid);
		answer.addProperty("answer", heard);
		answer.addProperty("right", right);
		synchronized (backend.state()) {
			array(backend.state().user(request.userKey()), ANSWERS).add(answer);
		}
		Map<String, Object> out = Routes.result(true, right ? "" : "答错了");
		out.put("answerRs", right);
		return Reply.json(out);
	}

	/** Keeps how many of the taps on an option question's choices were right. */
	private static Reply score(Backend backend, Request request) {
		String qid = request.param("qid", "");
		int right = request.intParam("right", -1);
		int total = request.intParam("total", -1);
		if (question(backend, qid) == null) {
			return Reply.json(Routes.result(false, "no such question: " + qid));
		}
		if (right < 0 || total < right) {
			return Reply.json(Routes.result(false, "right and total must be counts, right no more than total"));
		}
		JsonObject score = new JsonObject();
		score.addProperty("qid", qid);
		score.addProperty("right", right);
		score.addProperty("total", total);
		synchronized (backend.state()) {
			array(backend.state().user(request.userKey()), SCORES).add(score);
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** Keeps how long (ms) a knowledge card was shown. */
	private static Reply recordCard(Backend backend, Request request) {
		String picId = request.param("picId", "");
		String audioId = request.param("audioId", "");
		long stay;
		try {
			stay = Long.parseLong(request.param("stayTime", ""));
		} catch (NumberFormatException e) {
			return Reply.json(Routes.result(false, "stayTime must be a number"));
		}
		if (picId.isEmpty() || audioId.isEmpty() || stay < 0) {
			return Reply.json(Routes.result(false, "picId, audioId and stayTime are required"));
		}
		JsonObject record = new JsonObject();
		record.addProperty("picId", picId);
		record.addProperty("audioId", audioId);
		record.addProperty("stayTime", stay);
		synchronized (backend.state()) {
			array(backend.state().user(request.userKey()), CARD_RECORDS).add(record);
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** TravelContent: after rtnAwaySeconds away, the next return card the user has not had. */
	private static Reply rtnCard(Backend backend, Request request) {
		long lastAlive;
		try {
			lastAlive = Long.parseLong(request.param("lastAliveTime", ""));
		} catch (NumberFormatException e) {
			return Reply.json(Routes.result(false, "lastAliveTime is required"));
		}
		Map<String, Object> out = Routes.result(true, "");
		long away = System.currentTimeMillis() - lastAlive;
		if (away < backend.catalog().object("characterConfig").get("rtnAwaySeconds").getAsLong() * 1000) {
			return Reply.json(out);
		}
		JsonArray cards = backend.catalog().array("characterRtnCards");
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(request.userKey());
			int given = user.has(RTN_GIVEN) ? user.get(RTN_GIVEN).getAsInt() : 0;
			if (given < cards.size()) {
				JsonObject card = cards.get(given).getAsJsonObject();
				user.addProperty(RTN_GIVEN, given + 1);
				array(user, ChatRoutes.ALBUM_PHOTOS).add(card.deepCopy());
				out.put("xiaoWaCard", ChatRoutes.photo(backend, card));
			}
		}
		return Reply.json(out);
	}

	/** WaquShowContent: the hint interval and each animation's version and zip. */
	private static Reply actions(Backend backend) {
		JsonArray actions = new JsonArray();
		for (JsonElement e : backend.catalog().array("characterActions")) {
			JsonObject action = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.addProperty("id", action.get("id").getAsString());
			out.addProperty("version", action.get("version").getAsString());
			out.addProperty("downloadUrl", backend.baseUrl() + actionPath(action));
			actions.add(out);
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("changeIntervalSec", backend.catalog().object("characterConfig").get("changeIntervalSec"));
		out.put("action", actions);
		return Reply.json(out);
	}

	/** A card of the catalog with its sound and picture addresses. */
	private static JsonObject served(Backend backend, JsonObject card) {
		JsonObject out = card.deepCopy();
		if (out.has("question")) {
			JsonObject question = out.getAsJsonObject("question");
			PlayRoutes.addAudioUrls(backend, question);
			List<JsonObject> pics = new ArrayList<>();
			PlayRoutes.collect(question, "picId", null, pics);
			for (JsonObject pic : pics) {
				pic.addProperty("picAddress", backend.baseUrl() + picPath(pic.get("picId").getAsString()));
				pic.addProperty("isGif", false);
			}
		}
		if (out.has("xiaoWaCard")) {
			JsonObject photo = out.getAsJsonObject("xiaoWaCard");
			photo.addProperty("audioUrl", PlayRoutes.audioUrl(backend, photo.get("audioId").getAsString()));
			photo.addProperty("bigPicAddress", backend.baseUrl() + picPath(photo.get("picId").getAsString()));
			photo.addProperty("smallPicAddress", backend.baseUrl() + picPath(photo.get("picId").getAsString()));
		}
		return out;
	}

	/** The question qid of the cards or of the videos. */
	private static JsonObject question(Backend backend, String qid) {
		List<JsonObject> questions = new ArrayList<>();
		PlayRoutes.collect(backend.catalog().array("characterCards"), "qid", null, questions);
		PlayRoutes.collect(backend.catalog().array("playQuestions"), "qid", null, questions);
		for (JsonObject question : questions) {
			if (question.get("qid").getAsString().equals(qid)) {
				return question;
			}
		}
		return null;
	}

	/** Lower case, without spaces, punctuation and symbols. */
	private static String normal(String text) {
		return text.replaceAll("[\\s\\p{P}\\p{S}]", "").toLowerCase(Locale.ROOT);
	}

	/** The files of one animation, under its id, as the app unpacks them into its action folder. */
	private static byte[] actionZip(JsonObject action) {
		String id = action.get("id").getAsString();
		String name = action.get("name").getAsString();
		double duration = action.get("duration").getAsDouble();
		String config = "{\"name\":\"" + name + "\",\"version\":" + action.get("version").getAsString() + "}";
		String skeleton = "{\"skeleton\":{\"spine\":\"3.6\",\"width\":64,\"height\":64},"
				+ "\"bones\":[{\"name\":\"root\"}],\"slots\":[{\"name\":\"body\",\"bone\":\"root\",\"attachment\":\"body\"}],"
				+ "\"skins\":{\"default\":{\"body\":{\"body\":{\"width\":64,\"height\":64}}}},"
				+ "\"animations\":{\"" + name + "\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},"
				+ "{\"time\":" + duration + ",\"angle\":0}]}}}}}";
		String atlas = "\naction.png\nsize: 64,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
				+ "body\n  rotate: false\n  xy: 0, 0\n  size: 64, 64\n  orig: 64, 64\n  offset: 0, 0\n  index: -1\n";
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				put(zip, id + "/", null);
				put(zip, id + "/action/", null);
				put(zip, id + "/config.json", config.getBytes(StandardCharsets.UTF_8));
				put(zip, id + "/action/action.json", skeleton.getBytes(StandardCharsets.UTF_8));
				put(zip, id + "/action/action.atlas", atlas.getBytes(StandardCharsets.UTF_8));
				put(zip, id + "/action/action.png", picture());
				put(zip, id + "/action/action.mp3", PlayRoutes.silence(duration));
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A file, or with no data a folder, as zip tools list them: each folder before its files. */
	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		if (data != null) {
			zip.write(data);
		}
		zip.closeEntry();
	}

	/** A plain 64x64 picture. */
	private static byte[] picture() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, 0xff8fd16a);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String actionPath(JsonObject action) {
		return "action/" + action.get("id").getAsString() + ".zip";
	}

	private static String picPath(String picId) {
		return "img/question/" + picId + ".png";
	}
}
