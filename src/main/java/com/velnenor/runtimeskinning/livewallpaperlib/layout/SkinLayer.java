package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SkinLayer {
  private final float offsetX;
  private final float offsetY;
  private final float rotation;
  private final float[] dimensions;
  private final int id;
  private final List drawables = new ArrayList<Modifier>();
  private final List children = new ArrayList<SkinLayer>();
  private SourceImageId[] sources;

  public SkinLayer(int id, SourceImageId[] sources, float width, float height, float offsetX, float offsetY, float rotation) {
    this.id = id;
    this.sources = sources;
    this.dimensions = new float[]{width, height};
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.rotation = rotation;
  }

  public void addDrawable(Modifier drawable) {
    this.drawables.add(drawable);
  }

  public void addChild(SkinLayer child) {
    this.children.add(child);
  }

  /**
   * Returns the live list, so anything added through it becomes a child of this layer.
   */
  public List getChildren() {
    return this.children;
  }

  public int getId() {
    return this.id;
  }

  public SourceImageId[] getSources() {
    return this.sources;
  }

  /**
   * Walks this layer and all of its descendants depth first. A null sources array is skipped.
   * Duplicates collapse according to SourceImageId.equals.
   */
  public void collectSources(Set result) {
    if (this.sources != null) {
      SourceImageId[] sourceArray;
      int count = (sourceArray = this.sources).length;

      for(int i = 0; i < count; ++i) {
        SourceImageId source = sourceArray[i];
        result.add(source);
      }
    }

    SkinLayer child;
    for(Iterator iterator = this.children.iterator(); iterator.hasNext(); child.collectSources(result)) {
      child = (SkinLayer)iterator.next();
    }

  }

  /**
   * The first term reduces to dimensions[0] / height, so both sides are measured against height.
   * For example, 200x100 on 1080x1920 gives about 0.104 and 0.052. A height of 0 gives Infinity,
   * and a width of 0 gives NaN for x.
   */
  public float[] scaledDimensions(float width, float height) {
    return new float[]{this.dimensions[0] / width * (width / height), this.dimensions[1] / height};
  }

  public float getOffsetX() {
    return this.offsetX;
  }

  public float getOffsetY() {
    return this.offsetY;
  }

  public float getRotation() {
    return this.rotation;
  }

  /**
   * Returns one copy() result per drawable, in insertion order, in a new list.
   */
  public List getDrawableNames() {
    ArrayList result = new ArrayList(this.drawables.size());
    Iterator iterator = this.drawables.iterator();

    while(iterator.hasNext()) {
      Modifier drawable = (Modifier)iterator.next();
      result.add(drawable.copy());
    }

    return result;
  }
}
