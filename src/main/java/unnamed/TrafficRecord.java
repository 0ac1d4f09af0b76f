package unnamed;

/**
 * Bytes the app received and sent since the last DiskBasedCache.getTrafficStats call.
 */
public class TrafficRecord {
	public int downloadBytes;
	public int uploadBytes;
	public boolean downloadValid;
	public boolean uploadValid;

	public void setDownloadValid(boolean valid) {
		downloadValid = valid;
	}

	public void setUploadValid(boolean valid) {
		uploadValid = valid;
	}
}
