package unnamed;

/**
 * Receives the related item clicked in a RelatePagerAdapter grid.
 */
public interface RelateCallback {
	void onRelateItemClick(GridItem item);
}
