/*
 * Binds a BrandInfo to a recycled list row: the constructor finds the image view by the platform
 * icon id, and bind shows the brand text in the inherited text view and starts loading the brand's
 * icon into the cover view.
 */
package image;

import app.device.command.BrandInfo;

import android.view.View;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

public class IconViewHolder extends QADKRecyclerView.BaseViewHolder<BrandInfo> {

    public CachedAspectRatioImageView cover;

    public IconViewHolder(View view) {
        super(view);
        this.cover = view.findViewById(android.R.id.icon);
    }

    @Override
    public void bind (BrandInfo brandInfo) {
        super.bind(brandInfo);
        this.textView.setText(brandInfo.brand);
        this.cover.loadImage(brandInfo.icon, null);
    }
}
