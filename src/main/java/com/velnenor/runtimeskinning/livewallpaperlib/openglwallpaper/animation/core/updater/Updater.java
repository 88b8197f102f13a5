package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.AbstractInputState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.Overlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;

/**
 * An Overlay that the render loop applies on each pass, reading the input state.
 */
public abstract class Updater extends Overlay {

    /** @return what the scene registers when a start handler fires, or null */
    public abstract Renderable getTarget();

    /** @return what the render loop updates after a pass */
    public abstract Renderable getRenderable();

    /** @return true while the updater has work for the next pass */
    public abstract boolean isPending();

    /** @return true when the updater ran on this pass */
    public abstract boolean apply(AbstractInputState state);

    /** @return true when the last apply changed what it drives */
    public abstract boolean hasChanged();
}
