/*
 * A single callback; SceneState.update(int) calls it for registered targets after a pass.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render;

/**
 * Something that the render loop updates after its updaters changed it.
 */
public interface Renderable {

    void update();
}
