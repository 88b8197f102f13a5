package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SkinLayer {
  private final float scale;
  private final float rotation;
  private final float alpha;
  private final float[] position;
  private final int id;
  private final List<Modifier> modifiers = new ArrayList<>();
  private final List<SkinLayer> children = new ArrayList<>();
  private SourceImageId[] sources;

  public SkinLayer(int id, SourceImageId[] sources, float x, float y, float scale, float rotation, float alpha) {
    this.id = id;
    this.sources = sources;
    this.position = new float[]{x, y};
    this.scale = scale;
    this.rotation = rotation;
    this.alpha = alpha;
  }

  public void addModifier(Modifier modifier) {
    this.modifiers.add(modifier);
  }

  public void addChild(SkinLayer child) {
    this.children.add(child);
  }

  /**
   * Returns the live list, so anything added through it becomes a child of this layer.
   */
  public List<SkinLayer> getChildren() {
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
  public void collectSources(Set<SourceImageId> result) {
    if (this.sources != null) {
      for (SourceImageId source : this.sources) {
        result.add(source);
      }
    }

    for (SkinLayer child : this.children) {
      child.collectSources(result);
    }

  }

  /**
   * The first term reduces to position[0] / height, so both sides are measured against height.
   * For example, (200, 100) on 1080x1920 gives about 0.104 and 0.052. A height of 0 gives Infinity,
   * and a width of 0 gives NaN for x.
   */
  public float[] scaledPosition(float width, float height) {
    return new float[]{this.position[0] / width * (width / height), this.position[1] / height};
  }

  public float getScale() {
    return this.scale;
  }

  public float getRotation() {
    return this.rotation;
  }

  public float getAlpha() {
    return this.alpha;
  }

  /**
   * Returns one copy() result per modifier, in insertion order, in a new list.
   */
  public List<Modifier> getModifiers() {
    List<Modifier> result = new ArrayList<>(this.modifiers.size());

    for (Modifier modifier : this.modifiers) {
      result.add(modifier.copy());
    }

    return result;
  }
}
