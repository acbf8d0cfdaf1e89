/*
 * Subclass of BaseRuntimeException that adds nothing; its constructors forward the message and
 * cause, so handlers for the base class also catch it.
 */
package unnamed;

/**
 * 扩展 {@link BaseRuntimeException}
 */
public class WrappedRuntimeException extends BaseRuntimeException {
    private static final long serialVersionUID = -3599813072560026919L;

    public WrappedRuntimeException() {
    }

    public WrappedRuntimeException(String message) {
        super(message);
    }

    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }

    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
