package unnamed;

import android.support.v4.util.ArrayMap;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * An API request. start() calls onPreExecute, generalUrl and getPostParams on the calling thread,
 * runs the call on a background thread and gives the outcome on the main thread: the body parsed
 * into the class passed to start (the raw String when none, a JSONObject for JSONObject.class),
 * onAuthFailure for HTTP 401/403, else onError.
 */
public abstract class BaseApiTask<T> {

	public enum Priority {
		LOW, NORMAL, HIGH, IMMEDIATE
	}

	public static final int GET = HttpEngine.GET;
	public static final int POST = HttpEngine.POST;

	private static final int DEFAULT_TIMEOUT_MS = 5000;

	protected abstract String generalUrl();

	protected abstract void onSuccess(T result);

	protected abstract void onAuthFailure(int errorCode);

	protected abstract void onError(int statusCode, ApiError error);

	protected void onPreExecute() {
	}

	/**
	 * The form sent by a POST.
	 */
	protected ArrayMap<String, String> getPostParams() {
		return null;
	}

	/**
	 * Files sent with the POST form as a multipart body.
	 */
	public Map<String, File> getFileUploads() {
		return null;
	}

	/**
	 * Whether a failed connection is tried once more.
	 */
	protected boolean needRetry() {
		return true;
	}

	protected int getTimeOutMs() {
		return DEFAULT_TIMEOUT_MS;
	}

	protected Priority setPriority() {
		return Priority.NORMAL;
	}

	public void start(Class clazz) {
		start(GET, clazz);
	}

	/**
	 * Gives the raw response String.
	 */
	public void start(int method) {
		start(method, null);
	}

	/**
	 * @param method GET (0) or POST (1)
	 */
	public void start(int method, final Class clazz) {
		onPreExecute();
		final String url = generalUrl();
		final Map<String, String> params = method == POST ? getPostParams() : null;
		final Map<String, File> files = method == POST ? getFileUploads() : null;
		final int timeout = getTimeOutMs();
		final int retries = needRetry() ? 1 : 0;
		final int httpMethod = method == POST ? POST : GET;
		Priority priority = setPriority();
		HttpEngine.submit((priority == null ? Priority.NORMAL : priority).ordinal(), new Runnable() {
			@Override
			public void run() {
				deliver(call(httpMethod, url, params, files, timeout, retries, clazz));
			}
		});
	}

	private Outcome call(int method, String url, Map<String, String> params, Map<String, File> files,
			int timeout, int retries, Class clazz) {
		if (StringUtils.isEmpty(url)) {
			return Outcome.error(0, new ApiError(0, "no url", null));
		}
		HttpEngine.Response response = HttpEngine.execute(method, url, params, files, timeout, retries);
		if (response.status == 0) {
			return Outcome.error(0, new ApiError(0, "no response from " + url, response.error));
		}
		if (response.status == 401 || response.status == 403) {
			return Outcome.authFailure(response.status);
		}
		if (!response.isSuccess()) {
			return Outcome.error(response.status, new ApiError(response.status,
					"HTTP " + response.status + " from " + url + ": " + response.body, null));
		}
		try {
			Object result;
			if (clazz == null || clazz == String.class) {
				result = response.body;
			} else if (clazz == JSONObject.class) {
				result = new JSONObject(response.body);
			} else {
				result = JsonUtils.GSON.fromJson(response.body, clazz);
			}
			return Outcome.success(result);
		} catch (Exception e) {
			return Outcome.error(response.status, new ApiError(response.status,
					"unreadable response from " + url, e));
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(final Outcome outcome) {
		HttpEngine.postToMain(new Runnable() {
			@Override
			public void run() {
				if (outcome.error != null) {
					onError(outcome.status, outcome.error);
				} else if (outcome.authFailure) {
					onAuthFailure(outcome.status);
				} else {
					onSuccess((T) outcome.result);
				}
			}
		});
	}

	private static final class Outcome {
		int status;
		boolean authFailure;
		Object result;
		ApiError error;

		static Outcome success(Object result) {
			Outcome o = new Outcome();
			o.status = 200;
			o.result = result;
			return o;
		}

		static Outcome authFailure(int status) {
			Outcome o = new Outcome();
			o.status = status;
			o.authFailure = true;
			return o;
		}

		static Outcome error(int status, ApiError error) {
			Outcome o = new Outcome();
			o.status = status;
			o.error = error;
			return o;
		}
	}
}
