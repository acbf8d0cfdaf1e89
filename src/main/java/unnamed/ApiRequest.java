package unnamed;

/**
 * A request whose result is the raw response String. Subclasses take it either in
 * onSuccess(Object) or in onSuccess(String).
 */
public abstract class ApiRequest extends BaseApiTask<Object> {

	@Override
	protected void onSuccess(Object result) {
		onSuccess((String) result);
	}

	protected void onSuccess(String result) {
	}

	public void start() {
		start(GET);
	}
}
