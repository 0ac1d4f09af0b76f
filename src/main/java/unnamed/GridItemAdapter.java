/*
 * Adapts a GridItem array to a GridView whose item layout and image and title view ids are
 * supplied by the caller. getView inflates a layout only when no view is recycled, caches its two
 * child views in a GridItemViewHolder stored as the view's tag, and on every call rebinds the
 * title and network image for the given position. Images go through the application-wide
 * ImageLoader.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;

/** GridView 的Image和TextView条目适配器 */
public final class GridItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case the adapter reports zero items.
	 */
	private GridItem[] items;
	private int itemLayoutRes;
	private int imageViewId;
	private int titleViewId;
	private ImageLoader imageLoader;

	public GridItemAdapter(Context context, GridItem[] items, int itemLayoutRes, int imageViewId,
			int titleViewId) {
		this.context = context;
		this.items = items;

		this.inflater = LayoutInflater.from(this.context);
		this.itemLayoutRes = itemLayoutRes;
		this.imageViewId = imageViewId;
		this.titleViewId = titleViewId;

		// Taken from the application singleton and used for every cell's image.
		this.imageLoader = FunApplication.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Returns null when there is no array; a position outside the array still throws.
	 */
	public GridItem getItemAt(int position) {
		return items != null ? items[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow position rather than item.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		GridItemViewHolder holder;

		// No view to recycle: inflate the layout and look up both child views once, keeping them
		// in the holder tag.
		if (converView == null) {
			holder = new GridItemViewHolder(this);
			converView = inflater.inflate(itemLayoutRes, null);
			holder.image = (NetworkImageView) converView.findViewById(this.imageViewId);
			// Every image view carries the shared image request tag.
			holder.image.setTag(RequestTags.volleyTag);
			holder.title = (TextView) converView.findViewById(this.titleViewId);
			converView.setTag(holder);
		} else {
			holder = (GridItemViewHolder) converView.getTag();
		}

		GridItem currItem = items[position];
		// A null entry leaves a recycled view showing what it displayed before.
		if (currItem != null) {
			if (currItem.imageUrl != null) {
				holder.image.setImageUrl(currItem.imageUrl, imageLoader);
			} else {
				// set default image
				holder.image.setImageUrl(null, imageLoader);
				holder.image.setImageResource(R.color.related_media_item_image_bg);
			}
			holder.title.setText(currItem.title);
		}

		return converView;
	}

}
