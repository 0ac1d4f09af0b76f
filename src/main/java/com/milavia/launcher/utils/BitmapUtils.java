/*
 * Holds one helper for choosing a decode sample size.
 */
package com.milavia.launcher.utils;

/**
 * 图片解码的辅助计算
 */
public final class BitmapUtils {

    /**
     * 缩放比例scale(小于1为缩小)对应的采样率：不大于1/scale的2的幂，至少为1，解出的图不小于需要的大小
     */
    public static int computeSampleSizeLarger(float scale) {
        int initialSize = (int) Math.floor(1f / scale);
        // Example: scale 0.3 gives 3.33, floored to 3, and the highest power of two is 2; scale
        // 0.6 gives 1.
        return initialSize <= 1 ? 1 : Integer.highestOneBit(initialSize);
    }
}
