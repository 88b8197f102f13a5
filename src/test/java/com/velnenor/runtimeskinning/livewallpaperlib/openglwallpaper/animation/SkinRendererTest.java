/*
 * Each test builds a renderer through load, which runs the surface callbacks and polls drawFrame
 * until a frame is drawn. It then steps Robolectric's virtual clock with await to watch channel
 * values, hit results, started activities and private fields read by reflection. The Wallpaper
 * handed to the renderer ignores render requests and records only the last render mode. The state
 * preference picks which layout of the skin loads. The @After method destroys each renderer, so no
 * background work outlives a test.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.runtimeskinning.livewallpaperlib.R;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.TextureManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Drives SkinRenderer as the GL thread and the wallpaper engine do, on the scene_ skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinRendererTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SkinRenderer r;
    /**
     * Volatile, since the renderer's own thread sets it while the test thread polls it.
     */
    private volatile RenderMode mode;

    @After
    public void destroy() {
        r.destroy();
    }

    @Test
    public void touchFindsTheSpriteAndFiresItsTrigger() {
        load("a");
        TouchEvent e = touch(MotionEvent.ACTION_DOWN, 200);
        r.onTouch(e);
        // The expected hit result comes from the layout loaded for state a, at x 200, y 100.
        assertEquals(7, e.hitResult);
        r.forwardTouch(e);
        // Firing the hit sprite's trigger starts an activity whose data string is scene:touch.
        assertEquals("scene:touch", opened());
    }

    @Test
    public void stateChangeTransitionsOutThenSwapsLayouts() {
        load("a");
        LayoutScene a = field("currentScene");
        TextureManager textures = field("textures");
        Set<SourceImageId> red = Set.of(new SourceImageId(R.drawable.scene_red));
        // With the state unchanged, a reset and a frame keep the same scene object.
        r.reset();
        r.drawFrame(true);
        assertSame(a, field("currentScene"));

        setState("b");
        r.reset();
        // The clock stands still until the out transition's activity has started.
        await(0, () -> r.drawFrame(true) && "scene:out".equals(opened()));
        r.drawFrame(true);
        // Kept for the layout's transitionOutDuration, 300 ms.
        assertSame(a, field("currentScene"));
        // While transitioning out, the old layout's red texture stays ready; after the swap it no
        // longer is.
        assertTrue(textures.isReady(red));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        r.drawFrame(true);
        LayoutScene b = field("currentScene");
        assertEquals(R.xml.scene_b, b.getLayoutId());
        assertFalse(textures.isReady(red));

        r.reload();
        // Right after reload no frame is drawn; once one is, a new scene object has replaced b.
        assertFalse(r.drawFrame(true));
        await(0, () -> r.drawFrame(true));
        assertNotSame(b, field("currentScene"));
    }

    @Test
    public void offsetEasesAndScrollsAWideLayout() {
        load("b");
        r.resume();
        // Once resumed, the renderer eases toward a new offset rather than jumping to it.
        r.setOffset(1);
        // One 20 ms step of the easing goes part of the way: alpha runs from 0.75 to 0.5.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        await(0, () -> channel(0, ChannelType.ALPHA) > 0.5f && channel(0, ChannelType.ALPHA) < 0.75f);
        await(100, () -> channel(0, ChannelType.ALPHA) == 0.5f);
        // At offset 1 the touch at x 200 hits nothing, giving 0; back at offset 0 it hits the
        // sprite again.
        assertEquals(0, hit());
        r.setOffset(0);
        await(100, () -> hit() == 7);
    }

    @Test
    public void dragsPastTheSlopMoveTheOffsetUntilTheHostSendsOne() {
        // Paused, resume() jumps to the target the drags left, with no easing.
        load("b");
        // A move of exactly the scaled touch slop, then a 270 px move from 600 to 330.
        drag(600, 600 - ViewConfiguration.get(app).getScaledTouchSlop());
        drag(600, 330);
        r.resume();
        // The expected alpha is what the scene gives at the offset the drags left.
        await(0, () -> channel(0, ChannelType.ALPHA) == 0.625f);
        r.pause();
        r.setOffset(0);
        // After the host has sent an offset, the same drag ends at a different alpha, 1.
        drag(600, 330);
        r.resume();
        await(0, () -> channel(0, ChannelType.ALPHA) == 1);
    }

    @Test
    public void lockTriggersRunOnlyWhileResumed() {
        load("a");
        r.resume();
        r.setDeviceLocked(true);
        // Locking fires the lock trigger, which turns node 1 to 90.
        await(0, () -> channel(1, ChannelType.ROTATION) == 90);
        mode = null;
        r.pause();
        // The loop's thread has ended once it drops the render mode (the clock stands still, so it
        // is not idling), and nothing starts it while paused.
        await(0, () -> mode == RenderMode.WHEN_DIRTY);
        // Half a second passes while paused, and the rotation stays at 90.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(90, channel(1, ChannelType.ROTATION), 0);
        r.resume();
        // After resume the rotation goes on to 135.
        await(0, () -> channel(1, ChannelType.ROTATION) == 135);
        r.destroy();
        assertFalse(r.drawFrame(true));
    }

    private void setState(String state) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("state", state).commit();
    }

    private void load(String state) {
        setState(state);
        r = new SkinRenderer(app, new Wallpaper() {
            public void requestRender() {
            }

            public void setRenderMode(RenderMode m) {
                mode = m;
            }
        }, R.xml.scene_skin);
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        await(0, () -> r.drawFrame(true));
    }

    /** Polls, moving the clock by tick ms each time. */
    private void await(int tick, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Caps a wait at 500 polls, about five seconds of sleeps, so a condition that never
            // holds fails the test instead of hanging it.
            assertTrue(i < 500);
            ShadowSystemClock.advanceBy(Duration.ofMillis(tick));
            try {
                // The real sleep lets the renderer's own thread run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private TouchEvent touch(int action, float x) {
        // The arguments are downTime 0, eventTime 0, action, x, y 100 and metaState 0.
        return new TouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private void drag(float from, float to) {
        r.onTouch(touch(MotionEvent.ACTION_DOWN, from));
        r.onTouch(touch(MotionEvent.ACTION_MOVE, to));
        r.onTouch(touch(MotionEvent.ACTION_UP, to));
    }

    private int hit() {
        TouchEvent e = touch(MotionEvent.ACTION_DOWN, 200);
        r.onTouch(e);
        return e.hitResult;
    }

    private float channel(int node, ChannelType type) {
        LayoutScene scene = field("currentScene");
        // The node index counts within the first sprite layer of the current scene.
        return scene.getSpriteLayers()[0].getNodes()[node].getChannel(type).getValue();
    }

    private String opened() {
        // Takes the next started activity off Robolectric's queue, so each call sees a newer one
        // or null.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field f = SkinRenderer.class.getDeclaredField(name);
            // Needed to read private fields through reflection.
            f.setAccessible(true);
            return (T) f.get(r);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
