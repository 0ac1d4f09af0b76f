/*
 * Tracks a request's current timeout and retry count. Each retry grows the timeout, and the policy
 * fails once retries exceed the maximum.
 */
package unnamed;

public class RetryPolicy {

	final float backoffMultiplier;

	final int maxNumRetries;

	int currentRetryCount;

	int currentTimeoutMs;


	public RetryPolicy() {
		this(2500, 1, 1.0f);
	}

	public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.currentTimeoutMs = initialTimeoutMs;
		this.maxNumRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	public int getCurrentTimeout() {
		return this.currentTimeoutMs;
	}

	public int getCurrentRetryCount() {
		return this.currentRetryCount;
	}

	public void retry(RequestError error) throws RequestError {
		this.currentRetryCount++;
		// Adds currentTimeoutMs times backoffMultiplier, so with the defaults 2500 becomes 5000.
		// The first retry then passes (count 1 ≤ 1), and the second rethrows error.
		this.currentTimeoutMs = (int) (((float) this.currentTimeoutMs) + (((float) this.currentTimeoutMs) * this.backoffMultiplier));
		if (!hasAttemptRemaining()) {
			throw error;
		}
	}

	/**
	 * Allows retries up to and including maxNumRetries.
	 */
	protected boolean hasAttemptRemaining() {
		return this.currentRetryCount <= this.maxNumRetries;
	}
}
