/*
 * Pairs a handler's Overlay with the Renderable it changes. trigger and triggerLocal only forward
 * to the Overlay, so start and stop handlers reach it through the binding.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.Overlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;

/**
 * Joins an indexed handler to the overlay or updater it fires and the renderable it changes.
 */
class Binding {

    /** Null for overlays, which change no renderable. */
    final Renderable renderable;
    /**
     * Both trigger methods call this without a null check, so a Binding needs a target.
     */
    private final Overlay target;

    Binding(Renderable renderable, Overlay target) {
        this.renderable = renderable;
        this.target = target;
    }

    void trigger() {
        target.trigger();
    }

    void triggerLocal() {
        target.triggerLocal();
    }
}
