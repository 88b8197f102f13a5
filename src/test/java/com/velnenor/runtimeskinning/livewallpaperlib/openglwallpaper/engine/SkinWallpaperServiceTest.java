/*
 * Checks the example wallpaper end to end, as a host drives it, using ExampleWallpaper's helpers.
 * Before each test an engine is shown and a scene must be drawn. The tests then feed it touches,
 * offsets, visibility changes and lock broadcasts, and read the results back from the tone count,
 * started activities, registered receivers or private state.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import static com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.ExampleWallpaper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SkinRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.EventRouter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.scene.SceneState;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example app's wallpaper (xml/example_day), driven as a host does. */
@RunWith(RobolectricTestRunner.class)
public class SkinWallpaperServiceTest {

    private Engine engine;
    private SkinRenderer renderer;

    @Before
    public void drawSkin() throws Exception {
        engine = show();
        renderer = field(engine, SkinRenderer.class);
        // Every test needs a drawn scene before touches can hit sprites.
        assertTrue(draw(renderer));
    }

    /** The meta-data's skin is drawn: a tap on its bell fires the tone's onSpriteTouchUp Trigger. */
    @Test
    public void touchReachesTrigger() throws Exception {
        touch(engine, renderer, 600, 1450);
        // One tap plays the tone once.
        assertEquals(1, tones(renderer));
        // Lifted away from the bell, it still rings, and the touch location is where it lifted.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 1450, 0));
        renderer.drawFrame(true);
        // Touch X as the scene saw it after the down at 600 px.
        float downX = touchX();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1450, 0));
        renderer.drawFrame(true);
        assertEquals(2, tones(renderer));
        // The up at 100 px lies to the left, so the scene's touch X must have dropped.
        assertTrue(touchX() < downX);
    }

    private float touchX() throws Exception {
        // Reaches the private touchX of the SceneState held by the renderer's EventRouter, so it
        // depends on both field layouts.
        Field f = SceneState.class.getDeclaredField("touchX");
        f.setAccessible(true);
        return f.getFloat(field(field(renderer, EventRouter.class), SceneState.class));
    }

    /** The offset moves the sun from x=540px to 840px, where a touch opens its URL. */
    @Test
    public void offsetMovesSprite() throws Exception {
        touch(engine, renderer, 880, 440);
        // Before the offset, the sun is not at 880 px, so the tap opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        assertNotNull(touchUntilOpened(engine, renderer, 880, 440));
    }

    /** Shown again, it selects the layout anew: the night one's moon at x=840px opens the URL. */
    @Test
    public void showingSelectsLayout() throws Exception {
        // Stores "night" as the state preference, which the next showing reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("state", "night").commit();
        // Hiding and then showing again selects the layout anew.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertNotNull(touchUntilOpened(engine, renderer, 880, 440));
    }

    /** Screen off locks, user present unlocks (the tone's Trigger); destroy unregisters. */
    @Test
    public void lockBroadcastsUntilDestroyed() throws Exception {
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, tones(renderer));
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(1, tones(renderer));
        engine.onDestroy();
        // After onDestroy the application has no receivers left.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
