/*
 * An immutable pair of a frame index and its step; TileFilters treats a step below 1 as 1.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.value;

/**
 * An integer value that moves in steps of step.
 */
public class IntValue {

    public final int value;
    public final int step;

    public IntValue(int value, int step) {
        this.value = value;
        this.step = step;
    }
}
