/*
 * Holds one frame's px size and its top-level layers; addLayer appends, so list order is drawing
 * order, and getLayers hands out the live list, not a copy.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A Frame of a layout: its size in px and its top-level layers in drawing order.
 */
public class LayerGroup {
    private final float width;
    private final float height;
    private final List<SkinLayer> layers = new ArrayList<>();

    public LayerGroup(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void addLayer(SkinLayer layer) {
        layers.add(layer);
    }

    public List<SkinLayer> getLayers() {
        return layers;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
