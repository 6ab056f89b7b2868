package com.lorsavo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import instastory.video.saver.MyDownloadsActivity;
import instastory.video.saver.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MyDownloadsActivity over files saved in the emulated external storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected File storage;
	protected MyDownloadsActivity activity;

	@Before
	public void runTasksInline() {
		// The lists' AsyncTasks then finish on the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		storage = Environment.getExternalStorageDirectory();
		// One storage root, as on a device: its public folders lie below it.
		ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
	}

	/** Saves a small JPEG at the path below the storage, last modified at the given time. */
	protected File save(String path, long modified) throws IOException {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(modified);
		return file;
	}

	protected MyDownloadsActivity launch() {
		activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

	/** The empty message, or null while the list has items. */
	protected static String emptyMessage(Fragment fragment) {
		TextView text = (TextView) fragment.getView().findViewById(R.id.tvLoading);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}
}
