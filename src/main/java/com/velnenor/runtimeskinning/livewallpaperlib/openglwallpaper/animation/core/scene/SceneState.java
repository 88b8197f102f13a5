/*
 * Collects every input the render loop can read and hands over only those the last pass used.
 * Writers on other threads store offset, touch and tilt in volatile fields. The render loop calls
 * update(state) at the start of a pass to copy the read inputs into the state, then update(int) at
 * the end to record which inputs were read and to run the targets registered by start handlers.
 * The read mask also gates the accelerometer, which is registered only while started and while a
 * pass reads tilt. Because the mask starts full, the first pass sees every input.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.scene;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.AbstractInputState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.InputType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.SceneTouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The source of every input of the render loop: wallpaper offset, touch location, tilt, time of
 * day, battery level and the two clocks. The event router feeds it from the GL or UI thread; the
 * render loop reads it from its own thread through {@link #update(AbstractInputState)}.
 */
public class SceneState {

    /**
     * Both tilt bits, so reading either axis keeps the sensor on.
     */
    private static final int TILT = InputType.TILT_X.bitMask | InputType.TILT_Y.bitMask;
    private static final int ALL_INPUTS;
    private static final long BATTERY_PERIOD = 1000;
    /**
     * 86400 seconds; timeOfDay divides by this, so midnight maps to 0.
     */
    private static final float SECONDS_PER_DAY = 24 * 60 * 60;

    static {
        // ORs the mask of every InputType; the result is used before the first pass and after
        // reset, so no input is skipped then.
        int all = 0;
        for (final InputType type : InputType.values()) {
            all |= type.bitMask;
        }
        ALL_INPUTS = all;
    }

    private final Context context;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    /** Targets of fired start handlers, updated once on the next pass. */
    private final Set<Renderable> targets = new LinkedHashSet<>();
    // Written by the event router and the sensor, read by the render loop. The starting values
    // are those of AbstractInputState, so the first write changes nothing.
    private volatile float offset = 0.5f;
    private volatile float touchX = 0.5f;
    private volatile float touchY = 0.5f;
    private volatile float tiltX = 0.5f;
    private volatile float tiltY = 0.5f;
    /**
     * Written only by batteryLevel(), which runs inside update(state) on the render loop thread.
     */
    private float batteryLevel = 0f;
    /**
     * 0 forces a read on the first call.
     */
    private long nextBatteryRead = 0;
    /** Inputs read during the last pass; all of them until the first pass reports. */
    private volatile int readFlags = ALL_INPUTS;
    /**
     * started and listening are read and written only under the object lock, since every caller of
     * updateListener holds it.
     */
    private boolean started = false;
    private boolean listening = false;

