/*
 * The common base of path points, holding only the argument that TileFilters.create sorts by.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points;

/**
 * A point of a path at the given argument.
 */
public abstract class Point {

    public final float argument;

    protected Point(float argument) {
        this.argument = argument;
    }
}
