package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;

import java.util.Objects;

/**
 * Map key for a region of a source image at a given scale
 */
class RegionKey {
    /** The texture that defines the region source */
    public final SourceImageId source;
    /** The scale that the region should be at */
    public final float scale;

    public RegionKey(SourceImageId source, float scale) {
        this.source = source;
        this.scale = scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegionKey regionKey = (RegionKey) o;
        // Float.compare makes NaN equal to itself and keeps 0.0 and -0.0 apart, in line with the
        // Float hash used below. Sizes must match exactly to share a cache entry.
        return Float.compare(regionKey.scale, scale) == 0 &&
                Objects.equals(source, regionKey.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, scale);
    }
}
