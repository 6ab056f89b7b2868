/*
 * Keeps a static handle to itself while it is alive, and toggles the action bar when tapped.
 */
package instastory.video.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * Only what ImageGestureListener calls: the open instance, and the tap that hides or shows the
 * action bar. Nothing in this program opens it.
 */
public class StoryViewerActivity extends Activity {
	public static StoryViewerActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public void onStoryTapped() {
		ActionBar actionBar = getActionBar();
		if (actionBar.isShowing())
			actionBar.hide();
		else
			actionBar.show();
	}

	@Override
	protected void onDestroy() {
		// Cleared before destruction, so callers that check for null stop reaching a dead screen.
		instance = null;
		super.onDestroy();
	}
}
