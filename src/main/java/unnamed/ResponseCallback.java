package unnamed;

/**
 * Receives the outcome of a raw request: the status (200 on success) and the body, null on
 * failure.
 */
public abstract class ResponseCallback {

	public abstract void onResult(int status, String response);
}
