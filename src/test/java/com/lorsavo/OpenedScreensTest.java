/*
 * Drives the screens opened from the downloads lists, each built by Robolectric from the Intent
 * the list started: the picture viewer with ZoomAttacher's zoom and taps, the slideshow and video
 * player behind the play item, delete from an opened screen, and the embed page for details. Taps
 * are synthesized as MotionEvents dispatched straight to a view at chosen times. Results are read
 * back through the image matrix, the activity's content view and Robolectric shadows, and
 * attachedPicture gives the zoom tests a fixed geometry with no saved file.
 */
package com.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lanravex.ImageGestureListener;
import com.lanravex.ZoomAttacher;

import instastory.video.saver.CreatedVideoActivity;
import instastory.video.saver.IFrameActivity;
import instastory.video.saver.R;
import instastory.video.saver.StoryViewerActivity;
import instastory.video.saver.ViewImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

public class OpenedScreensTest extends AppTest {

	@Test
	public void aTappedPictureOpensZoomableAndADoubleTapZoomsIt() throws Exception {
		// The third argument of save is the width the picture later reports, so 8 and 16 tell
		// a.jpg and b.jpg apart.
		save("Pictures/FastSave/a.jpg", 2000_000, 8);
		save("Pictures/FastSave/b.jpg", 1000_000, 16);
		launch();
		// Child 1 is b.jpg, the older file, so the Intent carries position 1.
		grid(SavedImagesFragment.instance).getChildAt(1).performClick();
		Intent intent = started();
		assertEquals(1, intent.getIntExtra("position", -1));
		ImageView image = picture(open(ViewImageActivity.class, intent));
		assertEquals(16, image.getDrawable().getIntrinsicWidth());
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		RectF fitted = drawn(image);
		// Fitted, the 16-pixel picture fills the view's width.
		assertEquals(image.getWidth(), fitted.width(), 0.01);
		doubleTap(image, fitted.centerX(), fitted.centerY());
		assertEquals(fitted.width() * 1.75f, drawn(image).width(), 0.01);
	}

	@Test
	public void zoomStepsThroughMediumMaximumAndMinimumAboutTheTap() {
		ZoomAttacher attacher = attachedPicture();
		assertRect(100, 0, 400, attacher.getDisplayRect());
		doubleTap(attacher.getImageView(), 200, 100);
		// Zoom keeps the tapped point still: (200,100) is 100 right of the left edge at 100 and
		// 100 below the top, so at 1.75 those offsets become 175, giving left 25, top -75 and
		// width 700.
		assertRect(200 - 100 * 1.75f, 100 - 100 * 1.75f, 400 * 1.75f, attacher.getDisplayRect());
		doubleTap(attacher.getImageView(), 200, 100);
		// The next step is scale 3 about the same point: left 200 - 300 = -100, top -200, width
		// 1200.
		assertRect(200 - 100 * 3, 100 - 100 * 3, 400 * 3, attacher.getDisplayRect());
		doubleTap(attacher.getImageView(), 200, 100);
		assertRect(100, 0, 400, attacher.getDisplayRect());
		// With no attacher, gestures are not consumed.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertFalse(new ImageGestureListener(null).onDoubleTap(event));
		assertFalse(new ImageGestureListener(null).onSingleTapConfirmed(event));
	}

	@Test
	public void aSingleTapTogglesTheActionBarOfThePicture() throws Exception {
		save("Pictures/FastSave/a.jpg", 1000_000);
		launch();
		grid(SavedImagesFragment.instance).getChildAt(0).performClick();
		ViewImageActivity view = open(ViewImageActivity.class, started());
		singleTap(picture(view), 10, 10);
		assertFalse(view.getActionBar().isShowing());
		singleTap(picture(view), 10, 10);
		assertTrue(view.getActionBar().isShowing());
	}

	@Test
	public void tapsGoToTheImageOrViewListenerAndToggleTheStoryBar() {
		// The story screen is built only so its action bar can be checked; the taps go to a
		// separate ImageView, yet they are expected to hide and then show that bar.
		StoryViewerActivity story = Robolectric.buildActivity(StoryViewerActivity.class).setup().get();
		ZoomAttacher attacher = attachedPicture();
		final float[] imageTap = new float[2];
		final float[] viewTap = new float[2];
		attacher.setImageTapListener((view, x, y) -> {
			imageTap[0] = x;
			imageTap[1] = y;
		});
		attacher.setViewTapListener((view, x, y) -> {
			viewTap[0] = x;
			viewTap[1] = y;
		});
		singleTap(attacher.getImageView(), 300, 100);
		// The picture spans x 100 to 500 and y 0 to 400, so the image listener gets (300-100)/400
		// = 0.5 across and 100/400 = 0.25 down, a fraction of the picture.
		assertEquals(0.5f, imageTap[0], 0.001);
		assertEquals(0.25f, imageTap[1], 0.001);
		assertFalse(story.getActionBar().isShowing());
		// A tap on the picture skips the view listener, which still holds its initial 0.
		assertEquals(0, viewTap[0], 0);
		// Beside the picture.
		singleTap(attacher.getImageView(), 50, 100);
		// x 50 lies left of the picture's edge at 100, so only the view listener fires, with raw
		// view coordinates, and imageTap keeps 0.5.
		assertEquals(50, viewTap[0], 0);
		assertEquals(0.5f, imageTap[0], 0.001);
		assertTrue(story.getActionBar().isShowing());
	}

