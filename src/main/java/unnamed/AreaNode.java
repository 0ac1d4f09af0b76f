/*
 * Named node that holds a public, mutable integer start and end pair.
 */
package unnamed;

public final class AreaNode extends NamedItem {
	public int start;
	public int end;

	public AreaNode(String name, int start, int end) {
		super(name);
		this.start = start;
		this.end = end;
	}
}
