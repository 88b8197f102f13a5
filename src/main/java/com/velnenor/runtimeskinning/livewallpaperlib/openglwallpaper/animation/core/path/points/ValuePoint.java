/*
 * A path point with a float value, which TileFilters.create interpolates without any rounding.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points;

/**
 * A point of a path with a plain value.
 */
public class ValuePoint extends Point {

    public final float value;

    public ValuePoint(float argument, float value) {
        super(argument);
        this.value = value;
    }
}
