package unnamed;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Applies the result of an image load to a NetworkImageView.
 */
public final class NetworkImageViewListener implements ImageListener {
    private NetworkImageView wrapped;

    private final boolean fadeIn;

    public NetworkImageViewListener(NetworkImageView bridge, boolean fadeIn) {
	super();
	this.wrapped = bridge;
	this.fadeIn = fadeIn;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
	// The view's image is changed only when the value is nonzero; otherwise it keeps its current
	// image.
	if (NetworkImageView.a(wrapped) != 0) {
	    wrapped.setImageResource(NetworkImageView.a(wrapped));
	}
    }

    @Override
    public final void onResponse(final ImageContainer response,
	    boolean isImmediate) {
	// An immediate response is posted back to the view's thread when fadeIn
	// is set. Otherwise the bitmap is set directly, or the fallback
	// resource when there is no bitmap.
	if (isImmediate && fadeIn) {
	    // The posted runnable calls back with isImmediate false, so the second pass reaches the
	    // bitmap branches instead of posting again.
	    wrapped.post(new BitmapDisplayRunnable(this, response));
	} else if (response.bitmap != null) {
	    wrapped.setImageBitmap(response.bitmap);
	} else if (NetworkImageView.b(wrapped) != 0) {
	    // With no bitmap and a zero value, the view is left unchanged.
	    wrapped.setImageResource(NetworkImageView.b(wrapped));
	}
    }
}
