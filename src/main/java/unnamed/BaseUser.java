package unnamed;

import java.io.Serializable;

/**
 * Base of the user model.
 */
public class BaseUser implements Serializable {
}
