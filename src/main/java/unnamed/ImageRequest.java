package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A canned request for getting an image at a given URL and calling ResponseListener
 * with a Bitmap.
 */
public final class ImageRequest extends Request<Bitmap> {
    /**
     * Decoding lock so that only one image is decoded at a time.
     */
    private static final Object DECODE_LOCK = new Object();

    private final ResponseListener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;

    @Override
	protected final void deliverResponse(Object response) {
	Bitmap t = (Bitmap) response;
	listener.onResponse(t);
    }

    /**
     * Creates a new image request, decoding to a maximum specified width and
     * height. If both width and height are zero, the image will be decoded to
     * its natural size. If one of the two is nonzero, that dimension will be
     * clamped and the other one will be set to preserve the image's aspect
     * ratio. If both width and height are nonzero, the image will be decoded to
     * be fit in the rectangle of dimensions width x height while keeping its
     * aspect ratio.
     * 
     * @param url
     *            URL of the image
     * @param listener
     *            Listener to receive the decoded bitmap
     * @param maxWidth
     *            Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight
     *            Maximum height to decode this bitmap to, or zero for none
     * @param decodeConfig
     *            Format to decode the bitmap to when it is decoded at its
     *            natural size
     * @param errorListener
     *            Error listener
     */
    public ImageRequest(String url, ResponseListener<Bitmap> listener,
	    int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
	    ErrorListener errorListener) {
	super(0, url, errorListener);
	retryPolicy = new RetryPolicy(1000, 2, 2.0F);
	this.listener = listener;
	this.decodeConfig = decodeConfig;
	this.maxWidth = maxWidth;
	this.maxHeight = maxHeight;
    }

    @Override
    public final Priority getPriority() {
	return Priority.LOW;
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     * 
     * @param maxPrimary
     *            Maximum size of the primary dimension (i.e. width for max
     *            width), or zero to maintain aspect ratio with secondary
     *            dimension
     * @param maxSecondary
     *            Maximum size of the secondary dimension, or zero to maintain
     *            aspect ratio with primary dimension
     * @param actualPrimary
     *            Actual size of the primary dimension
     * @param actualSecondary
     *            Actual size of the secondary dimension
     */
    private static int resolveDimension(int maxPrimary, int maxSecondary,
	    int actualPrimary, int actualSecondary) {
	// If no dominant value at all, just return the actual.
	if (maxPrimary == 0 && maxSecondary == 0) {
	    return actualPrimary;
	}

	// If primary is unspecified, scale primary to match secondary's scaling
	// ratio.
	if (maxPrimary == 0) {
	    // Worked example: max height 200 on an 800x400 image gives ratio 0.5, so width 400.
	    double ratio = (double) maxSecondary / (double) actualSecondary;
	    return (int) (actualPrimary * ratio);
	}

	// The primary bound is returned even when it exceeds the actual size; doParse only ever scales
	// down, so this never enlarges the image.
	if (maxSecondary == 0) {
	    return maxPrimary;
	}

	// Worked example: actual 800x600 with max 400x400 gives ratio 0.75 and width 400, since 400 *
	// 0.75 = 300 fits; the height call gives ratio 1.333, 400 * 1.333 = 533 exceeds 400, so height
	// becomes 300.
	double ratio = (double) actualSecondary / (double) actualPrimary;
	int resized = maxPrimary;
	if (resized * ratio > maxSecondary) {
	    // The cast truncates, so the result can be one pixel under the exact proportional size.
	    resized = (int) (maxSecondary / ratio);
	}
	return resized;
    }

    @Override
    protected final Response<Bitmap> parseNetworkResponse(RetrievalHistoryDb response) {
	// Serialize all decoding on a global lock.
	synchronized (DECODE_LOCK) {
	    // DECODE_LOCK is static, so decoding is serialized across every ImageRequest instance, not
	    // just this one.
	    try {
		return doParse(response);
	    } catch (OutOfMemoryError e) {
		// Out-of-memory during decoding becomes a ParseError response instead of propagating out
		// of the parse call.
		VolleyLog.c("Caught OOM for %d byte image, url=%s",
			response.body.length, url);
		return Response.error(new ParseError(e));
	    }
	}
    }

    /**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    private Response<Bitmap> doParse(RetrievalHistoryDb response) {
	byte[] data = response.body;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	Bitmap bitmap = null;
	// decodeConfig applies only to natural-size decoding; the resize path below keeps the default
	// preferred config.
	if (maxWidth == 0 && maxHeight == 0) {
	    decodeOptions.inPreferredConfig = decodeConfig;
	    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
		    decodeOptions);
	} else {
	    // If we have to resize this image, first get the natural bounds.
	    decodeOptions.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, this call allocates no pixels and fills only outWidth and
	    // outHeight.
	    BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	    int actualWidth = decodeOptions.outWidth;
	    int actualHeight = decodeOptions.outHeight;

	    // Then compute the dimensions we would ideally like to decode to.
	    int desiredWidth = resolveDimension(maxWidth, maxHeight,
		    actualWidth, actualHeight);
	    // Arguments are swapped so height is treated as the primary dimension and width as the
	    // secondary.
	    int desiredHeight = resolveDimension(maxHeight, maxWidth,
		    actualHeight, actualWidth);

	    // Decode to the nearest power of two scaling factor.
	    decodeOptions.inJustDecodeBounds = false;
	    // inJustDecodeBounds must be cleared first, or the next decode would again return bounds
	    // only and no bitmap.
	    decodeOptions.inSampleSize = calculateInSampleSize(actualWidth,
		    actualHeight, desiredWidth, desiredHeight);
	    Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0,
		    data.length, decodeOptions);

	    // If necessary, scale down to the maximal acceptable size.
	    if (tempBitmap != null
		    && (tempBitmap.getWidth() > desiredWidth || tempBitmap
			    .getHeight() > desiredHeight)) {
		// Power-of-two sampling can overshoot the target: 1000x750 toward 400x300 gives ratio 2.5,
		// sample size 2, a 500x375 bitmap, then this scales it to 400x300 and recycles the
		// intermediate one.
		bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
			desiredHeight, true);
		tempBitmap.recycle();
	    } else {
		bitmap = tempBitmap;
	    }
	}

	// A null bitmap means the bytes could not be decoded; this is reported as a ParseError.
	if (bitmap == null) {
	    return Response.error(new ParseError());
	} else {
	    return Response.success(bitmap,
		    DiskBasedCache.parseCacheHeaders(response));
	}
    }

    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap
     * that will not result in the scaling past the desired dimensions.
     * 
     * @param actualWidth
     *            Actual width of the bitmap
     * @param actualHeight
     *            Actual height of the bitmap
     * @param desiredWidth
     *            Desired width of the bitmap
     * @param desiredHeight
     *            Desired height of the bitmap
     */
    private static int calculateInSampleSize(int actualWidth,
	    int actualHeight, int desiredWidth, int desiredHeight) {
	// Figure out how much scaling we need.
	double widthRatio = (double) actualWidth / desiredWidth;
	double heightRatio = (double) actualHeight / desiredHeight;
	// Taking the smaller ratio keeps both sampled dimensions at or above the desired ones.
	double ratio = Math.min(widthRatio, heightRatio);

	// Since we can only use powers of 2, find the largest power of two
	// we can use.
	float n = 1.0f;
	// Worked example: ratio 5.3 stops at n = 4; any ratio below 2 leaves n = 1, meaning no
	// sampling.
	while ((n * 2) <= ratio) {
	    n *= 2;
	}

	return (int) n;
    }
}
