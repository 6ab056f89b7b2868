/*
 * Sets up process-wide state at application start: a static handle to itself, and the screen size
 * and typeface that MediaUtils hands to the grids. It also gives the lists a hook to call after a
 * batch delete.
 */
package instastory.video.saver;

import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.instagram.data.MediaUtils;

public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		instance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Read once here, in pixels; ImageAdapter's cell size depends on it.
		MediaUtils.screenWidth = metrics.widthPixels;
		MediaUtils.screenHeight = metrics.heightPixels;
		MediaUtils.typeface = Typeface.DEFAULT;
	}

	/** Called after a batch delete; the lists have already dropped the files. */
	public void onMediaDeleted() {
	}
}
