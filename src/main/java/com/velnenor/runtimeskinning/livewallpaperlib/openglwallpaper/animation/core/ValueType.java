/*
 * Two units for position Modifier values; the enum itself holds no conversion.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * How the values of a position Modifier are measured: in px, or as fractions of the frame width.
 */
public enum ValueType {
    ABSOLUTE,
    RELATIVE
}
