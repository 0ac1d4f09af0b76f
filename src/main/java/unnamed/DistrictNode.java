/*
 * Named node that passes just its name up to NamedItem.
 */
package unnamed;

public final class DistrictNode extends NamedItem {
	public DistrictNode(String name, int width, int height, long duration) {
		super(name);
	}
}
