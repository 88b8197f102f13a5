/*
 * Rendering surface contract: it asks for one redraw or switches how redraws are scheduled.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

/**
 * The surface that the renderer draws on.
 */
public interface Wallpaper
{

    void requestRender();

    void setRenderMode(RenderMode mode);
}
