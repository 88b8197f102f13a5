/*
 * Turns one LayerGroup into SpriteNode trees in scene units. Each SkinLayer becomes a node with
 * its frames taken from the TextureManager, and its children are built the same way, so the node
 * trees mirror the layer nesting. Texture regions are sized by 1 / frame height, so in a 2560 px
 * tall frame, 2560 px make one unit.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.layout.LayerGroup;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SkinLayer;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.TextureManager;

import java.util.List;

/**
 * The sprite nodes of one frame of a layout, in scene units: 1.0 is the frame's height.
 */
public class SpriteLayer
{

    private final float frameWidth;
    private final float frameHeight;
    private final SpriteNode[] nodes;

    /** Builds a node per layer; the textures of all its sources must be ready. */
    SpriteLayer(LayerGroup group, TextureManager textures)
    {
        frameWidth = group.getWidth();
        frameHeight = group.getHeight();
        nodes = createNodes(group.getLayers(), textures);
    }

    /** @return one node per top-level layer, in drawing order */
    public SpriteNode[] getNodes()
    {
        return nodes;
    }

    /** @return the frame height in px; its inverse turns px into scene units */
    public float getFrameHeight()
    {
        return frameHeight;
    }

    /** @return the frame width in scene units */
    public float getSceneWidth()
    {
        // Width over height, for example 1440 by 2560 px gives 0.5625; LayoutScene halves it for
        // the camera centre.
        return frameWidth / frameHeight;
    }

    private SpriteNode[] createNodes(List<SkinLayer> layers, TextureManager textures)
    {
        final SpriteNode[] result = new SpriteNode[layers.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = createNode(layers.get(i), textures);
        }
        return result;
    }

    private SpriteNode createNode(SkinLayer layer, TextureManager textures)
    {
        final SourceImageId[] sources = layer.getSources();
        // A layer with null sources gets a node with no frames.
        final SpriteFrame[] frames = new SpriteFrame[sources == null ? 0 : sources.length];
        for (int i = 0; i < frames.length; i++)
        {
            // Sized in scene units: px over the frame height.
            frames[i] = textures.getRegion(sources[i], 1 / frameHeight);
        }
        // Children are built before their parent node, depth first, with the same frame size and
        // texture manager.
        return new SpriteNode(
                layer.getId(),
                frames,
                layer.scaledPosition(frameWidth, frameHeight),
                layer.getRotation(),
                layer.getScale(),
                layer.getAlpha(),
                createNodes(layer.getChildren(), textures));
    }
}
