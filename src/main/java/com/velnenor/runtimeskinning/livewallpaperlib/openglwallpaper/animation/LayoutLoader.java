/*
 * Runs a load in stages. The constructor starts a worker thread that parses the layout unless
 * parsed data is given, and each update call on the GL thread moves the load on. The first update
 * after parsing collects the image sources, starts their texture loads and loads every sound
 * action. Later updates wait for the textures, then build one SpriteLayer per frame and the
 * LayoutScene. getCameraSettings is only valid once isLoaded is true.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.layout.LayerGroup;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.LayerSet;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.WallpaperLayoutParser;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.action.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio.SoundBank;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.TextureManager;

import java.util.List;
import java.util.Set;

/**
 * Loads one layout: parses it on a worker thread, then, stepped by update() on the GL thread,
 * loads its textures and sounds and builds its scene.
 */
public class LayoutLoader
{

    private final Context context;
    private final Wallpaper wallpaper;
    private final TextureManager textures;
    private final SoundBank sounds;
    private final ScreenLayout screen;
    private final int layoutId;
    /** Set by the worker once the layout is parsed. */
    private volatile LayerSet layerSet;
    /**
     * Written by cancel and read by both the worker and update, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Null until the first update that has a parsed layout; non-null marks the loads as started,
     * so they run once.
     */
    private Set<SourceImageId> sources;
    private LayoutScene scene;

    /**
     * @param skinData the layout already parsed, or null to parse it
     */
    public LayoutLoader(
            Context context,
            Wallpaper wallpaper,
            TextureManager textures,
            SoundBank sounds,
            ScreenLayout screen,
            int layoutId,
            LayerSet skinData)
    {
        this.context = context;
        this.wallpaper = wallpaper;
        this.textures = textures;
        this.sounds = sounds;
        this.screen = screen;
        this.layoutId = layoutId;
        if (skinData != null)
        {
            layerSet = skinData;
        } else
        {
            // A null parse result leaves layerSet null, so update keeps returning early.
            new Thread(() -> {
                final LayerSet parsed = WallpaperLayoutParser.loadWallpaper(context, layoutId);
                // A cancelled load keeps nothing.
                if (!cancelled)
                {
                    layerSet = parsed;
                }
            }, "LayoutLoader").start();
        }
    }

    /** Advances the load; call on the GL thread. */
    public void update()
    {
        // Read once into a local so the checks and the uses below see the same value of the
        // volatile field.
        final LayerSet set = layerSet;
        // Returns at once when cancelled, already built, or not parsed yet, so calling it every
        // frame costs little.
        if (cancelled || scene != null || set == null)
        {
            return;
        }
        if (sources == null)
        {
            sources = set.collectSources();
            textures.loadTextures(context, sources, wallpaper);
            for (Scene action : set.getActions())
            {
                if (action.type == ActionType.SOUND)
                {
                    sounds.load(context, action.resourceId);
                }
            }
        }
        // If the textures are ready in the same call that started the loads, the scene is built
        // right away.
        if (textures.isReady(sources))
        {
            final List<LayerGroup> groups = set.getLayers();
            final SpriteLayer[] layers = new SpriteLayer[groups.size()];
            for (int i = 0; i < layers.length; i++)
            {
                layers[i] = new SpriteLayer(groups.get(i), textures);
            }
            // Needs at least one frame, since LayoutScene reads the first layer for its centre.
            scene = new LayoutScene(screen, layoutId, layers, set.getTransitionOutDuration());
        }
    }

    public boolean isLoaded()
    {
        return scene != null;
    }

    public LayoutScene getScene()
    {
        return scene;
    }

    public LayerSet getLayerSet()
    {
        return layerSet;
    }

    public int getLayoutId()
    {
        return layoutId;
    }

    /** Stops the load; a parse still running is dropped when it ends. */
    public void cancel()
    {
        cancelled = true;
    }

    /**
     * Called as the scene is applied: also gives the screen this layout's frame aspect, so the
     * scroll follows the layout now shown.
     *
     * @return the centre of the first frame in scene units
     */
    public float[] getCameraSettings()
    {
        // Throws on a null scene, so call it only once isLoaded is true. Twice the centre x is the
        // first frame's width over height, for example 0.5625 for 1440 by 2560 px.
        final float[] centre = scene.getCentre();
        screen.setFrameAspect(centre[0] * 2);
        return centre;
    }
}
