package unnamed;

/**
 * Base of the unchecked exceptions raised while values are built and set.
 */
public class BaseDetailedException extends RuntimeException {

    private static final long serialVersionUID = -3343539844166592557L;

    public BaseDetailedException() {
        super();
    }

    public BaseDetailedException(String message) {
        super(message);
    }

    public BaseDetailedException(Throwable cause) {
        super(cause);
    }

    public BaseDetailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
