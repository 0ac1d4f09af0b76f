package unnamed;

/**
 * Named node stored in CityNode.districtNodes.
 */
public final class DistrictNode extends NamedItem {
	public DistrictNode(String name, int code2, int minCost, long modifyTime) {
		super(name);
	}
}
