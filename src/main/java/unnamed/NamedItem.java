/*
 * Base class that keeps a name given once at construction.
 */
package unnamed;

public class NamedItem {
	private String name = null;

	public NamedItem(String name) {
		super();
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}
}
