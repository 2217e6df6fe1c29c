/*
 * Immutable point that also carries a module size and a count of merged observations; merging
 * returns a new averaged instance.
 */
package com.google.zxing.qrcode.detector;

import com.google.zxing.i;

public final class d extends i {
    private final int b;
    private final float a;

    d(float x, float y, float moduleSize) {
        this(x, y, moduleSize, 1);
    }

    private d(float x, float y, float moduleSize, int count) {
        super(x, y);
        this.a = moduleSize;
        this.b = count;
    }

    /**
     * Arguments are (size, y, x). A match needs both coordinates within the given size, and a size
     * difference of at most 1 or at most the stored size.
     */
    boolean a(float moduleSize, float y, float x) {
        if (Math.abs(y - b()) <= moduleSize && Math.abs(x - a()) <= moduleSize) {
            float difference = Math.abs(moduleSize - this.a);
            return difference <= 1.0f || difference <= this.a;
        }
        return false;
    }

    d b(float y, float x, float newModuleSize) {
        // Count-weighted means: count 2 at x = 10 merged with x = 13 gives (2 × 10 + 13) / 3 = 11.
        int combinedCount = this.b + 1;
        float combinedX = ((((float) this.b) * a()) + x) / ((float) combinedCount);
        float combinedY = ((((float) this.b) * b()) + y) / ((float) combinedCount);
        float combinedSize = ((((float) this.b) * this.a) + newModuleSize) / ((float) combinedCount);
        return new d(combinedX, combinedY, combinedSize, combinedCount);
    }

    public float c() {
        return this.a;
    }

    int d() {
        return this.b;
    }
}
