/*
 * Turns three points from a finder result into a bit grid plus its result points. a(Map) stores an
 * optional result-point callback in field b, runs FinderPatternFinder over the image and hands its
 * result to a(e). a(e) estimates a module size from runs measured between the points, derives a
 * dimension of the form 4n + 1 and may search near the corner opposite topLeft for a fourth point.
 * It then builds a transform from grid coordinates to the image points and passes the image,
 * dimension and transform to h.a(). Field b must be set before the finder and the region search
 * run, since both are given it.
 */
package com.google.zxing.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.f;
import com.google.zxing.common.h;
import com.google.zxing.i;
import com.google.zxing.j;
import com.google.zxing.qrcode.decoder.g;

import java.util.Map;

public class c {
    private final com.google.zxing.common.b a;
    private j b;

    public c(com.google.zxing.common.b image) {
        this.a = image;
    }

    protected final f a(e info) throws FormatException, NotFoundException {
        d topLeft = info.b();
        d topRight = info.c();
        d bottomLeft = info.a();
        float moduleSize = a(topLeft, topRight, bottomLeft);
        if (moduleSize < 1.0f) {
            throw NotFoundException.getNotFoundInstance();
        }
        int dimension = a(topLeft, topRight, bottomLeft, moduleSize);
        g version = g.a(dimension);
        int innerSize = version.d() - 7;
        a_2 alignmentPattern = null;
        if (version.b().length > 0) {
            // Completes the parallelogram: the corner opposite topLeft is topRight - topLeft +
            // bottomLeft.
            float cornerX = (topRight.a() - topLeft.a()) + bottomLeft.a();
            float cornerY = (topRight.b() - topLeft.b()) + bottomLeft.b();
            // Pulls the estimate back toward topLeft; with innerSize 18 the scale is 1 - 3/18 ≈
            // 0.833, five sixths of the way to the corner.
            float scale = 1.0f - (3.0f / ((float) innerSize));
            int estimateX = (int) (topLeft.a() + ((cornerX - topLeft.a()) * scale));
            int estimateY = (int) (topLeft.b() + (scale * (cornerY - topLeft.b())));
            // widen the search region until an alignment pattern is found
            int factor = 4;
            // Windows of 4, 8 and 16 module sizes are tried in turn; if all fail, alignmentPattern
            // stays null and the transform uses the parallelogram corner.
            while (factor <= 16) {
                try {
                    alignmentPattern = a(moduleSize, estimateX, estimateY, (float) factor);
                    break;
                } catch (NotFoundException notFound) {
                    factor <<= 1;
                }
            }
        }
        com.google.zxing.common.j transform = a(topLeft, topRight, bottomLeft, alignmentPattern, dimension);
        com.google.zxing.common.b bits = a(this.a, transform, dimension);
        i[] points = alignmentPattern == null
                ? new i[]{bottomLeft, topLeft, topRight}
                : new i[]{bottomLeft, topLeft, topRight, alignmentPattern};
        return new f(bits, points);
    }

    public final f a(Map<DecodeHintType, ?> map) throws FormatException, NotFoundException {
        // A null map gives a null callback, which is passed on as is.
        this.b = map == null ? null : (j) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        return a(new FinderPatternFinder(this.a, this.b).a(map));
    }

