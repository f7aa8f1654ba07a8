/*
 * Hides a floating action button while a RecyclerView scrolls with positive dy and shows it on
 * negative dy.
 */
package app.command;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabScrollController {
    /**
     * The flags make hide and show fire once per direction change. Both start false, so the first
     * negative scroll calls show even on a visible button. A dy of 0 changes nothing, and one
     * controller bound to several lists shares the flags.
     */
    private boolean fabHidden = false;
    private boolean fabShown;
    public void bindScrollListener(RecyclerView recyclerView, FloatingActionButton fab) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 当列表向上滑动（dy > 0）且按钮还未被隐藏时，设置按钮被隐藏
                if (dy > 0) {
                    if (!fabHidden) {
                        fabHidden = true;
                        fabShown = false;
                        fab.hide();
                    }
                } else if (dy < 0) { // 当列表向下滑动（dy < 0）且按钮还未被显示时，设置按钮被显示
                    if (!fabShown) {
                        fabShown = true;
                        fabHidden = false;
                        fab.show();
                    }
                }
            }
        });
    }
}
