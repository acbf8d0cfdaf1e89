// Part of the backend stand-in (see Backend): one answer.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

	public final int status;
	public final String contentType;
	public final byte[] body;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** 200 with obj as JSON. */
	public static Reply json(Object obj) {
		return new Reply(200, "application/json; charset=utf-8",
				Backend.gson().toJson(obj).getBytes(StandardCharsets.UTF_8));
	}

	/** An HTTP error with {"success":false,"msg":msg}. */
	public static Reply error(int status, String msg) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("success", false);
		body.put("msg", msg);
		return new Reply(status, "application/json; charset=utf-8",
				Backend.gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}
}
