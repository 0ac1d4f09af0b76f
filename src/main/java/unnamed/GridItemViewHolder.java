/*
 * Keeps the image and title views of one inflated grid cell so they are looked up once per view;
 * the adapter argument is not stored.
 */
package unnamed;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/** 视图容器类，将ListItem内的各个组件分别引用封装在该类之内 */
final class GridItemViewHolder {
	NetworkImageView image;
	TextView title;

	GridItemViewHolder(GridItemAdapter adapter) {
	}
}
