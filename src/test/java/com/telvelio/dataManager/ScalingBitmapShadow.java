/*
 * Replaces Bitmap.createBitmap with a matrix for tests by reading the matrix's X and Y scale
 * factors, copying the source rectangle and filling a new bitmap of the same config with
 * nearest-neighbour samples.
 */
package com.telvelio.dataManager;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** Robolectric's legacy bitmap keeps no pixels when a matrix scales it; this one scales them, as Android does. */
@Implements(Bitmap.class)
public class ScalingBitmapShadow extends ShadowLegacyBitmap {
	@Implementation
	protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
		float[] v = new float[9];
		m.getValues(v);
		int w = Math.round(width * v[Matrix.MSCALE_X]);
		int h = Math.round(height * v[Matrix.MSCALE_Y]);
		int[] in = new int[width * height];
		src.getPixels(in, 0, width, x, y, width, height);
		int[] out = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Output pixel (i, j) reads source column i / scaleX and row j / scaleY, cut to
				// the last column or row; width 3 at scale 2 gives w = 6, and output column 5
				// reads column 2.
				out[j * w + i] = in[Math.min((int) (j / v[Matrix.MSCALE_Y]), height - 1) * width + Math.min((int) (i / v[Matrix.MSCALE_X]), width - 1)];
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}
}
