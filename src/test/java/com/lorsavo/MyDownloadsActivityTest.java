package com.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.GridLayoutManager;

import org.junit.Test;

import java.util.Arrays;

public class MyDownloadsActivityTest extends AppTest {

	@Test
	public void picturesTabListsEachFolderNewestFirstThreeToARow() throws Exception {
		// InstaSave's files are the newest, yet FastSave's come first.
		save("Pictures/InstaSave/a1.jpg", 3000_000);
		save("Pictures/InstaSave/a2.jpg", 4000_000);
		save("Pictures/InstaSave/skipped.png", 5000_000);
		save("Pictures/FastSave/b1.jpg", 1000_000);
		save("Pictures/FastSave/b2.jpg", 2000_000);
		launch();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		assertEquals(Arrays.asList("b2.jpg", "b1.jpg", "a2.jpg", "a1.jpg"), shown(pictures));
		assertEquals(3, ((GridLayoutManager) grid(pictures).getLayoutManager()).getSpanCount());
		assertNull(emptyMessage(pictures));
		assertEquals("You don't have any saved videos", emptyMessage(AlbumFragment.instance));
	}

	@Test
	public void videosTabListsEachFolderNewestFirstTwoToARow() throws Exception {
		save("Movies/InstaSave/a1.mp4", 3000_000);
		save("Movies/InstaSave/a2.mp4", 4000_000);
		save("Movies/FastSave/b1.mp4", 1000_000);
		save("Movies/FastSave/b2.mp4", 2000_000);
		save("Movies/FastSave/skipped.jpg", 5000_000);
		launch();
		AlbumFragment videos = AlbumFragment.instance;
		assertEquals(Arrays.asList("b2.mp4", "b1.mp4", "a2.mp4", "a1.mp4"), shown(videos));
		assertEquals(2, ((GridLayoutManager) grid(videos).getLayoutManager()).getSpanCount());
		assertNull(emptyMessage(videos));
		assertEquals("You don't have any saved pictures", emptyMessage(SavedImagesFragment.instance));
	}
}
