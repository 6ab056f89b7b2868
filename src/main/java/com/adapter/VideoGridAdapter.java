/*
 * Shows saved videos in the shared thumbnail grid. It changes only how a cell's picture is made: a
 * frame of the video instead of the decoded file. It also maps its own click and long-press
 * listeners onto the ImageAdapter hooks, and its selection calls onto ImageAdapter's selection
 * methods.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.gallery.ImageAdapter;
import com.gallery.ImageItem;

import java.util.ArrayList;

/**
 * The picture grid for videos: video thumbnails, under the names the videos list calls.
 */
public class VideoGridAdapter extends ImageAdapter {

	/**
	 * Adds nothing to ImageClickListener, so setOnItemClickListener can hand it straight to
	 * setImageClickListener.
	 */
	public interface OnItemClickListener extends ImageClickListener {
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(int position);
	}

	public VideoGridAdapter(Context context, ArrayList<ImageItem> items) {
		super(context, items);
	}

	@Override
	protected Bitmap thumbnail(String path) {
		// The grid's cell is filled with whatever this returns; a video it cannot read yields no
		// bitmap and an empty cell.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		setImageClickListener(listener);
	}

	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		// The long press arrives through the base class as showActionDialog; this wrapper forwards
		// only its position to the listener.
		setImageSelectionListener(new ImageSelectionListener() {
			@Override
			public void showActionDialog(int position) {
				listener.onItemLongClick(position);
			}
		});
	}

	public void startSelectionMode(int position, int unused) {
		startSelection(position, unused);
	}

	public void exitSelectionMode() {
		clearSelection();
	}
}
