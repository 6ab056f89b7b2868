/*
 * Hosts the two list tabs in a ViewPager: saved pictures first, then saved videos. Both fragments
 * are made by the pager, and each publishes its own static instance, which other screens and the
 * tests use.
 */
package instastory.video.saver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorsavo.AlbumFragment;
import com.lorsavo.SavedImagesFragment;

/**
 * The launcher: saved pictures and saved videos as two tabs. The pager shows only the shown
 * tab's menu.
 */
public class MyDownloadsActivity extends FragmentActivity {
	public static MyDownloadsActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other screens reach the running activity through this static field.
		instance = this;
		setContentView(R.layout.activity_my_downloads);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter calls getItem only for pages it has not made yet and then keeps
		// them. With the default offscreen limit both tabs are created at launch, so both
		// fragments exist before the videos tab is shown.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is pictures and position 1 is videos, matching the titles below.
				return position == 0 ? new SavedImagesFragment() : new AlbumFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "Pictures" : "Videos";
			}
		});
	}

	/** Called after a list opens another screen; nothing more is needed here. */
	public void onActivityLaunched() {
	}
}