    protected final a_2 a(float moduleSize, int x, int y, float allowanceFactor) throws NotFoundException {
        // Example: module size 4 and factor 4 give allowance 16, so on a wide image x = 10 yields
        // left 0, a right edge of 26 and a width of 26, against a minimum of 12. A region under
        // three module sizes on either axis throws NotFoundException.
        int allowance = (int) (allowanceFactor * moduleSize);
        int left = Math.max(0, x - allowance);
        int regionWidth = Math.min(this.a.e() - 1, x + allowance) - left;
        if (((float) regionWidth) < 3.0f * moduleSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        int top = Math.max(0, y - allowance);
        int regionHeight = Math.min(this.a.f() - 1, y + allowance) - top;
        if (((float) regionHeight) < 3.0f * moduleSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        return new b(this.a, left, top, regionWidth, regionHeight, moduleSize, this.b).a();
    }

    private float a(i from, i to) {
        float sizeOfBlackWhiteBlackRunBothWays = a((int) from.a(), (int) from.b(), (int) to.a(), (int) to.b());
        float sizeOfBlackWhiteBlackRunBothWays2 = a((int) to.a(), (int) to.b(), (int) from.a(), (int) from.b());
        // Each direction's run is divided by 7, so it is taken as seven modules. With both
        // directions measured, the sum is divided by 14, and with both NaN the result is NaN.
        if (Float.isNaN(sizeOfBlackWhiteBlackRunBothWays)) {
            return sizeOfBlackWhiteBlackRunBothWays2 / 7.0f;
        }
        if (Float.isNaN(sizeOfBlackWhiteBlackRunBothWays2)) {
            return sizeOfBlackWhiteBlackRunBothWays / 7.0f;
        }
        return (sizeOfBlackWhiteBlackRunBothWays + sizeOfBlackWhiteBlackRunBothWays2) / 14.0f;
    }

    private float a(int fromX, int fromY, int toX, int toY) {
        float runSize = b(fromX, fromY, toX, toY);
        // mirror the target point through the start point, clipped to the image
        int mirrorX = fromX - (toX - fromX);
        float scaleX;
        if (mirrorX < 0) {
            scaleX = ((float) fromX) / ((float) (fromX - mirrorX));
            mirrorX = 0;
        } else if (mirrorX >= this.a.e()) {
            scaleX = ((float) ((this.a.e() - 1) - fromX)) / ((float) (mirrorX - fromX));
            mirrorX = this.a.e() - 1;
        } else {
            scaleX = 1.0f;
        }
        int mirrorY = (int) (((float) fromY) - (((float) (toY - fromY)) * scaleX));
        float scaleY = 1.0f;
        if (mirrorY < 0) {
            scaleY = ((float) fromY) / ((float) (fromY - mirrorY));
            mirrorY = 0;
        } else if (mirrorY >= this.a.f()) {
            scaleY = ((float) ((this.a.f() - 1) - fromY)) / ((float) (mirrorY - fromY));
            mirrorY = this.a.f() - 1;
        }
        return (runSize + b(fromX, fromY, (int) (fromX + (mirrorX - fromX) * scaleY), mirrorY)) - 1.0f;
    }

    protected final float a(i topLeft, i topRight, i bottomLeft) {
        return (a(topLeft, topRight) + a(topLeft, bottomLeft)) / 2.0f;
    }

    private static int a(i topLeft, i topRight, i bottomLeft, float moduleSize) throws NotFoundException {
        int dimension = (com.google.zxing.common.a.a_2.a(i.a(topLeft, topRight) / moduleSize)
                + com.google.zxing.common.a.a_2.a(i.a(topLeft, bottomLeft) / moduleSize)) / 2 + 7;
        // round the dimension to a value of the form 4n + 1
        int remainder = dimension & 3;
        if (remainder != 0) {
            switch (remainder) {
                case 2:
                    dimension--;
                    break;
                case 3:
                    throw NotFoundException.getNotFoundInstance();
                default:
                    break;
            }
        } else {
            dimension++;
        }
        return dimension;
    }

    // Walks a line from the start point and measures the black-white-black run along it.
    private float b(int fromX, int fromY, int toX, int toY) {
        // Swapping axes for steep lines makes the walk step one pixel per iteration along its
        // longer axis, with error deciding when the minor axis steps, as in Bresenham's line
        // algorithm.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        int start;
        int end;
        int minorStart;
        int minorEnd;
        if (steep) {
            start = fromY;
            end = toY;
            minorStart = fromX;
            minorEnd = toX;
        } else {
            start = fromX;
            end = toX;
            minorStart = fromY;
            minorEnd = toY;
        }
        int dx = Math.abs(end - start);
        int dy = Math.abs(minorEnd - minorStart);
        int error = -dx / 2;
        int step = start < end ? 1 : -1;
        int minorStep = minorStart < minorEnd ? 1 : -1;
        int limit = end + step;
        int minor = minorStart;
        int state = 0;
        for (int major = start; major != limit; major += step) {
            int realX = steep ? minor : major;
            int realY = steep ? major : minor;
            boolean lookingForWhite;
            if (state == 1) {
                lookingForWhite = true;
            } else {
                lookingForWhite = false;
            }
            // The state advances each time a.a(x, y) equals (state == 1): first on a false read,
            // then on a true read. A third change, a false read in state 2, ends the walk with the
            // measure taken at the current position.
            if (lookingForWhite == this.a.a(realX, realY)) {
                if (state == 2) {
                    return com.google.zxing.common.a.a_2.a(major, minor, start, minorStart);
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                if (minor == minorEnd) {
                    break;
                }
                minor += minorStep;
                error -= dx;
            }
        }
        // Reaching the end in state 2 measures to the line's end; fewer changes give NaN, which
        // a(i, i) handles by using the other direction.
        if (state == 2) {
            return com.google.zxing.common.a.a_2.a(limit, minorEnd, start, minorStart);
        }
        return Float.NaN;
    }

    private static com.google.zxing.common.b a(com.google.zxing.common.b image, com.google.zxing.common.j transform, int dimension) {
        return h.a().a(image, dimension, dimension, transform);
    }

    private static com.google.zxing.common.j a(i topLeft, i topRight, i bottomLeft, i alignmentPattern, int dimension) {
        // Source coordinates sit 3.5 in from the grid edges: with dimension 25 the corners map
        // from 3.5 and 21.5, and a found fourth point's source is pulled in 3 more, to 18.5.
        float dimMinusThree = ((float) dimension) - 3.5f;
        float bottomRightX;
        float bottomRightY;
        float sourceBottomRight;
        if (alignmentPattern != null) {
            bottomRightX = alignmentPattern.a();
            bottomRightY = alignmentPattern.b();
            sourceBottomRight = dimMinusThree - 3.0f;
        } else {
            bottomRightX = (topRight.a() - topLeft.a()) + bottomLeft.a();
            bottomRightY = (topRight.b() - topLeft.b()) + bottomLeft.b();
            sourceBottomRight = dimMinusThree;
        }
        return com.google.zxing.common.j.a(3.5f, 3.5f, dimMinusThree, 3.5f, sourceBottomRight, sourceBottomRight, 3.5f, dimMinusThree,
                topLeft.a(), topLeft.b(), topRight.a(), topRight.b(), bottomRightX, bottomRightY, bottomLeft.a(), bottomLeft.b());
    }
}
