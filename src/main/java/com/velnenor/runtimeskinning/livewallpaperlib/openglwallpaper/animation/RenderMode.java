/*
 * Chooses between redrawing every frame and redrawing only on request; holds no state.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

/**
 * Whether the wallpaper draws frame after frame or only when a render is requested.
 */
public enum RenderMode
{
    CONTINOUSLY,
    WHEN_DIRTY
}
