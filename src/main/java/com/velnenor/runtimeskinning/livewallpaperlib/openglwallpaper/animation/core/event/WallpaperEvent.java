/*
 * Trigger events in the order of the triggerOn attribute values, so the constants must keep this
 * order.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event;

/**
 * Events that Triggers wait for, in the order of the triggerOn attribute's values. The XML name
 * onResume is ON_CREATE, sent when a layout starts.
 */
public enum WallpaperEvent {
    ON_DEVICE_LOCKED,
    ON_DEVICE_UNLOCKED,
    ON_LAYOUT_TRANSITION_IN,
    ON_LAYOUT_TRANSITION_OUT,
    ON_CREATE,
    ON_SCREEN_TOUCH_DOWN,
    ON_SCREEN_TOUCH_UP,
    ON_SPRITE_TOUCH_DOWN,
    ON_SPRITE_TOUCH_UP
}
