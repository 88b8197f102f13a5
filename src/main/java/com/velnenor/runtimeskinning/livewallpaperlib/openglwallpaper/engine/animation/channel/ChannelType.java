/*
 * Lists the animatable node properties. index is the ordinal, so reordering the constants changes
 * which channel each parsed property value selects.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel;

/**
 * The channels of a node, in the order of the Modifier property attribute's values.
 */
public enum ChannelType {
    X,
    Y,
    ROTATION,
    SCALE,
    ALPHA,
    SRC;

    public final int index;

    ChannelType() {
        index = ordinal();
    }
}
