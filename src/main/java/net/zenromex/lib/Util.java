package net.zenromex.lib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers.
 */
public class Util {

	/**
	 * Returns a new, modifiable list of the items that belong, in iteration order.
	 */
	public static <T> List<T> searchIterable(Iterable<T> iterable, Predicate<T> predicate) {
		List<T> result = new ArrayList<T>();
		for (T item : iterable) {
			if (predicate.belongs(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Replaces the file's contents with the given bytes.
	 */
	public static void writeFile(File file, byte[] contents) throws IOException {
		// Creates the file if it is absent and truncates it first, so shorter contents leave no
		// old bytes behind.
		Files.write(file.toPath(), contents);
	}

}
