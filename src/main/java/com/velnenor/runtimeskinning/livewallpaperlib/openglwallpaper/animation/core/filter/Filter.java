/*
 * A function from a Modifier argument to a channel value; both TileFilters implementations build a
 * new filter in scaled.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter;

/**
 * Maps the argument of a Modifier to the value of its channel.
 */
public interface Filter {

    float getValue(float argument);

    /** @return a filter whose values are this one's times scale */
    Filter scaled(float scale);
}
