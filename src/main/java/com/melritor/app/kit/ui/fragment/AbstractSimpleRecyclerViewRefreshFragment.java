/*
 * Turns SimpleRefreshFragment into a list screen built on a QADKRecyclerView with pull-to-refresh.
 * Each superclass hook is forwarded to a kit hook that subclasses override. setupContentView runs
 * the superclass view setup, looks up the list, the empty view and the action button, then hands
 * the list to setupRecyclerView. One progress dialog is created lazily and shared by the
 * cancelable and non-cancelable show methods. setupItemTouchListener can route taps on list items
 * to position-based callbacks.
 */
package com.melritor.app.kit.ui.fragment;

import refresh.RecyclerAdapters;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrolor.app.swiperefreshlibrary.SimpleRefreshFragment;
import com.melritor.app.kit.R;
import com.melritor.app.kit.widget.QADKRecyclerView;

/**
 * 一个简单的{@link SimpleRefreshFragment}实现，根据{@link R.layout#simple_recycler_view_swipe_refresh_layout}，自动和{@link RecyclerView}绑定
 *
 */
public abstract class AbstractSimpleRecyclerViewRefreshFragment extends SimpleRefreshFragment {

    /**
     * Assigned in setupContentView; it is null before the views exist.
     */
    protected QADKRecyclerView recyclerView;
	protected View emptyView;
	/** The page's action button under the list (hidden unless a page shows it). */
	protected View actionButton;
	/**
	 * Created on first use by getProgressDialog and then reused.
	 */
	protected QADKSimpleProgressDialogFragment progressDialog;

	/** The kit's list screens name their hooks getContentLayout/setupContentView/handleRefreshState/onViewsReady/loadDataInBackground/onRefreshResult; these bridge SimpleRefreshFragment's hooks to them. */
	@Override
	protected int getLayoutId() {
		// Subclasses change the layout by overriding getContentLayout.
		return getContentLayout();
	}

	@Override
	protected void initViews(View view) {
		setupContentView(view);
	}

	@Override
	public void showDialog(int id) {
		// Sent through handleRefreshState so that message type 10008 can be handled before the
		// superclass sees it.
		handleRefreshState(id);
	}

	@Override
	protected void onShown() {
		super.onShown();
		// On each onShown call, onViewsReady runs before onFirstLoad, so view tweaks are in place
		// before loading starts.
		onViewsReady();
		onFirstLoad();
	}

	protected void onViewsReady() {
	}

	/** The list is shown for the first time (load or refresh it here). */
	protected void onFirstLoad() {
	}

	/** Pulls the list again (shows the refresh spinner). */
	public void startRefresh() {
		refresh();
	}

	@Override
	protected Object loadInBackground() {
		// The default returns null, which onLoadResult then passes to both result hooks.
		return loadDataInBackground();
	}

	protected Object loadDataInBackground() {
		return null;
	}

	@Override
	protected void onLoadResult(Object data) {
		// Both hooks get the same object: the refresh hook first, then the data hook.
		onRefreshResult(data);
		onDataLoaded(data);
	}

	protected void onRefreshResult(Object result) {
	}

	/** The loaded result (what loadDataInBackground returned). */
	protected void onDataLoaded(Object data) {
	}

	/** The pull-to-refresh layout (SimpleRefreshFragment's swipeRefreshLayout). */
	protected SwipeRefreshLayout refreshLayout;

	protected int getContentLayout() {
		// setupContentView looks up recyclerView, empty and action_button in this layout.
		// Overriding layouts need the same ids.
		return R.layout.simple_recycler_view_swipe_refresh_layout;
	}

	protected void setupContentView(View root) {
		// Runs the superclass setup before swipeRefreshLayout is read on the next line.
		super.initViews(root);
		refreshLayout = swipeRefreshLayout;
		recyclerView = (QADKRecyclerView) root.findViewById(R.id.recyclerView);
		emptyView = root.findViewById(android.R.id.empty);
		actionButton = root.findViewById(R.id.action_button);
		// Called after the lookups, so subclasses can already use emptyView and actionButton here.
		setupRecyclerView(root, recyclerView);
        // The list is tied to the refresh layout only when pull-to-refresh is enabled.
        if (refreshLayout.isEnabled()) {
            RecyclerAdapters.attachRefreshLayout(recyclerView, refreshLayout);
        }
    }
	
	
	/** 设置{@link RecyclerView}
	 * @param rootView 由{@link #getContentLayout()}创建的根视图
	 * @param recyclerView 列表控件 */
	protected abstract void setupRecyclerView(View rootView, QADKRecyclerView recyclerView);

	/**
	 * Type 10008 shows the non-cancelable progress dialog with the default wait text, because the
	 * empty message is replaced. Every other type goes to super.showDialog, which avoids looping
	 * back through this class's showDialog override.
	 */
	public void handleRefreshState(int msgType) {
		
		if (msgType==10008) {
			showNonCancelableProgress("");
		} else {
			super.showDialog(msgType);
		}
	}
	

	/**
	 * Call only after setupContentView, since it uses recyclerView. The callbacks receive
	 * getAdapterPosition, which can be -1 (RecyclerView.NO_POSITION) while the adapter is
	 * updating.
	 */
	public void setupItemTouchListener() {
		recyclerView.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(recyclerView) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				AbstractSimpleRecyclerViewRefreshFragment.this.onItemClick(vh.getAdapterPosition());
			}

			@Override
			public void onItemLongClick(RecyclerView.ViewHolder vh) {
				AbstractSimpleRecyclerViewRefreshFragment.this.onItemLongClick(vh.getAdapterPosition());
			}
		});
	}

	/** know that which item onClick
	 * @param position 位置*/
	protected void onItemClick(int position) {}
	/** know that which item onLongClick
	 * @param position 位置*/
	public void onItemLongClick(int position) {}

	/**
	 * Does nothing if no dialog was ever created.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Starts out non-cancelable. The two show methods then set cancelability again on every call.
	 */
	protected QADKSimpleProgressDialogFragment getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new QADKSimpleProgressDialogFragment();
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	/**
	 * A null or empty message becomes the shared wait text. Both show methods use the same tag and
	 * the same dialog instance, and differ only in cancelability.
	 */
	protected void showProgress(String message) {
		if (TextUtils.isEmpty(message)) {
			message = getString(com.alnorix.core.R.string.msg_progressdialog_wait);
		}
		getProgressDialog().setCancelable(true);
		getProgressDialog().setMessage3(message);
		getProgressDialog().show(getChildFragmentManager(), "AbstractSimpleRecyclerViewRefreshFragment:QADKProgressDialogFragment");
	}

	protected void showNonCancelableProgress(String message) {
		if (TextUtils.isEmpty(message)) {
			message = getString(com.alnorix.core.R.string.msg_progressdialog_wait);
		}
		getProgressDialog().setCancelable(false);
		getProgressDialog().setMessage3(message);
		getProgressDialog().show(getChildFragmentManager(), "AbstractSimpleRecyclerViewRefreshFragment:QADKProgressDialogFragment");
	}
}
