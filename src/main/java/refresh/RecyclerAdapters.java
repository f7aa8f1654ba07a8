package refresh;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Ties a pull-to-refresh layout to its list: pulling starts a refresh only while the list is scrolled to its top. */
public class RecyclerAdapters {
    public static void attachRefreshLayout(RecyclerView recyclerView, final SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> recyclerView.canScrollVertically(-1));
    }
}
