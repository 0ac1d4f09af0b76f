/*
 * Record for a province: its name, a numeric code, and name-keyed maps of its cities and entries.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProvinceNode {
	public String name;
	public int code;
	public Map<String, CityNode> cityNodes;
	public Map<String, ApkInfo> entries;

	public ProvinceNode(String name, int code) {
		// The public constructor starts both maps as ConcurrentHashMap, so several threads can
		// read and write them without outside locking; these maps reject null keys and values.
		this(name, code, new ConcurrentHashMap<String, CityNode>(),
				new ConcurrentHashMap<String, ApkInfo>());
	}

	private ProvinceNode(String name, int code,
			Map<String, CityNode> cityNodes, Map<String, ApkInfo> entries) {

		this.name = name;
		this.code = code;
		this.cityNodes = cityNodes;
		this.entries = entries;
	}
}
