/*
 * Plain data for one grid cell: image URL, title, subtitle, sort order and an arbitrary payload.
 */
package unnamed;

/**
 * 九宫格Grid类Item条目,有图片,有title,有副标题 <br/>
 */
public final class GridItem {
	public String imageUrl = null;
	public String title = null;
	public String subtitle = null;
	public int sortOrder = 0;
	public Object payload = null;
}
