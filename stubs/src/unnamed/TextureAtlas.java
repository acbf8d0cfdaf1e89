package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libGDX's TextureAtlas (com.badlogic.gdx.graphics.g2d.TextureAtlas). Without GL no
 * texture is loaded: it reads the page and region names from the .atlas text. A file that can't be
 * read gives an empty atlas.
 */
public class TextureAtlas {
	private final List<String> pages = new ArrayList<>();
	private final List<String> regions = new ArrayList<>();

	public TextureAtlas(FileHandle packFile) {
		String text;
		try {
			text = packFile.readString();
		} catch (IOException e) {
			return;
		}
		// A page starts after a blank line with its image name, followed by "key: value" lines;
		// each other line without a colon names a region of that page.
		boolean pageNext = true;
		for (String line : text.split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				pageNext = true;
			} else if (pageNext) {
				pages.add(trimmed);
				pageNext = false;
			} else if (trimmed.indexOf(':') < 0) {
				regions.add(trimmed);
			}
		}
	}

	public void dispose() {
		pages.clear();
		regions.clear();
	}
}
