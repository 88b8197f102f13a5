/*
 * Runs a live wallpaper that reads a skin resource id from its own manifest meta-data and draws it
 * with OpenGL ES 3. Each engine pairs a WallpaperSurfaceView, which renders into the engine's
 * surface, with a SkinRenderer. The renderer receives visibility, horizontal offset, touches and
 * screen lock changes. Surface callbacks pass straight to the view, while the reset on becoming
 * visible and all touch handling are queued onto the GL thread. The lock receiver registered in
 * onCreate is unregistered in onDestroy, before the GL thread is ended and the renderer destroyed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SkinRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TouchEvent;

/**
 * The live wallpaper service. It draws the skin named by its manifest entry's
 * {@code <meta-data android:name="skin" android:resource="@xml/...">} (a Layouts resource).
 */
public class SkinWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call builds a separate engine with its own view, renderer and receiver, so several
        // wallpaper instances never share state.
        return new SkinEngine();
    }

    /**
     * The xml resource id of the skin meta-data.
     */
    private int getSkin() {
        try {
            // Reads the meta-data of this exact service class; a missing skin key gives 0 from
            // Bundle.getInt.
            return getPackageManager()
                    .getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA)
                    .metaData.getInt("skin");
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen: the running service is declared in its own package.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One wallpaper instance: a GL view drawing into the engine's surface with a SkinRenderer,
     * which gets the host's visibility, offsets, touches and lock state.
     */
    class SkinEngine extends Engine {

        WallpaperSurfaceView view;
        SkinRenderer renderer;
        /** The last touch down, on the GL thread. */
        private TouchEvent down;

        /** Screen off locks the device; the user getting past the keyguard unlocks it. */
        private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter lets only screen off and user present through, so anything but screen
                // off means unlocked.
                renderer.setDeviceLocked(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the host delivers no onTouchEvent calls to the engine.
            setTouchEventsEnabled(true);
            view = new WallpaperSurfaceView(SkinWallpaperService.this, surfaceHolder);
            // Must come before setRenderer, as GLSurfaceView requires, so that the EGL context is
            // created for GLES 3.
            view.setEGLContextClientVersion(3);
            renderer = new SkinRenderer(SkinWallpaperService.this, view, getSkin());
            view.setRenderer(renderer);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Screen off is delivered only to receivers registered at run time, hence the
            // registration here.
            registerReceiver(lockReceiver, filter);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Queued: the layout is selected again on the GL thread, where the selector lives.
                renderer.queueEvent(renderer::reset);
                renderer.resume();
            } else {
                renderer.pause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Only the horizontal scroll fraction drives the renderer; vertical and pixel offsets
            // are ignored.
            renderer.setOffset(xOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // One event for both: onTouch hit-tests the scene and forwardTouch fires the hit
            // sprite's handlers, both on the GL thread. An up is not hit-tested: it takes the hit
            // of the down, whose hit test has run by then, so it reaches the sprite the down hit.
            final TouchEvent touch = new TouchEvent(event);
            renderer.queueEvent(() -> {
                // down persists across events, so an up with no earlier down keeps its own hit
                // result.
                if (touch.action == MotionEvent.ACTION_UP && down != null) {
                    touch.hitResult = down.hitResult;
                }
                if (touch.action == MotionEvent.ACTION_DOWN) {
                    // down is read and written only inside queued tasks, all on the GL thread, so
                    // it needs no lock.
                    down = touch;
                }
                renderer.onTouch(touch);
                renderer.forwardTouch(touch);
            });
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The view has no window, so these four forwarded callbacks are its only source for
            // the surface's life cycle.
            view.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            view.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            view.surfaceRedrawNeeded(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            view.surfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(lockReceiver);
            // The GL thread ends first, so no frame runs on a destroyed renderer.
            view.onDestroy();
            renderer.destroy();
        }
    }
}
