/*
 * Plays one saved video full screen with the standard media controls and offers a single Delete
 * menu item. Delete asks for confirmation through DialogHelper. It then removes the file, drops
 * its media store entry, tells AlbumFragment to refresh, and closes.
 */
package instastory.video.saver;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.instagram.data.MediaUtils;
import com.lorsavo.AlbumFragment;

import java.io.File;

/**
 * Plays the saved video in "videoPath".
 */
public class CreatedVideoActivity extends Activity {
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("videoPath");
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		// The path comes from the "videoPath" extra; a null extra leaves path null, and the delete
		// then fails on it.
		videoView.setVideoPath(path);
		videoView.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Delete");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu has only the Delete item, so any selection is taken as delete.
		DialogHelper.showDeleteConfirmation(this, new DialogHelper.ConfirmCallback() {
			@Override
			public void onConfirm() {
				File file = new File(path);
				// A file that is already gone counts as deleted, so the list still drops it. When
				// the delete fails and the file remains, the list and the media store are left
				// unchanged.
				if (file.delete() || !file.exists()) {
					MediaUtils.removeFromGallery(CreatedVideoActivity.this, file, "video/*");
					AlbumFragment.instance.refreshSelected();
				}
				// The screen closes whether or not the delete worked.
				finish();
			}
		});
		return true;
	}
}
