/*
 * Declares one float slot that animation writes and a node reads when it draws.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel;

/**
 * One animatable value of a node.
 */
public interface Channel {

    float getValue();

    void setValue(float value);
}
