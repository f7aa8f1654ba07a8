/*
 * Shows StaggeredItem entries in a two-column vertical staggered grid. The adapter is created with
 * no items when the view is built, and cells are spaced by a 20 decoration. Item lists and the
 * click listener pass straight through to that adapter.
 */
package com.melritor.app.kit.widget.staggeredgrid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;

import grid.SpaceItemDecoration;
import grid.StaggeredItem;

public class StaggeredRecyclerView extends QADKRecyclerView {

	private StaggeredGridLayoutManager layoutManager;
	private StaggeredAdapter adapter;

	public StaggeredRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupRecyclerView();
	}

	/**
	 * Runs from the constructor, so the adapter exists before setItems or setOnItemClickListener
	 * can be called; calling it again would add a second spacing decoration.
	 */
	protected void setupRecyclerView() {
		addItemDecoration(new SpaceItemDecoration(20));
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		// No gap handling: items keep their places when their heights change.
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		setLayoutManager(layoutManager);
		adapter = new StaggeredAdapter(getContext(), null);
		setAdapter(adapter);
	}

	public void setItems(ArrayList<StaggeredItem> items) {
		adapter.setItems(items);
	}

	public void setOnItemClickListener(StaggeredAdapter.OnItemClickListener listener) {
		adapter.setOnItemClickListener(listener);
	}
}
