package unnamed;

/**
 * Thrown by Session.getUserInfo when no user is in the session.
 */
public class SessionException extends Exception {

	public SessionException(String message) {
		super(message);
	}
}
