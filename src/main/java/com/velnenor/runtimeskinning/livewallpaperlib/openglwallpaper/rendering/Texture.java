/*
 * Describes a rectangular area of a source image in pixels, with an optional fixed output size and
 * margins. It turns that area into a scaled Rect. resolveSize chooses the target size per axis.
 * computeRect scales the origin and size. A negative width or height runs to the edge of the
 * desired size. equals and hashCode cover every field, so a Texture can serve as the key for its
 * SpriteFrame in maps and lists.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.Objects;

/**
 * Regions in texture
 */
public class Texture {

    /** Region position in texture in px */
    private final int originX;
    private final int originY;

    /** Region size  in px */
    private final int width;
    private final int height;

    /** Fixed size; a non-positive entry means it is not set. */
    private final int[] fixedSize;

    /** Margins around the region. */
    private final int marginLeft;
    private final int marginTop;
    private final int marginRight;
    private final int marginBottom;

    public Texture(
            int[] fixedSize,
            int originX,
            int originY,
            int width,
            int height,
            int marginLeft,
            int marginTop,
            int marginRight,
            int marginBottom) {

        this.fixedSize = fixedSize;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    /** Use all of texture */
    public Texture() {
        // Origin 0,0, size -1,-1, no fixed size and zero margins, so computeRect covers the whole
        // desired size times the scale.
        this(new int[] {-1, -1}, 0, 0, -1, -1, 0, 0, 0, 0);
    }

    /**
     * @return fixed size or the specified dimension if not specified
     */
    public int[] resolveSize(int defWidth, int defHeight) {
        // fixedSize needs two entries, and zero or negative counts as unset. Example: {300, -1}
        // with defaults 800x600 gives {300, 600}.
        return new int[] {
                fixedSize[0] > 0 ? fixedSize[0] : defWidth,
                fixedSize[1] > 0 ? fixedSize[1] : defHeight
        };
    }

    /**
     * @return region area in texture, scaled
     */
    public Rect computeRect(final int[] desiredSize, final float scale) {
        // Casts truncate toward zero. Example: origin (10, 20), width 100, height -1, desiredSize
        // (400, 300) and scale 0.5 give left 5 and top 10. Width is 100 * 0.5 = 50 and height is
        // (300 - 20) * 0.5 = 140, so the Rect is (5, 10, 55, 150).
        final int[] texDims = new int[] {
                (int) (originX * scale),
                (int) (originY * scale),
                scaleDimension(width, originX, desiredSize[0], scale),
                scaleDimension(height, originY, desiredSize[1], scale)
        };

        return new Rect(texDims[0], texDims[1], texDims[0] + texDims[2], texDims[1] + texDims[3]);
    }

    private int scaleDimension(int desired, int origin, int max, float minScale) {
        // negative means until end of texture
        if (desired < 0) {
            desired = max - origin;
        }
        // Clamping to at least 1 px keeps a small result from collapsing to an empty rect.
        // Example: 1 * 0.3 truncates to 0 and becomes 1.
        return Math.max(1, (int) (desired * minScale));
    }

    /**
     * Returns a new array each call, ordered left, top, right, bottom.
     */
    public int[] getMargins() {
        return new int[]{marginLeft, marginTop, marginRight, marginBottom};
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Texture) {
            Texture other = (Texture) o;
            // Arrays.equals compares fixedSize by content, so separately built but identical
            // arrays still match.
            return Arrays.equals(fixedSize, other.fixedSize) &&
                    originX == other.originX &&
                            originY == other.originY &&
                            width == other.width &&
                            height == other.height &&
                            marginLeft == other.marginLeft &&
                            marginTop == other.marginTop &&
                            marginRight == other.marginRight &&
                            marginBottom == other.marginBottom;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal regions land in the same map bucket.
        return Objects.hash(Arrays.hashCode(fixedSize), originX, originY, height, width,
                marginLeft, marginTop, marginRight, marginBottom);
    }
}
