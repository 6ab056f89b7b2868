/*
 * Drives both tabs through real saved files and checks every action of the long-press dialog and
 * of the selection menu. Each test saves files, launches, acts through the AppTest helpers, and
 * reads the outcome from started intents, toasts, dialogs, the media scanner shadow and the cells
 * shown. Files with later modification times are expected in the earlier cells. In the pictures
 * dialog the rows are details, share, repost, delete, wallpaper, hide and select; the videos
 * dialog has no wallpaper row, so there hide is 4 and select is 5.
 */
package com.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import instastory.video.saver.IFrameActivity;
import instastory.video.saver.MyApplication;
import instastory.video.saver.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListActionsTest extends AppTest {

	@Test
	public void detailsOpensThePostOnlyForNamesWithTheMarker() throws Exception {
		// This file is newer than old.jpg, so it is cell 0, and its "___" marker lets details open
		// the post screen with the file's path.
		File post = save("Pictures/FastSave/pic___CODE.jpg", 2000_000);
		save("Pictures/FastSave/old.jpg", 1000_000);
		File video = save("Movies/FastSave/vid___CODE.mp4", 1000_000);
		launch();
		choose(SavedImagesFragment.instance, 0, 0);
		Intent intent = started();
		assertEquals(IFrameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(post.getAbsolutePath(), intent.getStringExtra("filePath"));
		// old.jpg has no marker, so no screen starts and a toast explains why.
		choose(SavedImagesFragment.instance, 1, 0);
		assertNull(started());
		assertEquals("Post information available for newly saved pictures after recent Update",
				ShadowToast.getTextOfLatestToast());
		// The video's name carries the marker too, so details opens the post screen for it.
		choose(AlbumFragment.instance, 0, 0);
		assertEquals(video.getAbsolutePath(), started().getStringExtra("filePath"));
	}

	@Test
	public void shareSendsTheFileUriThroughAChooser() throws Exception {
		File picture = save("Pictures/FastSave/a.jpg", 1000_000);
		File video = save("Movies/FastSave/b.mp4", 1000_000);
		launch();
		choose(SavedImagesFragment.instance, 0, 1);
		// Share starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		choose(AlbumFragment.instance, 0, 1);
		send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void repostGoesToInstagramOrSaysItIsMissing() throws Exception {
		File video = save("Movies/FastSave/b.mp4", 1000_000);
		save("Pictures/FastSave/a.jpg", 1000_000);
		launch();
		choose(AlbumFragment.instance, 0, 2);
		Intent intent = started();
		// Repost targets that app's package directly and attaches the file's URI.
		assertEquals("com.instagram.android", intent.getPackage());
		assertEquals(Uri.fromFile(video), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// No app of that package takes it here.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With the unresolved start now throwing, the test expects a toast instead of a started
		// screen.
		choose(SavedImagesFragment.instance, 0, 2);
		assertEquals("Instagram is not installed on your phone to perform repost",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsCell() throws Exception {
		File newer = save("Pictures/FastSave/new.jpg", 2000_000);
		File older = save("Pictures/FastSave/old.jpg", 1000_000);
		launch();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		// Row 3 is delete; cancelling must leave both the file and its cell.
		choose(pictures, 0, 3);
		click(R.id.rlCancel);
		assertTrue(newer.exists());
		assertEquals(2, shown(pictures).size());
		choose(pictures, 0, 3);
		// Confirming deletes the file and drops its cell without a reload.
		click(R.id.rlDelete);
		assertFalse(newer.exists());
		assertEquals(Arrays.asList("old.jpg"), shown(pictures));
		choose(pictures, 0, 3);
		click(R.id.rlDelete);
		assertFalse(older.exists());
		// Each deleted file was scanned once, so the media store drops both.
		assertEquals(paths(newer, older), ShadowMediaScannerConnection.getSavedPaths());
		// Deleting the last cell shows the empty message.
		assertEquals("You don't have any saved pictures", emptyMessage(pictures));
	}

	@Test
	public void aFailedDeleteLeavesTheFileInTheGallery() throws Exception {
		// A folder with a file in it cannot be deleted.
		File folder = save("Movies/FastSave/stuck.mp4/inside.mp4", 1000_000).getParentFile();
		launch();
		choose(AlbumFragment.instance, 0, 3);
		click(R.id.rlDelete);
		assertTrue(folder.exists());
		// A failed delete scans nothing, so the gallery keeps its entry.
		assertEquals(paths(), ShadowMediaScannerConnection.getSavedPaths());
	}

	/**
	 * WallpaperSet stands in for the platform WallpaperManager so the test can read the bitmap
	 * that was set.
	 */
	@Test
	@Config(shadows = WallpaperSet.class)
	public void wallpaperIsSetFromThePicture() throws Exception {
		save("Pictures/FastSave/a.jpg", 1000_000);
		launch();
		choose(SavedImagesFragment.instance, 0, 4);
		// The saved JPEG is 8 pixels wide, so a width of 8 means the picture was set at its own
		// size.
		assertEquals(8, WallpaperSet.bitmap.getWidth());
		assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideWithoutTheLockerOffersToInstallIt() throws Exception {
		save("Pictures/FastSave/a.jpg", 1000_000);
		launch();
		choose(SavedImagesFragment.instance, 0, 5);
		// Without the locker, hide offers to install it; the positive button opens the store link
		// first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=smart.calculator.gallerylock"), started().getData());
	}

	@Test
	public void hideOneItemMovesOrCopiesItIntoTheLocker() throws Exception {
		File a = save("Pictures/FastSave/a.jpg", 2000_000);
		save("Pictures/FastSave/b.jpg", 1000_000);
		launch();
		// Installed after launch; the check happens only when hide is chosen.
		installLocker();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		choose(pictures, 0, 5);
		// In the hide dialog, rlCancel copies into the locker with doCut false, and rlDelete moves
		// with doCut true.
		click(R.id.rlCancel);
		IntentForResult copy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("ACTION_LOCK_FROM_SHARE_ACTIVITY", copy.intent.getAction());
		assertFalse(copy.intent.getBooleanExtra("doCut", true));
		assertEquals("insta_pics", copy.intent.getStringExtra("type"));
		assertEquals(Arrays.asList(a.getAbsolutePath()), copy.intent.getStringArrayListExtra(Intent.EXTRA_STREAM));
		// FragmentActivity keeps the fragment's own request code in the low 16 bits, so the mask
		// reads 215 for pictures; videos use 216.
		assertEquals(215, copy.requestCode & 0xffff);
		// A copy that returns OK leaves both cells, while a move that returns OK drops the moved
		// file's cell.
		shadowOf(activity).receiveResult(copy.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), shown(pictures));
		choose(pictures, 0, 5);
		click(R.id.rlDelete);
		IntentForResult move = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(move.intent.getBooleanExtra("doCut", false));
		shadowOf(activity).receiveResult(move.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(Arrays.asList("b.jpg"), shown(pictures));
	}

	@Test
	public void hideSelectedVideosMovesThemIntoTheLocker() throws Exception {
		File a = save("Movies/FastSave/a.mp4", 2000_000);
		File b = save("Movies/FastSave/b.mp4", 1000_000);
		launch();
		installLocker();
		showVideosTab();
		AlbumFragment videos = AlbumFragment.instance;
		// Edit enters selection mode with nothing chosen, so the first hide only asks for a
		// selection.
		menu(R.id.item_edit);
		menu(R.id.item_hide);
		assertEquals("Please select some items to lock", ShadowToast.getTextOfLatestToast());
		menu(R.id.item_selectall);
		menu(R.id.item_hide);
		// rlDelete moves; the paths go in list order, newest first.
		click(R.id.rlDelete);
		IntentForResult move = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("insta_vids", move.intent.getStringExtra("type"));
		assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()),
				move.intent.getStringArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals(216, move.requestCode & 0xffff);
		shadowOf(activity).receiveResult(move.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("You don't have any saved videos", emptyMessage(videos));
		// Once the move empties the list, the menu leaves selection mode and play shows again.
		assertTrue(videos.menu.findItem(R.id.item_play).isVisible());
	}

	@Test
	public void hideShowsTheLockerErrorWhenTheLockerCannotBeStarted() throws Exception {
		save("Movies/FastSave/a.mp4", 1000_000);
		launch();
		installLocker();
		// The locker counts as installed, but no activity resolves, so starting it throws and the
		// locker error alert appears.
		shadowOf(activity.getApplication()).checkActivities(true);
		choose(AlbumFragment.instance, 0, 4);
		click(R.id.rlDelete);
		assertEquals("The locker app could not take the selected items.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void selectionModeTogglesCellsAndSwitchesTheMenu() throws Exception {
		save("Pictures/FastSave/a.jpg", 2000_000);
		save("Pictures/FastSave/b.jpg", 1000_000);
		launch();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		// The fragment's inflated menu, read only for item visibility.
		Menu menu = pictures.optionsMenu;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Outside selection mode the fragment's view leaves the back key unhandled.
		assertFalse(pictures.getView().dispatchKeyEvent(back));
		// Row 6 selects the long-pressed cell and swaps play for the selection items.
		choose(pictures, 1, 6);
		assertFalse(menu.findItem(R.id.item_play).isVisible());
		assertTrue(menu.findItem(R.id.item_delete).isVisible());
		assertEquals(Arrays.asList("b.jpg"), selected(pictures));
		// In selection mode taps toggle: cell 0 is added, cell 1 removed, and no screen opens.
		grid(pictures).getChildAt(0).performClick();
		grid(pictures).getChildAt(1).performClick();
		idle();
		assertNull(started());
		assertEquals(Arrays.asList("a.jpg"), selected(pictures));
		menu(R.id.item_selectall);
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), selected(pictures));
		// Cancel leaves selection mode and clears the selection.
		menu(R.id.item_cancel);
		assertTrue(menu.findItem(R.id.item_play).isVisible());
		assertEquals(Collections.emptyList(), selected(pictures));
		// Edit enters the mode again with an empty selection, unlike a long press.
		menu(R.id.item_edit);
		assertTrue(menu.findItem(R.id.item_delete).isVisible());
		assertEquals(Collections.emptyList(), selected(pictures));
		grid(pictures).getChildAt(0).performClick();
		// Inside selection mode, back is handled and ends the mode.
		assertTrue(pictures.getView().dispatchKeyEvent(back));
		idle();
		assertTrue(menu.findItem(R.id.item_play).isVisible());
		assertEquals(Collections.emptyList(), selected(pictures));
	}

	@Test
	public void videosEnterSelectionModeFromAnItemButEditNeedsItems() throws Exception {
		launch();
		showVideosTab();
		// With no videos, edit refuses with a toast and the menu stays out of selection mode.
		menu(R.id.item_edit);
		assertEquals("There is no items to edit", ShadowToast.getTextOfLatestToast());
		assertTrue(AlbumFragment.instance.menu.findItem(R.id.item_play).isVisible());
		save("Movies/FastSave/a.mp4", 1000_000);
		// A second launch builds a new activity, so the newly saved video is listed.
		launch();
		showVideosTab();
		AlbumFragment videos = AlbumFragment.instance;
		// Row 5 of the videos dialog is select, which shows the selection items such as share.
		choose(videos, 0, 5);
		assertEquals(Arrays.asList("a.mp4"), selected(videos));
		assertTrue(videos.menu.findItem(R.id.item_share).isVisible());
		assertTrue(videos.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(Collections.emptyList(), selected(videos));
		assertTrue(videos.menu.findItem(R.id.item_play).isVisible());
	}

	@Test
	@Config(application = CountingApp.class)
	public void deleteSelectedRemovesTheChosenFiles() throws Exception {
		// deletions is static, so it is reset before counting.
		CountingApp.deletions = 0;
		File a = save("Pictures/FastSave/a.jpg", 3000_000);
		File b = save("Pictures/FastSave/b.jpg", 2000_000);
		File c = save("Pictures/FastSave/c.jpg", 1000_000);
		launch();
		SavedImagesFragment pictures = SavedImagesFragment.instance;
		menu(R.id.item_edit);
		// Delete with nothing selected only toasts.
		menu(R.id.item_delete);
		assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
		grid(pictures).getChildAt(0).performClick();
		// Cells 0 and 2 are a.jpg and c.jpg, by their modification times.
		grid(pictures).getChildAt(2).performClick();
		menu(R.id.item_delete);
		// From here the batch delete's background part waits, so the test can run it and then look
		// at the grid before the main thread does.
		List<Runnable> work = holdWork();
		click(R.id.rlDelete);
		// Only one task was queued: the batch delete itself.
		work.get(0).run();
		// The worker leaves the list that the grid shows to the main thread.
		assertEquals(3, grid(pictures).getAdapter().getItemCount());
		// The idle delivers the task's result: progress reads 2 of 2, only b.jpg remains,
		// selection mode ends, and onMediaDeleted runs once.
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, progress.getMax());
		assertEquals(2, progress.getProgress());
		assertFalse(a.exists() || c.exists());
		assertTrue(b.exists());
		assertEquals(Arrays.asList("b.jpg"), shown(pictures));
		assertEquals(paths(a, c), ShadowMediaScannerConnection.getSavedPaths());
		assertTrue(pictures.optionsMenu.findItem(R.id.item_play).isVisible());
		assertEquals(1, CountingApp.deletions);
	}

	@Test
	@Config(application = CountingApp.class)
	public void deleteSelectedVideosEmptiesTheList() throws Exception {
		CountingApp.deletions = 0;
		File a = save("Movies/FastSave/a.mp4", 1000_000);
		launch();
		showVideosTab();
		menu(R.id.item_edit);
		menu(R.id.item_selectall);
		menu(R.id.item_delete);
		List<Runnable> work = holdWork();
		click(R.id.rlDelete);
		work.get(0).run();
		// As with pictures, the grid keeps its count until the main thread handles the result.
		assertEquals(1, grid(AlbumFragment.instance).getAdapter().getItemCount());
		idle();
		assertFalse(a.exists());
		assertEquals(paths(a), ShadowMediaScannerConnection.getSavedPaths());
		assertEquals("You don't have any saved videos", emptyMessage(AlbumFragment.instance));
		assertEquals(1, CountingApp.deletions);
	}

	@Test
	public void shareSelectedSendsEveryChosenFile() throws Exception {
		File a = save("Pictures/FastSave/a.jpg", 2000_000);
		File b = save("Pictures/FastSave/b.jpg", 1000_000);
		File v = save("Movies/FastSave/v.mp4", 1000_000);
		launch();
		menu(R.id.item_edit);
		menu(R.id.item_share);
		// Share with nothing selected only toasts.
		assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
		menu(R.id.item_selectall);
		menu(R.id.item_share);
		Intent chooser = started();
		// The chooser title counts the selected items; several files go as ACTION_SEND_MULTIPLE
		// with a list of URIs.
		assertEquals("Share 2 pictures using..", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// The videos tab builds its own chooser title and list from its selection.
		showVideosTab();
		menu(R.id.item_edit);
		menu(R.id.item_selectall);
		menu(R.id.item_share);
		chooser = started();
		assertEquals("Share 1 videos using..", chooser.getStringExtra(Intent.EXTRA_TITLE));
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Uri.fromFile(v)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateOpensTheStoreOrElseItsWebPage() throws Exception {
		launch();
		menu(R.id.item_rate);
		// The first try opens the store app's market: link.
		assertEquals(Uri.parse("market://details?id=instastory.video.saver"), started().getData());
		// Only a browser takes the intent now.
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		packages.addIntentFilterForActivity(browser, filter);
		// With checkActivities on, the market: link throws ActivityNotFoundException, so the http
		// store page is started instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		menu(R.id.item_rate);
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=instastory.video.saver"),
				started().getData());
	}

	@Test
	public void bannersShowOnceTheAdLoads() throws Exception {
		launch();
		// After launch's idle the banners of both tabs are visible.
		assertEquals(View.VISIBLE, SavedImagesFragment.instance.getView().findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, AlbumFragment.instance.getView().findViewById(R.id.adView).getVisibility());
	}

	/**
	 * Registers the locker's package in the shadow package manager; it needs launch to have run,
	 * since it uses the activity.
	 */
	private void installLocker() {
		PackageInfo locker = new PackageInfo();
		locker.packageName = "smart.calculator.gallerylock";
		shadowOf(activity.getPackageManager()).installPackage(locker);
	}

	/** The file names of the cells shown as selected. */
	private static List<String> selected(Fragment fragment) {
		List<String> names = new ArrayList<>();
		RecyclerView grid = grid(fragment);
		// A cell counts as selected when ImageAdapter gave it a color filter.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ImageView) grid.getChildAt(i)).getColorFilter() != null)
				names.add(String.valueOf(grid.getChildAt(i).getContentDescription()));
		return names;
	}

	/** Robolectric's own WallpaperManager shadow needs a class that SDK 35 lacks: this one keeps the bitmap. */
	@Implements(WallpaperManager.class)
	public static class WallpaperSet {
		/**
		 * Static, so the test reads it without holding the shadow instance.
		 */
		static Bitmap bitmap;

		@Implementation
		protected void setBitmap(Bitmap newBitmap) {
			bitmap = newBitmap;
		}

		/**
		 * Accepts the call and does nothing.
		 */
		@Implementation
		protected void suggestDesiredDimensions(int width, int height) {
		}
	}

	/**
	 * Counts calls to onMediaDeleted; tests that use it reset the count first.
	 */
	public static class CountingApp extends MyApplication {
		static int deletions;

		@Override
		public void onMediaDeleted() {
			deletions++;
		}
	}
}
