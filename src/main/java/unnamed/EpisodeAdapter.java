/*
 * Fills episode list rows from a TorrentsInfo array using the view-holder pattern. A new row is
 * inflated once and keeps its holder in the view tag, and a recycled row takes the holder back
 * from that tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavia.tv.R;
import com.telvelio.dataManager.TorrentsInfo;

public final class EpisodeAdapter extends TorrentsAdapter {
	

	public EpisodeAdapter(Context context, TorrentsInfo[] torrents) {
		super(context, torrents);
	}
	
	
	@Override
	protected final View createItemView(int index, View convertView) {
		EpisodeViewHolder holder = null;
		if (null == convertView) {
			holder = new EpisodeViewHolder(this);
			convertView = inflater.inflate(R.layout.episode_adapter, null);
			holder.textView = (TextView) convertView.findViewById(R.id.episode_adatper_tv);
			convertView.setTag(holder);
		} else {
			holder = (EpisodeViewHolder) convertView.getTag();
		}

		// The color is reset on every call, recycled row or not, so a row that is no longer at
		// selectedPosition loses its highlight.
		if (selectedPosition == index) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.episode_definition_select));
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.episode_definition_word));
		}
		TorrentsInfo torrent = torrents[index];
		// A null entry leaves whatever text the recycled row already shows; only the color is
		// updated.
		if (torrent != null) {
			holder.textView.setText(torrent.getIndex());
		}
		return convertView;
	}


}
