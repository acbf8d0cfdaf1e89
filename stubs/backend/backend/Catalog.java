// Part of the backend stand-in (see Backend): the fixed data it serves, read from catalog.json
// next to this package (stubs/backend/catalog.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Catalog {

	static final String FILE = "catalog.json";

	private final JsonObject root;

	Catalog(JsonObject root) {
		this.root = root;
	}

	/**
	 * Reads stubs/backend/catalog.json: from the system property backend.catalog, from the
	 * project root (the working directory of mvn and of the start command), from above the class
	 * folder, or from the class path.
	 */
	public static Catalog load() throws IOException {
		String property = System.getProperty("backend.catalog");
		if (property != null) {
			return read(new File(property));
		}
		File file = new File("stubs/backend/" + FILE);
		if (file.isFile()) {
			return read(file);
		}
		try {
			File dir = new File(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParentFile()) {
				file = new File(dir, "stubs/backend/" + FILE);
				if (file.isFile()) {
					return read(file);
				}
			}
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
			// fall through to the class path
		}
		InputStream in = Catalog.class.getResourceAsStream("/" + FILE);
		if (in == null) {
			throw new IOException("stubs/backend/" + FILE + " not found");
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Catalog(JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	/** Reads the file, then adds the top-level entries of each area's file in the catalog/ folder beside it. */
	private static Catalog read(File file) throws IOException {
		JsonObject root = parse(file);
		File[] parts = new File(file.getParentFile(), "catalog").listFiles((dir, name) -> name.endsWith(".json"));
		if (parts != null) {
			java.util.Arrays.sort(parts);
			for (File part : parts) {
				for (java.util.Map.Entry<String, JsonElement> e : parse(part).entrySet()) {
					root.add(e.getKey(), e.getValue());
				}
			}
		}
		return new Catalog(root);
	}

	private static JsonObject parse(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	public JsonObject root() {
		return root;
	}

	/** The named object, or an empty one. */
	public JsonObject object(String name) {
		JsonElement e = root.get(name);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** The named array, or an empty one. */
	public JsonArray array(String name) {
		JsonElement e = root.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
