/*
 * Two modes; ModifierUpdater adds its captured base value only for ADD.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * Whether a Modifier sets its channel or adds to the channel's starting value.
 */
public enum ModifierMode {
    SET,
    ADD
}
