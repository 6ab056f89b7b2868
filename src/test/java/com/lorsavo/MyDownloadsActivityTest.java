/*
 * Checks what the two tabs of MyDownloadsActivity list from files saved under Pictures and Movies:
 * each tab keeps only its own file type, puts FastSave's folder before InstaSave's, orders each
 * folder with the larger second argument of save first, and lays out three pictures or two videos
 * to a row. A tab with items has no empty message, an empty tab has one, and re-created views must
 * not show a file twice.
 */
package com.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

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
		// skipped.png has the largest value yet is absent, so only .jpg files count as pictures;
		// b2 (2000_000) comes before b1 (1000_000).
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

	@Test
	public void newViewsOfTheListsShowEachFileOnce() throws Exception {
		save("Pictures/FastSave/a.jpg", 2000_000);
		save("Pictures/FastSave/b.jpg", 1000_000);
		save("Movies/FastSave/v.mp4", 1000_000);
		launch();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		AlbumFragment videos = AlbumFragment.instance;
		// Loads are held in work instead of running, so the detach and attach steps below all
		// happen before any load finishes.
		List<Runnable> work = holdWork();
		// Twice a new view for the same fragments, as a pager detaches and re-attaches them,
		// while the loads of both views still run.
		FragmentManager fragments = activity.getSupportFragmentManager();
		for (int i = 0; i < 2; i++) {
			fragments.beginTransaction().detach(pictures).detach(videos).commitNow();
			fragments.beginTransaction().attach(pictures).attach(videos).commitNow();
		}
		// Each held load delivers only now, after both views were replaced twice, and each file
		// must still appear exactly once.
		for (Runnable load : work)
			load.run();
		idle();
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), shown(pictures));
		assertEquals(Arrays.asList("v.mp4"), shown(videos));
	}
}
