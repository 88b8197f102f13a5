/*
 * An immutable description of one Trigger. Overlay keeps a list of these, and ModifierUpdater
 * reads global to decide whether to start inactive.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event;

/**
 * A Trigger: the event it waits for, whether it starts (global) or stops its owner, and the
 * sprite ids it listens to, 0 being the screen.
 */
public class EventHandler {

    public final WallpaperEvent event;
    public final boolean global;
    /**
     * The array reference is stored as given, not copied.
     */
    public final int[] indices;

    public EventHandler(WallpaperEvent event, boolean global, int[] indices) {
        this.event = event;
        this.global = global;
        this.indices = indices;
    }
}
