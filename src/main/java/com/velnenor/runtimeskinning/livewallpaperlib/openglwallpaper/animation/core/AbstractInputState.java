/*
 * Keeps one float and one long slot per InputType, indexed by the enum's index, and updates both
 * slots on every write. A write that changes the stored value calls onValueChanged so subclasses
 * can react; writing the same value again does nothing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

/**
 * Holds values for all input variables.
 */
public abstract class AbstractInputState {

    private final float[] values;
    private final long[] longValues;

    public AbstractInputState() {
        final int size = InputType.values().length;
        values = new float[size];
        longValues = new long[size];

        // Default sane values.
        values[InputType.WALLPAPER_OFFSET.index] = 0.5f;
        values[InputType.TILT_X.index] = 0.5f;
        values[InputType.TILT_Y.index] = 0.5f;
        values[InputType.TOUCH_LOCATION_X.index] = 0.5f;
        values[InputType.TOUCH_LOCATION_Y.index] = 0.5f;
        for (int i = 0; i < values.length; ++i) {
            // The long copy is the truncated float, so each 0.5f default starts here as 0.
            longValues[i] = (long) values[i];
        }
    }

    public void setValue(InputType type, float value) {
        // Change is judged on the float slot, so going from 0.5f to 0.7f notifies even though the
        // long copy stays 0.
        if (value != values[type.index]) {
            values[type.index] = value;
            longValues[type.index] = (long) value;
            onValueChanged(type);
        }
    }

    public void setValue(InputType type, long value) {
        if (value != longValues[type.index]) {
            longValues[type.index] = value;
            values[type.index] = value;
            onValueChanged(type);
        }
    }

    protected abstract void onValueChanged(InputType type);

    public float getValue(InputType type) {
        return values[type.index];
    }

    public long getLongValue(InputType type) {
        return longValues[type.index];
    }
}
