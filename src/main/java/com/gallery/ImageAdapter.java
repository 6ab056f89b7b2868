/*
 * Binds a list of saved files to a RecyclerView grid of square, center-cropped thumbnails. It
 * works on the list the caller passed in, not a copy, so removeItem and removeItems change the
 * caller's list as well. Selection is kept as item references in a second list plus a mode flag.
 * Taps read the flag: they toggle membership and rebind that cell, or report the position to the
 * click listener. Subclasses change only thumbnail, which is why VideoGridAdapter can reuse
 * everything else.
 */
package com.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.instagram.data.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of thumbnails over the caller's own list, so removals here show in that list too. A tap
 * opens an item, or toggles it in selection mode; a long press asks for the item's actions.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface ImageClickListener {
		void onItemClick(int position);
	}

	public interface ImageSelectionListener {
		void showActionDialog(int position);
	}

	private Context context;
	/**
	 * The caller's own list; every position in this class indexes into it.
	 */
	private ArrayList<ImageItem> items;
	/**
	 * Holds the same ImageItem objects as items. ImageItem has no equals of its own, so contains
	 * and remove match by identity.
	 */
	private ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
	private boolean selectionMode;
	private ImageClickListener clickListener;
	private ImageSelectionListener selectionListener;

	public ImageAdapter(Context context, ArrayList<ImageItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setImageClickListener(ImageClickListener listener) {
		clickListener = listener;
	}

	public void setImageSelectionListener(ImageSelectionListener listener) {
		selectionListener = listener;
	}

	/** The cell's picture: the image itself, decoded at a quarter of its size. */
	protected Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes every second-power step down, so a 4000 by 3000 file becomes about 1000 by 750
		// pixels.
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView cell = new ImageView(context);
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// About square: each column's share of the screen width, as tall as that.
		int size = MediaUtils.screenWidth
				/ ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made.
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
		};
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time because a recycled holder shows different positions over its
				// life.
				int position = holder.getAdapterPosition();
				if (selectionMode) {
					ImageItem item = items.get(position);
					// remove returns false when the item was not selected, and then it is added,
					// so each tap flips the item's state.
					if (!selected.remove(item))
						selected.add(item);
					notifyItemChanged(position);
				} else if (clickListener != null)
					clickListener.onItemClick(position);
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (selectionListener != null)
					selectionListener.showActionDialog(holder.getAdapterPosition());
				// Returning true consumes the press, so no click follows the long press.
				return true;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageView cell = (ImageView) holder.itemView;
		String path = items.get(position).path;
		cell.setImageBitmap(thumbnail(path));
		// The file name is the cell's accessibility label; the tests also read it to tell the
		// cells apart.
		cell.setContentDescription(new File(path).getName());
		// Selected cells are tinted blue.
		if (selected.contains(items.get(position)))
			cell.setColorFilter(0x880066FF);
		else
			cell.clearColorFilter();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/** Enters selection mode with the item at position selected, or none for -1. */
	public void startSelection(int position, int unused) {
		selectionMode = true;
		// Any earlier selection is dropped, so entering the mode again starts from just the given
		// item.
		selected.clear();
		if (position >= 0)
			selected.add(items.get(position));
		notifyDataSetChanged();
	}

	public void selectAll() {
		selected.clear();
		// Adds every item of the shared list, without entering selection mode by itself.
		selected.addAll(items);
		notifyDataSetChanged();
	}

	/** Leaves selection mode. */
	public void clearSelection() {
		selectionMode = false;
		selected.clear();
		notifyDataSetChanged();
	}

	/** The selected items, in list order. */
	public ArrayList<ImageItem> getSelectedItems() {
		ArrayList<ImageItem> result = new ArrayList<ImageItem>();
		// Walks items rather than selected, so the result follows grid order and not the order the
		// taps came in.
		for (ImageItem item : items)
			if (selected.contains(item))
				result.add(item);
		return result;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageItem item : getSelectedItems())
			paths.add(item.path);
		return paths;
	}

	public void removeItem(int position) {
		// items.remove returns the removed item, and that item is also dropped from the selection,
		// so a deleted file can never stay selected.
		selected.remove(items.remove(position));
		notifyItemRemoved(position);
	}

	public void removeItems(List<ImageItem> list) {
		items.removeAll(list);
		selected.removeAll(list);
		notifyDataSetChanged();
	}
}
