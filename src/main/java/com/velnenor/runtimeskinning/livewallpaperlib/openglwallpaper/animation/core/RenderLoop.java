/*
 * Runs per-frame updates for an EventRouter on top of UpdateLoop. needsUpdate decides whether the
 * loop should run, onUpdate does the work, and onRunStateChanged switches the wallpaper between
 * the CONTINOUSLY and WHEN_DIRTY render modes. Each update rebuilds the cached updater and
 * renderable arrays when the router's revision has changed, and feeds input state to the scene.
 * When anything is dirty, it applies every updater and updates every renderable.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.RenderMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.UpdateLoop;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;

import java.util.HashSet;
import java.util.Set;

class RenderLoop extends UpdateLoop {

    final EventRouter owner;
    private boolean paused = true;
    private boolean idle = false;
    private long idleMillis = 100;
    private Updater[] activeUpdaters = new Updater[0];
    private Renderable[] renderables = new Renderable[0];
    private boolean hasCreateHook;
    private int lastRevision = 0;

    RenderLoop(EventRouter owner) {
        super();
        this.owner = owner;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        requestUpdate();
    }

    @Override
    protected synchronized boolean needsUpdate() {
        // Example: while paused this is always false. Unpaused, a revision change or an ON_CREATE
        // hook gives true; otherwise any updater reporting isPending does.
        boolean needsUpdate = !paused && (lastRevision != owner.revision || hasCreateHook);
        if (!paused && !needsUpdate && !hasCreateHook) {
            for (final Updater updater : activeUpdaters) {
                if (updater.isPending()) {
                    needsUpdate = true;
                    break;
                }
            }
        }
        return needsUpdate;
    }

    @Override
    protected void onRunStateChanged(boolean running) {
        owner.wallpaper.setRenderMode(running ? RenderMode.CONTINOUSLY : RenderMode.WHEN_DIRTY);
        // Clearing idle and the countdown lets the next run start in continuous mode with a full
        // 100 ms grace period.
        if (!running) {
            idle = false;
            idleMillis = 100;
        }
    }

    @Override
    protected void onUpdate(long dt) {
        refresh();
        owner.scene.update(owner.state);
        // With ||, when needsRedraw was set, pendingUpdate is neither read nor cleared this tick,
        // so it triggers another pass on a later tick.
        if (owner.needsRedraw.getAndSet(false) || owner.pendingUpdate.getAndSet(false)) {
            if (idle) {
                idle = false; // Dirty input state
                owner.wallpaper.setRenderMode(RenderMode.CONTINOUSLY);
            }
            idleMillis = 100;
            // Zeroed before the updaters run, so reads through state during apply set the bits
            // passed to scene.update below; bits from earlier reads, including the scene.update
            // call above, are dropped.
            owner.dirtyFlags = 0;

            boolean dirty = false;

            for (final Updater updater : activeUpdaters) {
                if (updater.apply(owner.state)) {
                    dirty |= updater.hasChanged();
                }
            }

            owner.scene.update(owner.dirtyFlags);

            if (dirty) {
                owner.pendingUpdate.set(true);
            }

            for (final Renderable renderable : renderables) {
                renderable.update();
            }
        } else if (!idle) {
            // Counts down 100 ms of frames with no changes. It then drops to WHEN_DIRTY once, and
            // idle prevents repeating the switch.
            idleMillis -= dt;
            if (idleMillis <= 0) {
                owner.wallpaper.setRenderMode(RenderMode.WHEN_DIRTY);
                idle = true;
            }
        }
    }

    private void refresh() {
        if (lastRevision != owner.revision) {
            lastRevision = owner.revision;
            activeUpdaters = owner.updaters.toArray(new Updater[owner.updaters.size()]);
            hasCreateHook = false;
            // A set, so a renderable shared by several updaters is updated once per pass.
            final Set<Renderable> renderables = new HashSet<>();
            for (final Updater updater : activeUpdaters) {
                renderables.add(updater.getRenderable());
                // Becomes true when an updater's global ON_CREATE handler comes before any of its
                // local handlers; once it is true, later updaters are not scanned.
                if (!hasCreateHook) {
                    for (final EventHandler handler : updater.getHandlers()) {
                        if (!handler.global) {
                            hasCreateHook = false;
                            break;
                        } else if (handler.event == WallpaperEvent.ON_CREATE) {
                            hasCreateHook = true;
                        }
                    }
                }
            }
            this.renderables = renderables.toArray(new Renderable[renderables.size()]);
            // Forces a full pass on this same tick, so the new arrays are used at once.
            owner.pendingUpdate.set(true);
        }
    }

}
