/*
 * Two public strings set by the constructor and freely reassignable afterwards.
 */
package unnamed;

/**
 * 用户反馈上报：反馈内容和电话
 */
public class TextPair {
	public String first;
	public String second;

	public TextPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
