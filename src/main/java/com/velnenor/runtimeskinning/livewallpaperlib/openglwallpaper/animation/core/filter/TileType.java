/*
 * Two tiling behaviours, matching the repeat and mirror builders in TileFilters.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter;

/**
 * How a tiled path runs again: from its start each time, or every second run backwards.
 */
public enum TileType {
    REPEAT,
    MIRROR
}
