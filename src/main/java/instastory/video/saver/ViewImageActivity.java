/*
 * Shows one saved picture from SavedImagesFragment.images at a time, with ZoomAttacher for zoom
 * and taps. With the "play" extra, a Runnable steps one picture forward every SLIDE_MILLIS and
 * closes after the last one. Delete stops the slideshow, asks for confirmation, removes the file
 * and its cell, and closes.
 */
package instastory.video.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.instagram.data.MediaUtils;
import com.lanravex.ZoomAttacher;
import com.lorsavo.SavedImagesFragment;

import java.io.File;

/**
 * One saved picture, zoomable, opened at "position" of SavedImagesFragment.images; with "play",
 * a slideshow of them all from the first.
 */
public class ViewImageActivity extends Activity {
	public static ViewImageActivity instance;
	/**
	 * In milliseconds. For example, three pictures played from position 0 show pictures 1 and 2 at
	 * 3 s and 6 s, and the screen closes at 9 s.
	 */
	static final long SLIDE_MILLIS = 3000;

	private ImageView imageView;
	private ZoomAttacher attacher;
	private int position;
	private Handler handler = new Handler();
	/**
	 * Reposts itself after each step, so it runs until finish or removeCallbacks stops it.
	 */
	private Runnable nextSlide = new Runnable() {
		@Override
		public void run() {
			// The slideshow closes after the last picture.
			if (position + 1 >= SavedImagesFragment.images.size()) {
				finish();
				return;
			}
			position++;
			showPicture();
			handler.postDelayed(this, SLIDE_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		imageView = new ImageView(this);
		setContentView(imageView);
		attacher = new ZoomAttacher(imageView);
		// Indexes the fragment's shared static list, so it must be a valid position there, and the
		// list must not change while this screen is open.
		position = getIntent().getIntExtra("position", 0);
		showPicture();
		if (getIntent().getBooleanExtra("play", false))
			handler.postDelayed(nextSlide, SLIDE_MILLIS);
	}

	private void showPicture() {
		imageView.setImageBitmap(BitmapFactory.decodeFile(getPath()));
		// The new bitmap needs a new fit, and any zoom on the previous picture is dropped.
		attacher.update();
	}

	private String getPath() {
		// Read from the shared list on each call, so it always follows the current position.
		return SavedImagesFragment.images.get(position).path;
	}

	/** A single tap hides or shows the action bar. */
	public void onPhotoTapped() {
		ActionBar actionBar = getActionBar();
		if (actionBar.isShowing())
			actionBar.hide();
		else
			actionBar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Delete");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The slideshow stops before the dialog opens; cancelling leaves it stopped.
		handler.removeCallbacks(nextSlide);
		DialogHelper.showDeleteConfirmation(this, new DialogHelper.ConfirmCallback() {
			@Override
			public void onConfirm() {
				File file = new File(getPath());
				// A file already gone still counts as deleted; when the delete fails and the file
				// remains, the list keeps its cell.
				if (file.delete() || !file.exists()) {
					MediaUtils.removeFromGallery(ViewImageActivity.this, file, "image/*");
					SavedImagesFragment.instance.removeImage(position);
				}
				finish();
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		// Without this, a pending step could run after the activity is destroyed.
		handler.removeCallbacks(nextSlide);
		instance = null;
		super.onDestroy();
	}
}
