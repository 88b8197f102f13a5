/*
 * Turns a Modifier into an Updater for a SpriteNode. It looks up the node's channel named by the
 * modifier and wraps the modifier, node and channel in a ModifierUpdater.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.modifier;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.ModifierException;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;

/**
 * Binds a prepared Modifier to the channel of its node.
 */
public final class ModifierFactory {

    private ModifierFactory() {
    }

    /**
     * @throws ModifierException when the node has no channel for the modifier's property
     */
    public static Updater create(Modifier modifier, SpriteNode node) throws ModifierException {
        // A null channel key skips the lookup and fails in the same way as a key the node lacks.
        // Either way the caller gets a ModifierException instead of an updater with no channel.
        final Channel channel = modifier.channel == null ? null : node.getChannel(modifier.channel);
        if (channel == null) {
            throw new ModifierException("No channel " + modifier.channel + " on node");
        }
        return new ModifierUpdater(modifier, node, channel);
    }
}
