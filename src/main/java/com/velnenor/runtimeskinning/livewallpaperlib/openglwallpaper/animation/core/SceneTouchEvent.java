/*
 * An immutable touch sample; SceneState.onTouch copies x and y into its touch inputs whatever the
 * action is.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * A touch of the screen; x and y run from 0 to 1 across the screen.
 */
public class SceneTouchEvent {

    /** A MotionEvent action: 0 down, 1 up. */
    public final int action;
    public final float x;
    public final float y;

    public SceneTouchEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
