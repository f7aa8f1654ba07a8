/*
 * Holds a room tile's picture and title views, found once in the constructor so binding needs no
 * further lookups; this class sets no values on them itself.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import app.device.command.RoomObject;

/** One tile of the room grid (layout common_smartlink_grid_item_style1): picture and name. */
public class GridItemViewHolder extends QADKRecyclerView.BaseViewHolder<RoomObject> {
    public final CachedAspectRatioImageView imageView;
    public final TextView titleView;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        // Both ids must be in the tile layout, or these final fields stay null.
        imageView = itemView.findViewById(R.id.grid_item_image);
        titleView = itemView.findViewById(R.id.grid_item_title);
    }
}
