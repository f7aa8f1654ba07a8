/*
 * Adds a search box, optional floating add buttons and an item-count footer to the refreshable
 * list. A loaded ApiResponse reaches onRefreshResult, and on success showItems keeps the full list
 * and shows it, or filters it when a query is active. Filtering runs in a SearchTask over the kept
 * full list; the previous task is cancelled first, and its result replaces the adapter contents
 * and the count. The adapter comes from createAdapter in onCreate, so it exists before
 * setupRecyclerView attaches it. Clearing the query restores the full list without a task.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.BaseAsyncTask;
import app.util.TaskCanceller;
import app.core.MainHandler;
import search.SearchableItem;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.melritor.app.kit.R;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * T must be a SearchableItem so SearchTask can call matches on each element.
 */
public abstract class AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch<T extends SearchableItem> extends AbstractSimpleRecyclerViewRefreshFragment implements View.OnClickListener {
	private FloatingActionButton fab;
	private ExtendedFloatingActionButton extendedFab;
	protected SearchView searchView;
	/**
	 * Starts empty, so showItems shows the full list until the user types.
	 */
	private String query = "";
	private TextView countView;
	private RecyclerBaseAdapter<T> adapter;
	/**
	 * The unfiltered list from the last successful load. While it is null, searches and query
	 * changes do nothing.
	 */
	private List<T> items = null;

	@Override
	protected int getContentLayout() {
		return R.layout.simple_recycler_view_swipe_refresh_layout_with_fab_and_search;
	}
	@Override
	protected void setupContentView(View root) {
		// The search view is set up before super.setupContentView builds the list.
		searchView = root.findViewById(R.id.searchView);
		if (searchView != null) {
			setupSearchView(searchView);
		}
		// The superclass calls setupRecyclerView from here, which attaches the adapter created in
		// onCreate.
		super.setupContentView(root);
		fab = root.findViewById(R.id.fab);
		if (fab != null) {
			fab.setOnClickListener(this);
		}
		extendedFab = root.findViewById(R.id.extendedFab);
        if (extendedFab != null) {
            extendedFab.setOnClickListener(this);
        }
		// Runs after both buttons are looked up, so hideFab works inside it.
		initFab();
		// Looked up last; updateCount does nothing while this is null.
		countView = root.findViewById(R.id.count_view);
	}
	/** Called once the buttons are looked up; subclasses set them up here (see hideFab). */
	protected void initFab() {
	}

	/** Hides the add buttons (for lists that add nothing). */
	protected void hideFab() {
		if (fab != null) {
			fab.setVisibility(View.GONE);
		}
		if (extendedFab != null) {
			extendedFab.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onViewsReady() {
		super.onViewsReady();
		// Resize mode shrinks the window while the keyboard is open, so the list is not covered.
		// The hidden state keeps the keyboard closed on entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshResult(Object result) {
		// Any other result, including null, is ignored.
		if (result instanceof ApiResponse) {
			ApiResponse re = (ApiResponse) result;
			if (re.isSuccess()) {
				// The unchecked cast assumes a successful response carries a List<T>.
				showItems((List<T>)re.result);  
			} else {
				// On failure the message is shown and the current list stays unchanged.
				MainHandler.getInstance().showErrorMessage(getActivity(), re.message);
			}
		}
		
	}

	@Override
	protected Object loadDataInBackground() {
		throw new RuntimeException("Stub!");
	}
	@Override
	protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
		// The top padding is converted from dp. With clipToPadding false, items can scroll into
		// the padding area.
		recyclerView.setPadding(0, DensityUtil.dip2px(getContext(), 16.0F), 0, 16);
		recyclerView.setClipToPadding(false);
		recyclerView.initLinearLayout(1, -1, 16, -1);
		recyclerView.setAdapter(this.adapter);
	}
	
	/**
	 * Does nothing until a list has loaded. Any running search is cancelled, so only the newest
	 * keyword's task keeps running.
	 */
	protected void searchItems(String keyword) {
		if (items != null) {
			TaskCanceller.cancelIfRunning(searchTask);
			searchTask = new SearchTask();
			searchTask.execute(keyword);
		}
	}

	protected void setupSearchView(SearchView searchView) {
		// The box starts empty and unfocused, matching the empty query field.
		searchView.setQuery("", false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String keyword) {
				// Submitting is consumed with no extra work, because filtering already happens on
				// each change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Single quotes are removed before storing; for example, "o'neil" becomes "oneil".
				query = newText.replaceAll("[']", "");
				DebugLog.debugPrint("AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch", "SearchView onQueryTextChange "+query);
				// Changes are acted on only once a non-empty list has loaded. Otherwise only the
				// query is stored, and showItems applies it later.
				if (AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.items != null && AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.items.size() > 0) {
					// An empty query restores the full list and count directly, after stopping any
					// pending search.
					if (query.length()==0) {
						//清空旧的查询
						TaskCanceller.cancelIfRunning(searchTask);
						
						AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.adapter.replaceItems(AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.items);
						AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.adapter.updateEmptyView();
						updateCount(adapter.getItemCount());
					} else {
						AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.searchItems(AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch.this.query);
					}
					
				} 
				return true;
			}
		});
	}

	protected void showItems(List<T> items) {
		this.items = items;
		// A new load with an active query is filtered again, so fresh data still respects the
		// search box.
		if (!TextUtils.isEmpty(query)) {
			this.searchItems(query);
		} else {
			adapter.replaceItems(this.items);
			adapter.updateEmptyView();
			updateCount(adapter.getItemCount());
		}
	}
	
	protected abstract RecyclerBaseAdapter<T> createAdapter();


	protected void updateCount(int count) {
		if (countView != null) {
			// A count of 0 hides the footer. The text is still updated either way.
			countView.setVisibility(count>0?View.VISIBLE:View.GONE);
			countView.setText(this.getString(R.string.format_list_item_count_footer, count));
		}
	}
	/**
	 * Reads the items field on the background thread when it runs. The keyword is lowercased
	 * before matching, so typing "Ab" passes "ab" to matches.
	 */
	private class SearchTask extends BaseAsyncTask<String, Void, List<T>> {

		@Override
		protected List<T> doInBackground(String... params) {
			final String keyword = params[0];
			// Sized for the case where every item matches.
			List<T> result = new ArrayList<>(items.size());
			for (T item : items) {
				if (item.matches(keyword.toLowerCase())) {
					result.add(item);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			// Only the adapter contents change; the full items list stays as it is for later
			// searches.
			adapter.replaceItems(result);
			adapter.updateEmptyView();
			updateCount(adapter.getItemCount());
		}
		
	}
    /**
     * The latest search task, kept so it can be cancelled by a newer search, a cleared query or
     * onDestroy.
     */
    private SearchTask searchTask = null;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the views, so setupRecyclerView and showItems can rely on it.
		adapter = createAdapter();
	}
	

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending search once the fragment is destroyed.
        TaskCanceller.cancelIfRunning(searchTask);
    }


}
