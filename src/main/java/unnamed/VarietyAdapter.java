/*
 * Fills variety-show rows from a TorrentsInfo array. The mode field picks the row layout: mode 2
 * inflates a date-only row, and any other value inflates an image row with date and name. The
 * holder stored in the view tag caches the looked-up views for recycled rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.milavia.tv.R;
import com.telvelio.dataManager.TorrentsInfo;

public final class VarietyAdapter extends TorrentsAdapter {
	
	

	/**
	 * Nothing in this class reassigns mode, so rows always use the date-only layout.
	 */
	private int mode = 2;
	
	public VarietyAdapter(Context context, TorrentsInfo[] torrents) {
		super(context, torrents);
	}
	
	
	@Override
	protected final View createItemView(int index, View convertView) {
		VarietyViewHolder holder = null;
		if (null == convertView) {
			holder = new VarietyViewHolder(this);
			if (mode == 2) {
				convertView = inflater.inflate(R.layout.episode_variety_item_date, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.variety_date);	
			} else {
				convertView = inflater.inflate(R.layout.episode_variety_item_image, null);
				
				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.variety_image);
				holder.imageView.setTag(RequestTags.volleyTag);
				holder.dateView = (TextView) convertView.findViewById(R.id.variety_date);
				holder.nameView = (TextView) convertView.findViewById(R.id.variety_name);
				
				convertView.findViewById(R.id.variety_item_stroke);
			}
	
			convertView.setTag(holder);
		} else {
			holder = (VarietyViewHolder) convertView.getTag();
		}

		TorrentsInfo torrent = torrents[index];
		if (torrent != null) {
			// Only the image layout has a name view, so mode 2 must not touch nameView, which
			// stays null there.
			if (mode == 2) {				
				holder.dateView.setText(torrent.getTitle());
			} else {
				holder.dateView.setText(torrent.getTitle());
				holder.nameView.setText(torrent.getTaskname());
			}
		}
		
		// The highlight is reapplied on every call, so a recycled row does not keep a stale
		// selection color.
		if (selectedPosition == index) {
			holder.dateView.setTextColor(context.getResources().getColor(R.color.episode_definition_select));
		} else {
			holder.dateView.setTextColor(context.getResources().getColor(R.color.episode_definition_word));
		}
		return convertView;
	}


}
