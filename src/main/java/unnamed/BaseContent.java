package unnamed;

import java.io.Serializable;

/**
 * Base of the JSON response classes.
 */
public class BaseContent implements Serializable {
}
