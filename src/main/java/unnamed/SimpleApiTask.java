package unnamed;

/**
 * A task with a single failure hook: an auth failure also goes to onError.
 */
public abstract class SimpleApiTask extends BaseApiTask<Object> {

	@Override
	protected void onAuthFailure(int errorCode) {
		onError(errorCode, new ApiError(errorCode, "auth failure", null));
	}
}
