package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * Enumeration of all inputs and their index in the state arrays.
 */
public enum InputType {
    WALLPAPER_OFFSET,
    ANIMATION,
    CLOCK_REPEAT,
    TILT_X,
    TILT_Y,
    TIME_OF_DAY,
    TOUCH_LOCATION_X,
    TOUCH_LOCATION_Y,
    BATTERY_LEVEL;

    public final int bitMask;
    public final int index;

    InputType() {
        // One bit per input, shifted one place up: WALLPAPER_OFFSET (ordinal 0) gets 2 and
        // BATTERY_LEVEL (ordinal 8) gets 512. Bit 0 is never set.
        bitMask = 2 << ordinal();
        index = ordinal();
    }

}
