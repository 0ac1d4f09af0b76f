package unnamed;

/**
 * The media part of one play-history record (fun_history): id, name, type, picture, the last and
 * second-last episode watched, and origin.
 */
public final class ListenerEntry {
	public final String mediaId;
	public final String name;
	public final String displayType;
	public final String url;
	public final int maxWatched;
	public final int secondMaxWatched;
	public final String origin;

	public ListenerEntry(String mediaId, String name, String displayType, String url, int maxWatched,
			int secondMaxWatched, String origin) {
		this.mediaId = mediaId;
		this.name = name;
		this.displayType = displayType;
		this.url = url;
		this.maxWatched = maxWatched;
		this.secondMaxWatched = secondMaxWatched;
		this.origin = origin;
	}
}
