/*
 * Binds a Cover to a row inflated from the cover_item layout. inflate creates the view, the
 * constructor finds the image and the optional badge views, and bind fills in the title, the image
 * and the badge each time the row is reused.
 */
package image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import app.media.Cover;

public class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<Cover> {

    public CachedAspectRatioImageView cover;
    public ImageView  badge;

    public ItemViewHolder(View view) {
        super(view);
        this.cover = view.findViewById(android.R.id.icon);
        this.badge = view.findViewById(R.id.badge);
    }

    /**
     * attachToRoot is passed straight through; with false the caller adds the returned view
     * itself, as list adapters do.
     */
    public static View inflate(Context context, ViewGroup viewGroup, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(R.layout.cover_item, viewGroup, attachToRoot);
    }

    @Override
    public void bind (Cover cover) {
        super.bind(cover);
        this.textView.setText(cover.title);
        this.cover.loadImage(cover.coverUrl, null);
        // The badge view may be absent from the layout, so it is touched only when it was found.
        if (this.badge != null) {
            // Hidden first on every bind so that a recycled row which showed the play badge for a
            // type 3 cover does not keep it for a cover of another type.
            this.badge.setVisibility(View.GONE);
            if (cover.type == 3) {
                this.badge.setImageResource(R.drawable.play_size);
                this.badge.setVisibility(View.VISIBLE);
            }
        }
    }
}
