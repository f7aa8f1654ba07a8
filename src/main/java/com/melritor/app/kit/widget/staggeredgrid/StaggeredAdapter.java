/*
 * Binds a list of StaggeredItem entries into grid cells, each showing an image and an optional
 * name, and sends taps to one registered listener. The list may be null until setItems supplies
 * one; getItemCount then reports zero, so no bind runs. The placeholder bitmap is decoded once in
 * the constructor and shared by every holder for items without a local resource or URL, and while
 * a URL image loads.
 */
package com.melritor.app.kit.widget.staggeredgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melritor.app.kit.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

import grid.StaggeredItem;

public class StaggeredAdapter extends RecyclerView.Adapter<StaggeredAdapter.ItemViewHolder> {

	private List<StaggeredItem> items;
	private Context context;
	private Bitmap placeholder = null;

	private OnItemClickListener clickListener;

	public StaggeredAdapter(Context context, List<StaggeredItem> items) {
		this.context = context;
		this.items = items;
		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_image_placeholder);
	}

	/**
	 * The reference is stored as given, not copied, and every row is redrawn; later edits to the
	 * same list show only after another notify.
	 */
	public void setItems(ArrayList<StaggeredItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		StaggeredItem item = items.get(position);
		holder.bind(item, position);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the root layout params in the item layout are not
		// resolved against the RecyclerView.
		View view = View.inflate(context, R.layout.recycler_view_staggered_adapter_item, null);
		return new ItemViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private final CachedAspectRatioImageView icon;
		private final TextView nameView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			icon = (CachedAspectRatioImageView) itemView.findViewById(R.id.item_staggered_icon);
			nameView = (TextView) itemView.findViewById(R.id.item_staggered_name);
		}

		/**
		 * The image source is picked in order: any iconResId other than -1 wins, then a non-empty
		 * imageUrl, then the placeholder. Each bind sets a new click listener that replaces the
		 * one from the holder's previous item and reports the position passed at bind time.
		 */
		public void bind(StaggeredItem item, int position) {
			// 本地资源优先, 否则加载网络图片
			if (item.iconResId != -1)
				icon.setImageResource(item.iconResId);
			else if (!TextUtils.isEmpty(item.imageUrl))
				icon.loadImage(item.imageUrl, placeholder);
			else
				icon.setImageBitmap(placeholder);

			nameView.setText(item.name);
			nameView.setVisibility(TextUtils.isEmpty(item.name) ? View.GONE : View.VISIBLE);
			// 监听
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null)
						clickListener.onItemClick(item, position);
				}
			});

		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(StaggeredItem item, int position);
	}
}
