/*
 * Asserts nothing; its output is the printed lists, built through AppTest's emulated storage and
 * launch.
 */
package com.lorsavo;

import android.support.v4.app.Fragment;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command (see README): copies the files of the folder in -Dfolder into the emulated
 * external storage under the same relative paths, starts MyDownloadsActivity, and prints what
 * each tab shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws IOException {
		Path folder = Paths.get(System.getProperty("folder", "."));
		try (Stream<Path> files = Files.walk(folder)) {
			// Casting the stream's iterator to Iterable lets a plain loop call Files.copy, whose
			// IOException a lambda could not throw.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path target = storage.toPath().resolve(folder.relativize(file).toString());
				Files.createDirectories(target.getParent());
				// Attributes such as the modification time are kept; a file already in storage
				// makes the copy fail.
				Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		launch();
		print("Pictures", SavedImagesFragment.instance);
		print("Videos", AlbumFragment.instance);
	}

	private static void print(String tab, Fragment fragment) {
		System.out.println(tab + " tab:");
		List<String> names = shown(fragment);
		// An empty tab prints its empty message in place of names.
		if (names.isEmpty())
			names.add(emptyMessage(fragment));
		for (String name : names)
			System.out.println("  " + name);
	}
}
