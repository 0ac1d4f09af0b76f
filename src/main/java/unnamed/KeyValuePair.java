package unnamed;

/**
 * js错误上报：出错的类和错误内容
 */
public class KeyValuePair {
	public String first;
	public String second;

	public KeyValuePair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
