/*
 * Holds the episode row's TextView so recycled rows skip findViewById.
 */
package unnamed;

import android.widget.TextView;

final class EpisodeViewHolder {
	TextView textView;	

	EpisodeViewHolder(EpisodeAdapter adapter) {}
}
