/*
 * Builds a SpriteFrame whose size is each scale entry times size, e.g. scale {64, 32} with size
 * 0.5 gives {32, 16}; both UV rects pass through unchanged.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

/**
 * A sprite frame whose size is the region's size times the given factor.
 */
public class ScaledSpriteFrame extends SpriteFrame {

    public ScaledSpriteFrame(int textureId, float[] scale, float[] uvRect, float[] uvRectAlt, float size) {
        super(textureId, new float[] {scale[0] * size, scale[1] * size}, uvRect, uvRectAlt);
    }
}
