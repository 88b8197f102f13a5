/*
 * Defines how a node tree draws. Each node pushes its world transform and alpha, draws its region
 * with the values on top, then pops both. Every push therefore needs one matching pop, in reverse
 * order.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteFrame;

/**
 * What a node tree draws through: a stack of world transforms, a stack of alphas and the regions.
 */
public interface RenderContext {

    /**
     * With out given, out becomes the top transform times local and is pushed and returned. With
     * out null, local is a world transform cached from an earlier call and is pushed as it is.
     */
    float[] pushTransform(float[] local, float[] out);

    /** Pushes the top alpha times alpha. */
    void pushAlpha(float alpha);

    void popTransform();

    void popAlpha();

    /** Draws the region with the top transform and alpha. */
    void drawRegion(SpriteFrame region);
}
