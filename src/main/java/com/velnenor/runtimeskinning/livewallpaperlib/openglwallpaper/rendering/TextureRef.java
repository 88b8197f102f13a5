/*
 * Pairs a GL texture handle with the frames of the regions loaded into it. The handle is fixed at
 * construction. The map starts empty and, being final but mutable, can only be filled in place,
 * never replaced.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import java.util.HashMap;
import java.util.Map;

/**
 * A GL texture handle and the regions loaded into it; no regions means not loaded yet.
 */
class TextureRef {

    final int handle;
    final Map<Texture, SpriteFrame> regions = new HashMap<>();

    TextureRef(int handle) {
        this.handle = handle;
    }
}
