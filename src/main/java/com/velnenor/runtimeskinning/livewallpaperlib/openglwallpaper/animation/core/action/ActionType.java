/*
 * Action kinds, with a decoder from the integer actionType attribute.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.action;

/**
 * What an Action does. NONE stands for a missing or unknown actionType.
 */
public enum ActionType {
    SOUND,
    URL,
    NONE;

    /** @return the type of the actionType attribute value: 0 SOUND, 1 URL, anything else NONE */
    public static ActionType fromValue(int value) {
        // Any value other than 0 or 1 falls to NONE rather than throwing, so every int maps to
        // some type.
        switch (value) {
            case 0:
                return SOUND;
            case 1:
                return URL;
            default:
                return NONE;
        }
    }
}
