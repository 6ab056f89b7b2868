/*
 * Drives double-tap zoom and confirmed single taps for an image through the ZoomAttacher it holds,
 * which supplies the current and preset scales, the display rectangle and the tap listeners. A
 * double tap steps the zoom to the next preset around the tap point. A single tap first notifies
 * whichever viewer activity has a live static instance, then reports either a position relative to
 * the image or raw view coordinates.
 */
package com.lanravex;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import instastory.video.saver.StoryViewerActivity;
import instastory.video.saver.ViewImageActivity;

public class ImageGestureListener implements
		GestureDetector.OnDoubleTapListener {
	/**
	 * Every callback returns false early while this is null.
	 */
	private ZoomAttacher attacher;

	public ImageGestureListener(ZoomAttacher attacher) {
		setAttacher(attacher);
	}

	public void setAttacher(ZoomAttacher newAttacher) {
		this.attacher = newAttacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		if (attacher == null)
			return false;

		try {
			float scale = attacher.getScale();
			float x = e.getX();
			float y = e.getY();

			// Cycle through medium, maximum and minimum zoom
			if (scale < attacher.getMediumScale()) {
				// With minimum 1, medium 1.75 and maximum 3, a scale of 1 goes to 1.75, 1.75 goes
				// to 3, and 3 wraps back to 1.
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			} else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e2) {
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		if (this.attacher == null)
			return false;

		ImageView imageView = attacher.getImageView();

		try {
			if(ViewImageActivity.instance!=null)
			ViewImageActivity.instance.onPhotoTapped();
		} catch (Exception e2) {
		}

		try {
			if(StoryViewerActivity.instance!=null)
			StoryViewerActivity.instance.onStoryTapped();
		} catch (Exception e2) {
		}

		if (null != this.attacher.getImageTapListener()) {
			RectF displayRect = this.attacher.getDisplayRect();

			if (null != displayRect) {

				float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Fractions of the displayed image: a tap at x=150 on a rect with left 50 and
					// width 200 gives 0.5.
					float xResult = (x - displayRect.left)
							/ displayRect.width();
					float yResult = (y - displayRect.top)
							/ displayRect.height();

					this.attacher.getImageTapListener().onImageTap(imageView, xResult,
							yResult);
					return true;
				}
			}
		}
		// Reached when there is no image listener, no display rect, or a tap outside the image.
		if (this.attacher.getViewTapListener() != null) {
			this.attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
		}
		return false;
	}

}
