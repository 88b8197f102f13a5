/*
 * Holds one layout: its layer groups, its Scene actions, and a transition-out duration that is
 * stored as given. Callers add groups and actions one at a time. The getters return the live
 * lists, so changes made through them show up here.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LayerSet {
  private final List<Scene> actions = new ArrayList<>();
  private final List<LayerGroup> layers = new ArrayList<>();
  private int transitionOutDuration;

  public void setTransitionOutDuration(int transitionOutDuration) {
    this.transitionOutDuration = transitionOutDuration;
  }

  public int getTransitionOutDuration() {
    return this.transitionOutDuration;
  }

  public void addAction(Scene action) {
    this.actions.add(action);
  }

  public void addLayer(LayerGroup layer) {
    this.layers.add(layer);
  }

  public List<Scene> getActions() {
    return this.actions;
  }

  public List<LayerGroup> getLayers() {
    return this.layers;
  }

  /**
   * Walks every group and then each SkinLayer in it, including child layers recursively.
   * SourceImageId equality collapses repeated sources into one entry. Actions are not visited, and
   * with no layers the result is an empty set.
   */
  public Set<SourceImageId> collectSources() {
    Set<SourceImageId> sources = new HashSet<>();

    for (LayerGroup group : this.getLayers()) {
      for (SkinLayer layer : group.getLayers()) {
        layer.collectSources(sources);
      }
    }

    return sources;
  }
}
