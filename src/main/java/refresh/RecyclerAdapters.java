package refresh;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** List helpers. attachRefreshLayout ties a pull-to-refresh layout to its list: pulling starts a refresh only while the list is scrolled to its top. */
public class RecyclerAdapters {
    public static void attachRefreshLayout(RecyclerView recyclerView, final SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> recyclerView.canScrollVertically(-1));
    }

    /** Shows emptyView while the list's adapter (set before this call) has no items, and hides it otherwise. */
    public static void attachEmptyView(RecyclerView recyclerView, final android.view.View emptyView) {
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        final Runnable update = () -> emptyView.setVisibility(adapter.getItemCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update.run();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update.run();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update.run();
            }
        });
        update.run();
    }
}
