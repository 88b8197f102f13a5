/*
 * A callback for objects that must recompute after an input changes; ValueChannel calls it only on
 * a real change.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel;

/**
 * Told when a value it depends on changed.
 */
public interface Invalidatable {

    void invalidate();
}
