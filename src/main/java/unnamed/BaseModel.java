package unnamed;

import java.io.Serializable;

/**
 * Base of the JSON models passed between screens.
 */
public class BaseModel implements Serializable {
}
