/*
 * Stores one animated float and notifies an optional listener only when a set actually changes the
 * value.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel;

/**
 * A channel holding a float; a change invalidates its listener, if it has one.
 */
public class ValueChannel implements Channel {

    private final Invalidatable listener;
    /**
     * Volatile, so a write on one thread is visible to reads on another without locking.
     */
    private volatile float value;

    public ValueChannel(float value) {
        this(value, null);
    }

    public ValueChannel(float value, Invalidatable listener) {
        this.value = value;
        this.listener = listener;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public void setValue(float value) {
        // Setting the same value sends nothing; NaN never equals itself, so setting NaN always
        // notifies.
        if (value != this.value) {
            this.value = value;
            if (listener != null) {
                listener.invalidate();
            }
        }
    }
}
