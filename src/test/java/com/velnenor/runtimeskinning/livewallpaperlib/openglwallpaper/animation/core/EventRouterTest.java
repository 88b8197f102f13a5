/*
 * Tests EventRouter by driving a SpriteNode's channels through Modifiers, the same way the
 * renderer wires them. Each Modifier is prepared, turned into an Updater by ModifierFactory and
 * registered with the router. Inputs come in as offsets, scene and sprite touches, accelerometer
 * events, a battery broadcast or elapsed time. After start() the router's loop runs on its own
 * thread, so the tests poll while moving Robolectric's clock. The stub Wallpaper records the last
 * render mode the loop asked for, and reset() runs after every test.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.R;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.RenderMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.Filter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.TileFilters;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.TileType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.modifier.ModifierFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.Overlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.SoundOverlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.UrlOverlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.ValuePoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio.SoundBank;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Modifiers and Actions joined to the router as SkinRenderer joins them. */
@RunWith(RobolectricTestRunner.class)
public class EventRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because the router's loop thread writes it while the test thread polls it.
     */
    private volatile RenderMode mode;
    private final Wallpaper wallpaper = new Wallpaper() {
        public void requestRender() {
        }

        public void setRenderMode(RenderMode m) {
            mode = m;
        }
    };
    /**
     * Not final: the tilt test builds a new router once the accelerometer exists.
     */
    private EventRouter router = new EventRouter(app, wallpaper);
    /**
     * Sprite id 5 with its X channel starting at 0.3; in the default mode a filter's output
     * replaces that start value.
     */
    private final SpriteNode node = new SpriteNode(5, null, new float[] {0.3f, 0}, 0, 1, 1, null);
    private final Channel x = node.getChannel(ChannelType.X);
    private final EventHandler down = new EventHandler(WallpaperEvent.ON_SCREEN_TOUCH_DOWN, true, new int[] {0});

    @After
    public void end() {
        // Resets the router so one test's registrations and loop don't carry into the next; the
        // tilt test relies on reset() emptying the layout before re-registering.
        router.reset();
    }

    /**
     * Input modifiers use duration 0 and animations a positive length; an ANIMATION with -1 fails
     * prepare.
     */
    private static Modifier modifier(InputType argument, int duration) {
        Modifier m = new Modifier();
        m.channel = ChannelType.X;
        m.argumentType = argument;
        m.duration = duration;
        return m;
    }

    /** From 0 at argument 0 to end at 1. */
    private static Filter line(float end) {
        // Linear between the two points, so argument 0.25 with end 1 gives 0.25 before any scaling
        // or tiling.
        return TileFilters.create(Arrays.asList(new ValuePoint(0, 0), new ValuePoint(1, end)));
    }

    /**
     * prepare must succeed before ModifierFactory.create is called; screenScale multiplies the
     * filter's output into scene units.
     */
    private Updater register(Modifier m, float screenScale) throws ModifierException {
        assertTrue(m.prepare(1, screenScale));
        Updater updater = ModifierFactory.create(m, node);
        router.registerUpdater(updater);
        return updater;
    }

    private void touch(int action) {
        // Action uses MotionEvent's codes (0 down, 1 up), and the touch lands at the scene's
        // centre.
        router.onTouch(new SceneTouchEvent(action, 0.5f, 0.5f));
    }

    private BooleanSupplier at(float value) {
        // Compares within a tolerance, since the channel value comes out of float arithmetic.
        return () -> Math.abs(x.getValue() - value) < 1e-4f;
    }

    /** Waits for the render loop's thread, moving the clock 20 ms a step. */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        poll(20, done);
    }

    private static void poll(int tick, BooleanSupplier done) throws InterruptedException {
        // At most 500 steps of 10 ms real time each, about 5 s; each step also moves the shadow
        // clock by tick, and a tick of 0 keeps timed animations still.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(tick));
            Thread.sleep(10);
        }
        // Fails here if the condition never held within the step limit.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void wallpaperOffsetMovesX() throws Exception {
        Modifier m = modifier(InputType.WALLPAPER_OFFSET, 0);
        m.setFilter(line(100));
        // Offset 1 gives filter 100, and 100 × 1/200 = 0.5; offset 0.2 gives 20, which becomes
        // 0.1.
        register(m, 1 / 200f); // a frame 200 px high: 100 px is half a scene unit
        router.start();
        router.setOffset(1);
        poll(at(0.5f));
        router.setOffset(0.2f);
        poll(at(0.1f));
    }

    @Test
    public void touchStartsAnimationsAndStopFreezesThem() throws Exception {
        // Plays once over 100 ms, while the second modifier loops on Y with repeat -1 until touch
        // up.
        Modifier once = modifier(InputType.ANIMATION, 100);
        once.setFilter(line(1));
        once.addHandler(down);
        Updater first = register(once, 1);
        Modifier forever = modifier(InputType.ANIMATION, 100);
        forever.channel = ChannelType.Y;
        forever.repeat = -1;
        forever.setFilter(line(1));
        forever.addHandler(down);
        forever.addHandler(new EventHandler(WallpaperEvent.ON_SCREEN_TOUCH_UP, false, new int[] {0}));
        Updater looping = register(forever, 1);
        router.start();
        poll(() -> mode == RenderMode.WHEN_DIRTY); // the loop ran and idled
        // Nothing has fired yet, so X still holds its start value.
        assertEquals(0.3f, x.getValue(), 0);
        touch(0);
        poll(at(1));
        // A finished one-shot animation is no longer pending, but the looping one stays pending.
        assertFalse(first.isPending());
        assertTrue(looping.isPending());
        touch(1);
        Channel y = node.getChannel(ChannelType.Y);
        // Y is sampled right after the up and must not move once the loop has idled.
        float frozen = y.getValue();
        poll(() -> mode == RenderMode.WHEN_DIRTY);
        assertEquals(frozen, y.getValue(), 0);
    }

    @Test
    public void addModeAddsToStartAndMirrorRunsBack() throws Exception {
        Modifier m = modifier(InputType.WALLPAPER_OFFSET, 0);
        // ADD puts the filter output on top of the start value 0.3; MIRROR with tile 2 runs the
        // line out over argument 0..0.5 and back over 0.5..1.
        m.mode = ModifierMode.ADD;
        m.tile = 2;
        m.tileType = TileType.MIRROR;
        m.setFilter(line(1));
        register(m, 1);
        router.start();
        router.setOffset(0.25f);
        poll(at(0.8f)); // 0.3 + 0.5, half way out
        router.setOffset(0.9f);
        poll(at(0.5f)); // 0.3 + 0.2, on the way back
    }

    @Test
    public void spriteTouchFiresOnlyThatSpritesTriggers() throws Exception {
        // Two sprite-touch modifiers for sprite ids 5 and 6; the router is never started, so
        // onSpriteTouch marks its target pending at once.
        Updater[] updaters = new Updater[2];
        for (int i = 0; i < 2; i++) {
            Modifier m = modifier(InputType.WALLPAPER_OFFSET, 0);
            m.setFilter(line(1));
            m.addHandler(new EventHandler(WallpaperEvent.ON_SPRITE_TOUCH_DOWN, true, new int[] {5 + i}));
            updaters[i] = register(m, 1);
        }
        TouchEvent touch = new TouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
        // hitResult alone selects the sprite; the event's coordinates play no part.
        touch.hitResult = 6;
        router.onSpriteTouch(touch);
        assertFalse(updaters[0].isPending());
        assertTrue(updaters[1].isPending());
    }

    @Test
    public void actionsPlayTheirSoundAndOpenTheirUrl() throws Exception {
        SoundBank bank = new SoundBank();
        Uri uri = Uri.parse("https://example.com/skin");
        // Both overlays share the touch-down handler, so a single touch fires both.
        for (Overlay o : new Overlay[] {new SoundOverlay(bank, bank.load(app, R.raw.core_click)), new UrlOverlay(app, uri)}) {
            o.addHandler(down);
            router.registerOverlay(o);
        }
        touch(0);
        // Reads SoundBank's private "pool" by name, so renaming that field breaks this test.
        Field pool = SoundBank.class.getDeclaredField("pool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(bank)).wasResourcePlayed(R.raw.core_click));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
    }

    /** A live input keeps the loop polling; it drops the render mode once the animation ends. */
    @Test
    public void renderModeIsContinuousWhileTheLoopWorks() throws Exception {
        // X animates over 2000 ms and Y follows the offset, a live input.
        Modifier m = modifier(InputType.ANIMATION, 2000);
        m.setFilter(line(1));
        register(m, 1);
        Modifier live = modifier(InputType.WALLPAPER_OFFSET, 0);
        live.channel = ChannelType.Y;
        live.setFilter(line(1));
        register(live, 1);
        router.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // 200 ms of 2000 ms is a tenth, and the identity line maps that to 0.1.
        poll(0, at(0.1f)); // the clock stands still, so the animation does too
        assertEquals(RenderMode.CONTINOUSLY, mode);
        poll(() -> mode == RenderMode.WHEN_DIRTY);
        // Once the animation has run to its end, X stays at the filter's end value 1.
        assertEquals(1, x.getValue(), 0);
    }

    @Test
    public void unusableModifiersFailPrepare() {
        Modifier noChannel = modifier(InputType.WALLPAPER_OFFSET, 0);
        noChannel.channel = null;
        noChannel.setFilter(line(1));
        Modifier noDuration = modifier(InputType.ANIMATION, -1);
        noDuration.setFilter(line(1));
        // Failures in order: no channel, no filter (never set), and a negative duration on an
        // animation.
        for (Modifier m : new Modifier[] {noChannel, modifier(InputType.WALLPAPER_OFFSET, 0), noDuration}) {
            assertFalse(m.prepare(1, 1));
        }
        // Creating from the channel-less modifier throws rather than returning an updater.
        assertThrows(ModifierException.class, () -> ModifierFactory.create(noChannel, node));
    }

    @Test
    public void tiltIsListenedToOnlyWhileStartedAndRead() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        router = new EventRouter(app, wallpaper);
        Modifier m = modifier(InputType.TILT_X, 0);
        m.setFilter(line(1));
        register(m, 1);
        router.start();
        // start() registers the sensor listener, and the test polls because that happens after the
        // call returns.
        poll(() -> !sensors.getListeners().isEmpty());
        // Right edge half way down.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {-SensorManager.GRAVITY_EARTH / 2, 0, 0}).build());
        // The identity line maps the argument straight onto X, so this event reads as 0.75.
        poll(at(0.75f));
        router.stop();
        // stop() has already removed the listener by the time it returns.
        assertTrue(sensors.getListeners().isEmpty());
        router.reset(); // a layout that reads no tilt
        // Reuses the modifier with a non-tilt input; register calls prepare again.
        m.argumentType = InputType.WALLPAPER_OFFSET;
        register(m, 1);
        router.start();
        poll(() -> sensors.getListeners().isEmpty());
    }

    @Test
    public void batteryLevelIsReadFromTheStickyBroadcast() throws Exception {
        // Level 40 of scale 200 is 0.2, which the identity line passes through to X.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Modifier m = modifier(InputType.BATTERY_LEVEL, 0);
        m.setFilter(line(1));
        register(m, 1);
        router.start();
        poll(at(0.2f));
    }
}
