/*
 * The base of everything Triggers control: it keeps the attached handlers in order and leaves
 * starting and stopping to subclasses.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that Triggers start and stop.
 */
public abstract class Overlay {

    private final List<EventHandler> handlers = new ArrayList<>();

    public void addHandler(EventHandler handler) {
        handlers.add(handler);
    }

    /**
     * Returns the live list, so callers read or change it in place.
     */
    public List<EventHandler> getHandlers() {
        return handlers;
    }

    /** A start handler fired. */
    public abstract void trigger();

    /** A stop handler fired. */
    public abstract void triggerLocal();
}
