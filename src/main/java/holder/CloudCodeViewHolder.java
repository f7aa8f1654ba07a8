/*
 * Shows one cloud-code match row. inflateItem builds the row from cloud_code_remote_find_item, the
 * constructor finds its icon and title views, and bindData writes the item's title and loads its
 * imageUrl into the image view.
 */
package holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import model.CloudCodeItem;

/** A row of the cloud-code match list: the matched remote's picture with its title. */
public class CloudCodeViewHolder extends QADKRecyclerView.BaseViewHolder<CloudCodeItem> {
    public CachedAspectRatioImageView imageView;

    public CloudCodeViewHolder(View itemView) {
        super(itemView);
        // The layout must hold R.id.icon and R.id.title, or these fields stay null and bindData
        // throws.
        imageView = itemView.findViewById(R.id.icon);
        textView = itemView.findViewById(R.id.title);
    }

    /**
     * attachToRoot is passed straight through; a RecyclerView adapter passes false and lets the
     * list attach the row.
     */
    public static View inflateItem(Context context, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(R.layout.cloud_code_remote_find_item, parent, attachToRoot);
    }

    @Override
    public void bindData(CloudCodeItem item, int position) {
        textView.setText(item.title);
        imageView.loadImage(item.imageUrl);
    }
}
