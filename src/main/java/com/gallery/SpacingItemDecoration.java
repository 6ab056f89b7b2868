/*
 * Gives each grid cell equal padding on all four sides.
 */
package com.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same gap on every side of each cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public SpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// Adjacent cells each add the gap, so the space between two cells is twice the spacing,
		// while the outer edges get it once.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
