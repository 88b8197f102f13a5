package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LayerSet {
  private final List frames = new ArrayList<Scene>();
  private final List layers = new ArrayList<LayerGroup>();
  private int selected;

  public void setSelected(int selected) {
    this.selected = selected;
  }

  public int getSelected() {
    return this.selected;
  }

  public void addFrame(Scene frame) {
    this.frames.add(frame);
  }

  public void addLayer(LayerGroup layer) {
    this.layers.add(layer);
  }

  public List getFrames() {
    return this.frames;
  }

  public List getLayers() {
    return this.layers;
  }

  /**
   * Gathers sources from every layer of every group, including nested children. A source shared by
   * several layers appears once.
   */
  public Set collectSources() {
    HashSet sources = new HashSet();
    Iterator groupIterator = this.getLayers().iterator();

    while(groupIterator.hasNext()) {
      LayerGroup group = (LayerGroup)groupIterator.next();
      Iterator layerIterator = group.getLayers().iterator();

      while(layerIterator.hasNext()) {
        SkinLayer layer = (SkinLayer)layerIterator.next();
        layer.collectSources(sources);
      }
    }

    return sources;
  }
}
