/*
 * Shows an ImageView's picture through two matrices, a fit and a zoom on top of it. update makes
 * the fit from the picture's and the view's sizes and resets the zoom. setScale multiplies the
 * zoom about a focus point. Every change redraws through getDrawMatrix, the fit followed by the
 * zoom. The view's touches all go to a GestureDetector whose double-tap listener is
 * ImageGestureListener, and layout size changes re-run update.
 */
package com.lanravex;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws an ImageView's picture through a matrix, fitted to the view at scale 1, and zooms it on
 * the double taps and taps that ImageGestureListener reads from the view's touches.
 */
public class ZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnImageTapListener {
		/** x and y are fractions of the drawn picture. */
		void onImageTap(ImageView view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private ImageView imageView;
	private GestureDetector gestureDetector;
	/** Fits the picture to the view. */
	private Matrix baseMatrix = new Matrix();
	/** The zoom on top of the fit. */
	private Matrix zoomMatrix = new Matrix();
	private OnImageTapListener imageTapListener;
	private OnViewTapListener viewTapListener;

	public ZoomAttacher(ImageView imageView) {
		this.imageView = imageView;
		// MATRIX scale type is what makes the view use setImageMatrix instead of its own fit.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(new ImageGestureListener(this));
		// Before the first layout the width is 0, so only the zoom resets here; onLayoutChange
		// makes the real fit.
		update();
	}

	/** Fits the view's current picture at scale 1; call it when the picture changes. */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		// Every new picture or size change drops any zoom back to 1.
		zoomMatrix.reset();
		if (drawable != null && imageView.getWidth() > 0)
			baseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
					Matrix.ScaleToFit.CENTER);
		imageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		return matrix;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		// Only the zoom's scale, so a fitted, unzoomed picture reports 1 whatever the fit did.
		return values[Matrix.MSCALE_X];
	}

	public float getMinimumScale() {
		return 1f;
	}

	public float getMediumScale() {
		return 1.75f;
	}

	public float getMaximumScale() {
		return 3f;
	}

	/** Zooms to scale about the focus point at once; animate is accepted but not animated. */
	public void setScale(float scale, float focusX, float focusY, boolean animate) {
		// The target is turned into a relative step. For example, going from 1.75 to 3 posts a
		// factor of 3 / 1.75, about 1.71.
		float factor = scale / getScale();
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		imageView.setImageMatrix(getDrawMatrix());
	}

	/** Where the picture is drawn now, or null with no picture. */
	public RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null)
			return null;
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// In the fit example above, the picture maps to (0, 275, 500, 525) until it is zoomed.
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	public OnImageTapListener getImageTapListener() {
		return imageTapListener;
	}

	public void setImageTapListener(OnImageTapListener listener) {
		imageTapListener = listener;
	}

	public OnViewTapListener getViewTapListener() {
		return viewTapListener;
	}

	public void setViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Every touch is consumed, so the view sees no other touch handling once this is attached.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Moves without a size change keep the current fit and zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			update();
	}
}
