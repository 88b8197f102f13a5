/*
 * Builds two tables, global and local, that map each event to per-index lists of bindings; the
 * lists are filled when updaters and overlays register their handlers. The bindings fire when the
 * wallpaper first starts, when the screen is touched, or when a sprite is hit. Firing sets
 * pendingUpdate, and global firing also registers the binding's renderable with the scene and asks
 * the RenderLoop to update. The loop reads updaters, revision, scene, state, pendingUpdate,
 * needsRedraw and dirtyFlags directly, so these fields are shared between the two classes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.Overlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.scene.SceneState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Routes wallpaper events to the handlers of registered updaters and overlays. Events are produced through {@link #dispatch}, {@link #onTouch} and {@link #onSpriteTouch}. Local handlers are
 * triggered before global handlers; triggering global handlers also requests an update of the render loop.
 */
public class EventRouter {

    final List<Updater> updaters = new CopyOnWriteArrayList<>();
    final Wallpaper wallpaper;
    protected final SceneState scene;
    protected final List<Overlay> overlays = new ArrayList<>();
    private final Map<WallpaperEvent, SparseArray<List<Binding>>> globalHandlers = new ConcurrentHashMap<>();
    private final Map<WallpaperEvent, SparseArray<List<Binding>>> localHandlers = new ConcurrentHashMap<>();
    protected final AbstractInputState state = new DirtyTrackingState(this);
    private final RenderLoop loop = new RenderLoop(this);
    /**
     * Bumped by registerUpdater and reset; RenderLoop compares it with its lastRevision to know
     * when to rebuild its caches. registerOverlay leaves it unchanged.
     */
    protected int revision;
    protected final AtomicBoolean needsRedraw = new AtomicBoolean(false);
    protected final AtomicBoolean pendingUpdate = new AtomicBoolean(false);
    /**
     * OR of the bitMasks of inputs read through state since the loop last zeroed it.
     */
    protected int dirtyFlags;
    /**
     * Limits ON_CREATE to the first start after construction or after reset.
     */
    private boolean created = false;

    public EventRouter(Context context, Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
        scene = new SceneState(context);
    }

    public void start() {
        // The loop is unpaused before the ON_CREATE dispatch, so it is no longer paused when
        // fireGlobal requests an update; needsUpdate reports nothing while paused.
        loop.setPaused(false);
        scene.start();
        if (!created) {
            created = true;
            dispatch(WallpaperEvent.ON_CREATE);
        }

    }

    public void stop() {
        scene.stop();
        loop.setPaused(true);

    }

    public void setOffset(float offset) {
        scene.setOffset(offset);
    }

    /**
     * Plain events use index 0, so only handlers registered for index 0 fire, and local bindings
     * run before global ones.
     */
    public void dispatch(WallpaperEvent event) {
        fireLocal(event, 0);
        fireGlobal(event, 0);
    }

    /**
     * Forwards a screen touch to the scene and dispatches the touch down and touch up events.
     */

    public void onTouch(SceneTouchEvent event) {
        scene.onTouch(event);
        // Only down and up produce events. Every action still reaches the scene.
        switch (event.action) {
            case MotionEvent.ACTION_DOWN:
                dispatch(WallpaperEvent.ON_SCREEN_TOUCH_DOWN);
                break;
            case MotionEvent.ACTION_UP:
                dispatch(WallpaperEvent.ON_SCREEN_TOUCH_UP);
                break;
        }
    }

    /**
     * Uses the touch's hitResult as the index, so a handler fires only for the sprite indices it
     * listed; other actions, such as moves, are ignored.
     */
    public void onSpriteTouch(TouchEvent touch) {
        switch (touch.action) {
            case MotionEvent.ACTION_DOWN:
                fireLocal(WallpaperEvent.ON_SPRITE_TOUCH_DOWN, touch.hitResult);
                fireGlobal(WallpaperEvent.ON_SPRITE_TOUCH_DOWN, touch.hitResult);
                break;
            case MotionEvent.ACTION_UP:
                fireLocal(WallpaperEvent.ON_SPRITE_TOUCH_UP, touch.hitResult);
                fireGlobal(WallpaperEvent.ON_SPRITE_TOUCH_UP, touch.hitResult);
                break;

        }
    }

    public void reset() {
        // Stopping first pauses the loop before its data is cleared. The revision bump makes the
        // loop drop its cached updaters and renderables on its next refresh, and clearing created
        // lets the next start fire ON_CREATE again.
        stop();
        overlays.clear();
        scene.reset();
        updaters.clear();
        globalHandlers.clear();
        localHandlers.clear();
        revision += 1;
        created = false;
    }

    public void registerUpdater(Updater updater) {
        updaters.add(updater);
        revision += 1;
        // One binding is shared by all handlers of the updater, so every event it listens to
        // triggers the same object.
        final Binding binding = new Binding(updater.getTarget(), updater);

        for (final EventHandler handler : updater.getHandlers()) {
            indexHandler(binding, handler);
        }
    }

    public void registerOverlay(Overlay overlay) {
        overlays.add(overlay);
        final Binding binding = new Binding(null, overlay);

        for (final EventHandler handler : overlay.getHandlers()) {
            indexHandler(binding, handler);
        }
    }

    private void indexHandler(Binding binding, EventHandler handler) {
        // Example: a local handler for ON_SPRITE_TOUCH_DOWN with indices {3, 7} puts the binding
        // in localHandlers under both 3 and 7, so a touch with hitResult 7 reaches it. Registering
        // the same updater twice adds the binding twice, and it then fires twice.
        final Map<WallpaperEvent, SparseArray<List<Binding>>> table = handler.global ? globalHandlers : localHandlers;
        SparseArray<List<Binding>> lists = table.get(handler.event);
        if (lists == null) {
            lists = new SparseArray<>();
            table.put(handler.event, lists);
        }
        for (final int entity : handler.indices) {
            List<Binding> bindings = lists.get(entity);
            if (bindings == null) {
                bindings = new ArrayList<>();
                lists.put(entity, bindings);
            }
            bindings.add(binding);
        }
    }

    private void fireGlobal(WallpaperEvent event, int index) {
        final SparseArray<List<Binding>> lists = globalHandlers.get(event);
        if (lists != null) {
            final List<Binding> bindings = lists.get(index);
            if (bindings != null) {
                for (final Binding binding : bindings) {
                    if (binding.renderable != null) {
                        scene.register(binding.renderable);
                    }
                    binding.trigger();
                }
                // Set once after all bindings run, and only when a list exists for this event and
                // index; an event with no handlers changes nothing.
                pendingUpdate.set(true);
                loop.requestUpdate();
            }
        }
    }

    private void fireLocal(WallpaperEvent event, int index) {
        final SparseArray<List<Binding>> lists = localHandlers.get(event);
        if (lists != null) {
            final List<Binding> bindings = lists.get(index);
            if (bindings != null) {
                for (final Binding binding : bindings) {
                    binding.triggerLocal();
                }
                // Local firing only flags pending work and does not call requestUpdate, so the
                // work waits for the loop's next onUpdate.
                pendingUpdate.set(true);
            }
        }
    }

}
