/*
 * Helpers that play the host and the GL thread against SkinWallpaperService under Robolectric,
 * also imported statically by SkinWallpaperServiceTest. show() creates and shows an engine, and
 * field() digs the SkinRenderer out of it. draw() renders frames until a scene appears, and then
 * touch, offset and broadcast calls change the scene, each run by a later drawFrame. run() goes
 * through that order and only prints what it sees, asserting nothing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.R;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SkinRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio.SoundBank;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: runs the example app's wallpaper on Robolectric and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class ExampleWallpaper {

    /** The host's part: starts the service and shows a new engine. */
    static Engine show() {
        // Builds the service through Robolectric, then takes one engine from it.
        Engine engine = Robolectric.setupService(SkinWallpaperService.class).onCreateEngine();
        // The engine is created on its own surface holder and made visible, as a host would do
        // before the first frame.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The GL thread's part (there is no EGL surface): frames on 1080x1920 until a scene is drawn. */
    static boolean draw(SkinRenderer renderer) throws InterruptedException {
        // Null GL arguments stand in for the missing EGL context, and the size sets a 1080×1920
        // portrait surface.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        boolean drawn = false;
        // drawFrame reports whether a scene was drawn; the loop retries up to 500 times, 10 ms
        // apart.
        for (int i = 0; i < 500 && !(drawn = renderer.drawFrame(true)); i++) {
            Thread.sleep(10);
        }
        return drawn;
    }

    /** A tap (a down, then an up), run by the next frame. */
    static void touch(Engine engine, SkinRenderer renderer, float x, float y) {
        // Both events are queued before a single frame, so they are handled in that frame in
        // order.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        renderer.drawFrame(true);
    }

    /** Touches (x, y) as time passes until a URL opens (4 s at most). */
    static Intent touchUntilOpened(Engine engine, SkinRenderer renderer, float x, float y) throws InterruptedException {
        Intent opened = null;
        // Touches again on every pass because the target may still be moving;
        // getNextStartedActivity consumes the intent, so a null means none opened since the last
        // check.
        for (int i = 0; i < 200 && opened == null; i++) {
            SystemClock.sleep(16); // Robolectric's clock, for easing and transitions
            Thread.sleep(20);
            touch(engine, renderer, x, y);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return opened;
    }

    static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idles the main looper so registered receivers have run before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The owner's field of that type (the engine keeps its renderer, the renderer its sounds). */
    static <T> T field(Object owner, Class<T> type) throws IllegalAccessException {
        // Matches the exact declared type of the owner's own class only, not its superclasses; the
        // first match wins, and none throws with the type's name.
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (f.getType() == type) {
                f.setAccessible(true);
                return type.cast(f.get(owner));
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    static int tones(SkinRenderer renderer) throws IllegalAccessException {
        // Counts playbacks of the example tone in the SoundPool held by the renderer's SoundBank.
        return shadowOf(field(field(renderer, SoundBank.class), SoundPool.class))
                .getResourcePlaybacks(R.raw.example_tone).size();
    }

    @Test
    public void run() throws Exception {
        Engine engine = show();
        SkinRenderer renderer = field(engine, SkinRenderer.class);
        System.out.println("Skin @xml/example_skin: " + (draw(renderer) ? "a scene drawn" : "nothing drawn"));
        // xOffset 1 scrolls to the far side, which moves the sun under (880, 440).
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        Intent url = touchUntilOpened(engine, renderer, 880, 440);
        System.out.println("Offset 1, sun touched: opened " + (url == null ? "nothing" : url.getData()));
        touch(engine, renderer, 600, 1450);
        System.out.println("Bell touched: tone played " + tones(renderer) + " time(s)");
        // The tone is expected to play on USER_PRESENT, not on SCREEN_OFF.
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_USER_PRESENT);
        System.out.println("Locked, unlocked: tone played " + tones(renderer) + " time(s)");
        // Destroying the engine unregisters its broadcast receivers.
        engine.onDestroy();
    }
}
