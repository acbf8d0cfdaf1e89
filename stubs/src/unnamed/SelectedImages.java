package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the image picker library's Constant.imageList (ImageSelector): the paths selected
 * in the current pick.
 */
public class SelectedImages {
	public static List<String> paths = new ArrayList<>();
}
