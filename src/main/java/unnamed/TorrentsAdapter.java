package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvelio.dataManager.TorrentsInfo;

/**
 * Adapter for the torrent list.
 * 
 */
public abstract class TorrentsAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * An inflater of layout.
	 */
	protected LayoutInflater inflater;
	protected TorrentsInfo[] torrents;
	/**
	 * Selected torrent position.
	 */
	protected int selectedPosition = -1;

	public TorrentsAdapter(Context context, TorrentsInfo[] data) {
		this.context = context;
		this.torrents = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Stores the value as given. The initial -1 means nothing is selected.
	 */
	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return (this.torrents != null) ? this.torrents.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position must be within 0 to length - 1, or the array access throws.
		return (this.torrents != null) ? this.torrents[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot rather than the torrent when the data
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		getCount();

		// Building the row is left to subclasses. The container is not passed on.
		return this.createItemView(position, view);
	}

	/**
	 * Returns the view for the torrent item at the given position.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @return The view that displays the certain torrent.
	 */
	protected abstract View createItemView(int position, View convertView);
}
