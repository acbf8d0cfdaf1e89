/*
 * Subclass of BaseDetailedException that adds no fields or behaviour; each constructor forwards
 * its message and cause to the matching superclass constructor.
 */
package unnamed;

/**
 * 扩展 {@link BaseDetailedException}
 *
 */
public class DetailedSetException extends BaseDetailedException {

    private static final long serialVersionUID = 1002854668862145298L;

    public DetailedSetException() {
        super();
    }

    public DetailedSetException(String message) {
        super(message);
    }

    public DetailedSetException(Throwable cause) {
        super(cause);
    }

    public DetailedSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
