/*
 * Supplies empty auth-failure and error handlers so API tasks may ignore both.
 */
package unnamed;

public abstract class AbstractApiTask<T> extends BaseApiTask<T> {
    @Override
    protected void onAuthFailure(int failureCode) {

    }

    @Override
    protected void onError(int what, ApiError error) {

    }
}
