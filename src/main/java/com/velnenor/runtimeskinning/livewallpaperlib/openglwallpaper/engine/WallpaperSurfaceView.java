/*
 * Adapts GLSurfaceView to a wallpaper engine. getHolder returns the engine's SurfaceHolder, so the
 * GL thread renders into the wallpaper surface, and the Wallpaper render modes map onto
 * GLSurfaceView's. The engine must forward the surface callbacks and onDestroy itself.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.RenderMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Wallpaper;

/**
 * A GLSurfaceView that is never attached to a window: it draws into a wallpaper engine's
 * surface, and the engine hands on the surface callbacks and its own end.
 */
public class WallpaperSurfaceView extends GLSurfaceView implements Wallpaper {

    private final SurfaceHolder holder;

    public WallpaperSurfaceView(Context context, SurfaceHolder holder) {
        super(context);
        this.holder = holder;
    }

    /**
     * The engine's holder, which the GL thread creates its window surface on. The GLSurfaceView
     * constructor asks before the holder is set and gets the view's own one, which never gets a
     * surface.
     */
    @Override
    public SurfaceHolder getHolder() {
        return holder != null ? holder : super.getHolder();
    }

    @Override
    public void setRenderMode(RenderMode mode) {
        // Any mode other than CONTINOUSLY draws only when a render is requested.
        setRenderMode(mode == RenderMode.CONTINOUSLY ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Ends the GL thread, as leaving a window would.
     */
    public void onDestroy() {
        // Calls the detach hook directly, because onDetachedFromWindow never runs for a view that
        // has no window.
        super.onDetachedFromWindow();
    }
}
