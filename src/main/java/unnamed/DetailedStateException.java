/*
 * Subclass of BaseException that adds no fields or behaviour; each constructor forwards its
 * message and cause to the matching superclass constructor.
 */
package unnamed;

/**
 * 扩展 {@link BaseException}
 *
 */
public class DetailedStateException extends BaseException {
    private static final long serialVersionUID = -2132733164534544788L;

    public DetailedStateException() {
        super();
    }

    public DetailedStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public DetailedStateException(String message) {
        super(message);
    }

    public DetailedStateException(Throwable cause) {
        super(cause);
    }
}
