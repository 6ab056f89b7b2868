/*
 * Sets up the Robolectric tests over real files in the emulated external storage. Each test saves
 * JPEGs under Pictures or Movies, calls launch, then acts through these helpers; each helper ends
 * with an idle of the main looper so posted results are in place. AsyncTask work runs inline
 * unless a test calls holdWork. The readers rely on what the lists set on their cells, such as the
 * file name as content description and a color filter for selected cells.
 */
package com.lorsavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import instastory.video.saver.MyDownloadsActivity;
import instastory.video.saver.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Starts MyDownloadsActivity over files saved in the emulated external storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected File storage;
	protected MyDownloadsActivity activity;

	@Before
	public void runTasksInline() {
		// The lists' AsyncTasks then finish on the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// save resolves every path against this folder.
		storage = Environment.getExternalStorageDirectory();
		// One storage root, as on a device: its public folders lie below it.
		ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
	}

	/** From now on the AsyncTasks' work waits in the list, to be run as their worker would. */
	protected static List<Runnable> holdWork() {
		List<Runnable> work = new ArrayList<>();
		// Each execute now only queues its background Runnable; the test runs it, and the result
		// then reaches the main thread on a later idle.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		return work;
	}

	protected File save(String path, long modified) throws IOException {
		// Default width 8; every saved picture is 8 pixels tall.
		return save(path, modified, 8);
	}

	/** Saves a JPEG that wide at the path below the storage, last modified at the given time. */
	protected File save(String path, long modified, int width) throws IOException {
		File file = new File(storage, path);
		// Creates folders such as Pictures/FastSave the first time a path needs them.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The lists order by this time, and tests give newer files larger values, for example
		// 2000_000 before 1000_000.
		file.setLastModified(modified);
		return file;
	}

	protected void launch() {
		// setup takes the activity through create, start, resume and visible; the idle then lets
		// the lists finish loading.
		activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		idle();
	}

	protected static void idle() {
		// 100 ms covers work posted with no or short delay; longer waits need idleFor.
		idleFor(Duration.ofMillis(100));
	}

	/** Runs what the main looper has due within that time. */
	protected static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	protected static RecyclerView grid(Fragment fragment) {
		return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
	}

	/** The file names of the cells the list shows, in order. */
	protected static List<String> shown(Fragment fragment) {
		List<String> names = new ArrayList<>();
		RecyclerView grid = grid(fragment);
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(String.valueOf(grid.getChildAt(i).getContentDescription()));
		return names;
	}

	/** Long-presses the list's cell and picks the option of its "Take Action" dialog. */
	protected static void choose(Fragment fragment, int cell, int option) {
		// The long press reaches ImageAdapter's selection listener, which shows the list's action
		// dialog.
		grid(fragment).getChildAt(cell).performLongClick();
		idle();
		// option is the row index in that dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		idle();
	}

	/** Clicks a view of the dialog shown last. */
	protected static void click(int viewId) {
		// For custom dialogs such as the confirm dialog with rlDelete and rlCancel.
		ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
		idle();
	}

	protected void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected void showVideosTab() {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 is the videos tab; the idle lets its menu take effect.
		idle();
	}

	protected Intent started() {
		// Each call takes one started intent off the queue, and returns null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The paths of the files, as the media store was asked to drop them. */
	protected static Set<String> paths(File... files) {
		Set<String> paths = new HashSet<>();
		for (File file : files)
			paths.add(file.getAbsolutePath());
		return paths;
	}

	/** The empty message, or null while the list has items. */
	protected static String emptyMessage(Fragment fragment) {
		TextView text = (TextView) fragment.getView().findViewById(R.id.tvLoading);
		// tvLoading counts as the empty message only while it is visible.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}
}
