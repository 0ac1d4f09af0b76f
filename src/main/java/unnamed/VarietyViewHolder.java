/*
 * Caches a variety row's views; in date-only mode only dateView is filled and the others stay
 * null.
 */
package unnamed;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class VarietyViewHolder {
	TextView dateView;
	TextView nameView;
	NetworkImageView imageView;
	
	VarietyViewHolder(VarietyAdapter adapter) {}
}
