/*
 * Unchecked state exception with no extra fields; each constructor forwards its message and cause
 * to RuntimeException, independent of BaseRuntimeException.
 */
package unnamed;

/**
 * 运行时状态异常
 *
 */
public class BaseStateException extends RuntimeException {
    private static final long serialVersionUID = -801836224808304381L;

    public BaseStateException() {
    }

    public BaseStateException(String message) {
        super(message);
    }

    public BaseStateException(Throwable cause) {
        super(cause);
    }

    public BaseStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