	@Test
	public void playShowsEveryPictureFromTheFirstThenCloses() throws Exception {
		launch();
		menu(R.id.item_play);
		assertEquals("There is no items to play", ShadowToast.getTextOfLatestToast());
		save("Pictures/FastSave/a.jpg", 2000_000, 8);
		save("Pictures/FastSave/b.jpg", 1000_000, 16);
		launch();
		menu(R.id.item_play);
		Intent intent = started();
		assertTrue(intent.getBooleanExtra("play", false));
		ViewImageActivity view = open(ViewImageActivity.class, intent);
		assertEquals(8, picture(view).getDrawable().getIntrinsicWidth());
		// Three seconds of idle time move to the next picture; three more after the last one
		// finish the screen rather than wrapping around.
		idleFor(Duration.ofSeconds(3));
		assertEquals(16, picture(view).getDrawable().getIntrinsicWidth());
		assertFalse(view.isFinishing());
		idleFor(Duration.ofSeconds(3));
		assertTrue(view.isFinishing());
	}

	@Test
	public void videosPlayFromATapOrFromTheMenu() throws Exception {
		launch();
		showVideosTab();
		menu(R.id.item_play);
		assertEquals("There is no items to play", ShadowToast.getTextOfLatestToast());
		File newer = save("Movies/FastSave/a.mp4", 2000_000);
		File older = save("Movies/FastSave/b.mp4", 1000_000);
		launch();
		showVideosTab();
		menu(R.id.item_play);
		// The menu plays the first listed video, the newer a.mp4; a tap plays the tapped one.
		assertEquals(newer.getAbsolutePath(), started().getStringExtra("videoPath"));
		grid(AlbumFragment.instance).getChildAt(1).performClick();
		Intent intent = started();
		assertEquals(older.getAbsolutePath(), intent.getStringExtra("videoPath"));
		VideoView video = (VideoView) content(open(CreatedVideoActivity.class, intent));
		assertEquals(older.getAbsolutePath(), ((ShadowVideoView) shadowOf(video)).getVideoPath());
		// START shows the player began playback as it opened.
		assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(video)).getCurrentVideoState());
	}

	@Test
	public void deleteFromAnOpenedScreenDropsTheItemAndCloses() throws Exception {
		File picture = save("Pictures/FastSave/a.jpg", 2000_000);
		save("Pictures/FastSave/b.jpg", 1000_000);
		File video = save("Movies/FastSave/v.mp4", 1000_000);
		launch();
		grid(SavedImagesFragment.instance).getChildAt(0).performClick();
		ViewImageActivity view = open(ViewImageActivity.class, started());
		// Menu item 0 and then the rlDelete view delete the shown file.
		shadowOf(view).clickMenuItem(0);
		click(R.id.rlDelete);
		assertFalse(picture.exists());
		assertEquals(Arrays.asList("b.jpg"), shown(SavedImagesFragment.instance));
		assertTrue(view.isFinishing());
		grid(AlbumFragment.instance).getChildAt(0).performClick();
		CreatedVideoActivity player = open(CreatedVideoActivity.class, started());
		shadowOf(player).clickMenuItem(0);
		click(R.id.rlDelete);
		assertFalse(video.exists());
		assertEquals(0, grid(AlbumFragment.instance).getChildCount());
		assertTrue(player.isFinishing());
		// Both deleted paths reach the media scanner, in the order they were deleted.
		assertEquals(paths(picture, video), ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void detailsShowThePostsEmbedPage() {
		// The part of the name after "___" and before the extension is the post code, here CODE,
		// which is placed in the embed URL.
		Intent intent = new Intent().putExtra("filePath", "/saved/Pictures/FastSave/name___CODE.jpg");
		WebView web = (WebView) content(open(IFrameActivity.class, intent));
		assertEquals("https://www.instagram.com/p/CODE/embed", shadowOf(web).getLastLoadedUrl());
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static View content(Activity activity) {
		// Child 0 of the android.R.id.content frame is the root view the activity set as its
		// content.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ImageView picture(ViewImageActivity view) {
		return (ImageView) content(view);
	}

	/** Where the image view draws its picture. */
	private static RectF drawn(ImageView image) {
		RectF rect = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(),
				image.getDrawable().getIntrinsicHeight());
		// Mapping the intrinsic bounds through the image matrix gives the drawn rectangle in view
		// coordinates, with zoom and offset applied.
		image.getImageMatrix().mapRect(rect);
		return rect;
	}

	/** A 400 by 400 picture in a 600 by 400 view, so drawn from left 100. */
	private static ZoomAttacher attachedPicture() {
		ImageView image = new ImageView(RuntimeEnvironment.getApplication());
		image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		ZoomAttacher attacher = new ZoomAttacher(image);
		image.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		image.layout(0, 0, 600, 400);
		return attacher;
	}

	private static void assertRect(float left, float top, float width, RectF rect) {
		assertEquals(left, rect.left, 0.01);
		assertEquals(top, rect.top, 0.01);
		assertEquals(width, rect.width(), 0.01);
		// The picture is square, so the width is checked as the height too.
		assertEquals(width, rect.height(), 0.01);
	}

	private static void touch(View view, int action, long time, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	private static void doubleTap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, time, x, y);
		touch(view, MotionEvent.ACTION_UP, time + 10, x, y);
		// The second down comes 100 ms after the first, inside the platform's double-tap timeout,
		// so the four events count as one double tap.
		touch(view, MotionEvent.ACTION_DOWN, time + 100, x, y);
		touch(view, MotionEvent.ACTION_UP, time + 110, x, y);
		idle();
	}

	/** A tap, confirmed once no second tap follows. */
	private static void singleTap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, time, x, y);
		touch(view, MotionEvent.ACTION_UP, time + 10, x, y);
		// Waiting 500 ms passes the double-tap timeout, which lets the tap be confirmed as single.
		idleFor(Duration.ofMillis(500));
	}
}
