/*
 * A path point whose value is an IntValue; TileFilters.create reads its value as the frame index
 * and its step for rounding.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.value.IntValue;

/**
 * A point of a source path: its value is a frame index.
 */
public class IndexedPoint extends Point {

    public final IntValue value;

    public IndexedPoint(float argument, IntValue value) {
        super(argument);
        this.value = value;
    }
}
