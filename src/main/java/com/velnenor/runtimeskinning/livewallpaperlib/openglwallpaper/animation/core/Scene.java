/*
 * A plain holder for one Action: its type, the resource it plays or opens, and the Triggers that
 * fire it.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.action.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * An Action of a layout: what it does, the resource it uses, and the Triggers that fire it.
 */
public class Scene {

    public final ActionType type;
    /** The sound resource of a SOUND action, the string resource holding the URI of a URL action. */
    public final int resourceId;
    /**
     * Starts empty, and is public and final, so callers add the Triggers to this list in place
     * after construction.
     */
    public final List<EventHandler> handlers = new ArrayList<>();

    public Scene(ActionType type, int resourceId) {
        this.type = type;
        this.resourceId = resourceId;
    }
}
