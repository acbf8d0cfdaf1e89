package unnamed;

/**
 * Raised when a value can't be resolved.
 */
public class BaseException extends BaseDetailedException {

    private static final long serialVersionUID = -6280627846071966243L;

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
