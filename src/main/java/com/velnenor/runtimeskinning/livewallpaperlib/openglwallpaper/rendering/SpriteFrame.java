/*
 * Holds a sprite's GL texture handle, two uv rectangles and a width/height scale, plus vertexData,
 * a 10-float copy of all three packed together. setFrame replaces the handle and both rectangles
 * and repacks vertexData. scale is set only by the constructor.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

/** OpenGL texture and uv/texture segment */
public class SpriteFrame {

    private int textureId;
    private final float[] uvRect = new float[] {0f, 0f, 1f, 1f};
    private final float[] uvRectAlt = new float[] {0f, 0f, 1f, 1f};

    // [width, height]
    private final float[] scale = new float[] {1f, 1f};

    // uvRect, uvRectAlt and scale packed together
    private final float[] vertexData = new float[10];

    public SpriteFrame(
            int textureId,
            float[] scale,
            float[] uvRect,
            float[] uvRectAlt) {

        // Only the first two entries are copied. scale must be filled before setFrame runs,
        // because setFrame copies it into vertexData.
        System.arraycopy(scale, 0, this.scale, 0, 2);
        setFrame(textureId, uvRect, uvRectAlt);
    }

    /**
     * Rewrites this object in place, so every holder of the frame sees the new texture and uv
     * data. Both arrays need at least 4 entries.
     */
    void setFrame(int textureId, float[] uvRect, float[] uvRectAlt) {
        this.textureId = textureId;
        System.arraycopy(uvRect, 0, this.uvRect, 0, 4);
        System.arraycopy(uvRectAlt, 0, this.uvRectAlt, 0, 4);
        // Packed layout: slots 0-3 are uvRect, 4-7 are uvRectAlt, 8-9 are scale.
        System.arraycopy(this.uvRect, 0, vertexData, 0, 4);
        System.arraycopy(this.uvRectAlt, 0, vertexData, 4, 4);
        System.arraycopy(this.scale, 0, vertexData, 8, 2);
    }

    public int getTextureId() {
        return textureId;
    }

    public float[] getUvRect() {
        return uvRect;
    }

    public float[] getUvRectAlt() {
        return uvRectAlt;
    }

    public float[] getScale() {
        return scale;
    }

    public float[] getVertexData() {
        return vertexData;
    }
}
