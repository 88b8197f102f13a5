/*
 * A checked exception that carries only a message; ModifierFactory throws it when a node lacks the
 * modifier's channel.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * Thrown when a Modifier can not be bound to its node.
 */
public class ModifierException extends Exception {

    public ModifierException(String message) {
        super(message);
    }
}