    private final SensorEventListener tiltListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Gravity along an axis runs from -g to g: a level device gives 0.5, a device stood
            // on an edge 0 or 1. X grows as the right edge goes down, Y as the top edge goes up.
            tiltX = clamp(0.5f - event.values[0] / (2 * SensorManager.GRAVITY_EARTH));
            // Y grows as the top edge goes up. E.g. values[1] = g/2 gives 0.5 + 0.25 = 0.75.
            // Readings past g, as when the device is shaken, are clamped to 0..1.
            tiltY = clamp(0.5f + event.values[1] / (2 * SensorManager.GRAVITY_EARTH));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SceneState(Context context) {
        this.context = context;
        // The service or the sensor may be absent; accelerometer is then null and updateListener
        // never listens.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null
                ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /** The inputs are live from here on; tilt is listened to only while it is read. */
    public synchronized void start() {
        // Registers the accelerometer only if the current mask includes tilt. A fresh state has
        // the full mask, so tilt is listened to until a pass reports it unread.
        started = true;
        updateListener();
    }

    public synchronized void stop() {
        // Unregisters the accelerometer if it was listening; offset and touch stay writable.
        started = false;
        updateListener();
    }

    /** The wallpaper offset, 0..1 across the home screens. */
    public void setOffset(float offset) {
        // No lock is needed for a single volatile write; the next update(state) picks it up.
        this.offset = offset;
    }

    /** Every action moves the touch location; x and y are already 0..1 of the screen. */
    public void onTouch(SceneTouchEvent event) {
        touchX = event.x;
        touchY = event.y;
    }

    /** Keeps the target of a fired start handler; its update() runs on the next pass. */
    public synchronized void register(Renderable target) {
        // Synchronized against update(int), which drains the set. The set is ordered and has no
        // duplicates, so a target registered twice before a pass updates once, in
        // first-registration order.
        targets.add(target);
    }

    /** Forgets the registered targets and the read inputs; the inputs keep their values. */
    public synchronized void reset() {
        // Goes back to the full mask, so the next pass gets every input and the sensor may start
        // again.
        targets.clear();
        readFlags = ALL_INPUTS;
        updateListener();
    }

    /** Writes the inputs read during the last pass into the state. Render loop thread. */
    public void update(AbstractInputState state) {
        // The volatile mask is read once, so the whole pass uses one set of inputs even if reset
        // runs meanwhile.
        final int flags = readFlags;
        if (isRead(flags, InputType.WALLPAPER_OFFSET)) {
            state.setValue(InputType.WALLPAPER_OFFSET, offset);
        }
        if (isRead(flags, InputType.ANIMATION)) {
            // ANIMATION gets uptime, the clock ModifierUpdater measures startTime on, so elapsed
            // times compare like with like; CLOCK_REPEAT gets wall-clock time.
            state.setValue(InputType.ANIMATION, SystemClock.uptimeMillis());
        }
        if (isRead(flags, InputType.CLOCK_REPEAT)) {
            state.setValue(InputType.CLOCK_REPEAT, System.currentTimeMillis());
        }
        if (isRead(flags, InputType.TILT_X)) {
            state.setValue(InputType.TILT_X, tiltX);
        }
        if (isRead(flags, InputType.TILT_Y)) {
            state.setValue(InputType.TILT_Y, tiltY);
        }
        if (isRead(flags, InputType.TIME_OF_DAY)) {
            state.setValue(InputType.TIME_OF_DAY, timeOfDay());
        }
        if (isRead(flags, InputType.TOUCH_LOCATION_X)) {
            state.setValue(InputType.TOUCH_LOCATION_X, touchX);
        }
        if (isRead(flags, InputType.TOUCH_LOCATION_Y)) {
            state.setValue(InputType.TOUCH_LOCATION_Y, touchY);
        }
        if (isRead(flags, InputType.BATTERY_LEVEL)) {
            state.setValue(InputType.BATTERY_LEVEL, batteryLevel());
        }
    }

    /**
     * Ends a pass: keeps the inputs it read (InputType bit masks) and updates the targets
     * registered since the last pass. Render loop thread.
     */
    public void update(int dirtyFlags) {
        final List<Renderable> pending;
        synchronized (this) {
            // The inputs this pass read become the inputs the next update(state) writes; an input
            // no pass read is not refreshed.
            readFlags = dirtyFlags;
            updateListener();
            // Copied and cleared under the lock, so a target registered while the loop below runs
            // waits for the next pass.
            pending = new ArrayList<>(targets);
            targets.clear();
        }
        // Outside the lock, so the event router can register while targets update.
        for (final Renderable target : pending) {
            target.update();
        }
    }

    /** The accelerometer runs only while started and while a pass read the tilt. */
    private void updateListener() {
        // E.g. started, with a sensor and a mask holding only TIME_OF_DAY, gives false, so the
        // listener is removed.
        final boolean listen = started && accelerometer != null && (readFlags & TILT) != 0;
        // Acts only on a change, so repeated calls never register the listener twice or unregister
        // it when absent.
        if (listen != listening) {
            listening = listen;
            if (listen) {
                sensorManager.registerListener(tiltListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            } else {
                sensorManager.unregisterListener(tiltListener);
            }
        }
    }

    /** The sticky battery broadcast, read again at most once a second. */
    private float batteryLevel() {
        final long now = SystemClock.uptimeMillis();
        // E.g. calls at 0, 400 and 1200 ms read the broadcast at 0 and at 1200 only; the call at
        // 400 returns the cached level.
        if (now >= nextBatteryRead) {
            nextBatteryRead = now + BATTERY_PERIOD;
            // With a null receiver, registerReceiver returns the sticky battery intent without
            // registering anything.
            final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // E.g. level 45 of scale 100 gives 0.45. A null intent keeps the previous level,
                // which is 0 before any read.
                batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
        }
        return batteryLevel;
    }

    /** The fraction of the local day passed, to the second. */
    private static float timeOfDay() {
        final Calendar now = Calendar.getInstance();
        // E.g. 18:30:00 is 66600 s, giving 66600 / 86400 ≈ 0.771.
        final int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600
                + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND);
        return seconds / SECONDS_PER_DAY;
    }

    private static boolean isRead(int flags, InputType type) {
        return (flags & type.bitMask) != 0;
    }

    private static float clamp(float value) {
        // Keeps a tilt reading in 0..1.
        return Math.max(0f, Math.min(1f, value));
    }
}
