/*
 * Runnable that replays an image response to its listener as non-immediate, so the listener sets
 * the bitmap directly instead of posting again.
 */
package unnamed;

final class BitmapDisplayRunnable implements Runnable {
    private NetworkImageViewListener owner;
    private final ImageContainer response;

    BitmapDisplayRunnable(NetworkImageViewListener owner, ImageContainer response) {
	this.owner = owner;
	this.response = response;
    }

    @Override
	public final void run() {
	owner.onResponse(response, false);
    }
}
