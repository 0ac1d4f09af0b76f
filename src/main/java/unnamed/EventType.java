package unnamed;

/**
 * The episode part of one play-history record (fun_history): serial id, index, title, language
 * and clarity.
 */
public final class EventType {
	public final String serialId;
	public final String serialIndex;
	public final String serialTitle;
	public final String serialLanguage;
	public final String serialClarity;

	public EventType(String serialId, String serialIndex, String serialTitle, String serialLanguage,
			String serialClarity) {
		this.serialId = serialId;
		this.serialIndex = serialIndex;
		this.serialTitle = serialTitle;
		this.serialLanguage = serialLanguage;
		this.serialClarity = serialClarity;
	}
}
