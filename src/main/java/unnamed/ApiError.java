package unnamed;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and the cause.
 */
public class ApiError extends Exception {

	public final int statusCode;

	public ApiError(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}
}
