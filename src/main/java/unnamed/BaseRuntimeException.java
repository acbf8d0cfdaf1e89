/*
 * Unchecked exception base that adds no state of its own; its constructors pass the message and
 * cause straight to RuntimeException.
 */
package unnamed;

/**
 * 扩展 {@link RuntimeException}
 */
public class BaseRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -3599813072560026919L;

    public BaseRuntimeException() {
    }

    public BaseRuntimeException(String message) {
        super(message);
    }

    public BaseRuntimeException(Throwable cause) {
        super(cause);
    }

    public BaseRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
