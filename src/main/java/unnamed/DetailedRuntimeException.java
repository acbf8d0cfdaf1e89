/*
 * Subclass of BaseRuntimeException that adds nothing; its constructors forward the message and
 * cause, so handlers for the base class also catch it.
 */
package unnamed;

/**
 * 扩展 {@link BaseRuntimeException}
 */
public class DetailedRuntimeException extends BaseRuntimeException {
    private static final long serialVersionUID = -3599813072560026919L;

    public DetailedRuntimeException() {
    }

    public DetailedRuntimeException(String message) {
        super(message);
    }

    public DetailedRuntimeException(Throwable cause) {
        super(cause);
    }

    public DetailedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
