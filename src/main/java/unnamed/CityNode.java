/*
 * Mutable record for one city: its name, an update time that starts at -1, and three name-keyed
 * maps of areas, districts and entries, each starting empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CityNode {
	public String name;
	public long updateTime;
	public Map<String, AreaNode> areaNodes;
	public Map<String, DistrictNode> districtNodes;
	public Map<String, ApkInfo> entries;

	public CityNode(String name) {
		this.name = name;
		this.updateTime = -1L;
		this.areaNodes = new HashMap<String, AreaNode>();
		this.districtNodes = new HashMap<String, DistrictNode>();
		this.entries = new HashMap<String, ApkInfo>();
	}
}
