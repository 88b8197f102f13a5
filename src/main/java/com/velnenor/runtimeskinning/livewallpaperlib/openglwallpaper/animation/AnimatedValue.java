/*
 * Pairs a ValueChannel with its easing target and the last measured gap; the target starts at the
 * channel's value, so nothing moves until a new target is set.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ValueChannel;

/**
 * A value that a ValueAnimator moves toward its target.
 */
class AnimatedValue
{

    final ValueChannel property;
    volatile float target;
    /** The gap to the target, as the animator last measured it. */
    float difference;

    AnimatedValue(ValueChannel property)
    {
        this.property = property;
        this.target = property.getValue();
    }
}
