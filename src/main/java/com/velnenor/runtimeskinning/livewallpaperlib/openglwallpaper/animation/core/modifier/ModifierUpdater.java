/*
 * Drives one channel value from one input on every pass. The constructor copies the modifier's
 * settings, captures the channel's starting value as the ADD base and registers the modifier's
 * handlers, starting inactive when any of them is a start handler. Handlers call trigger and
 * triggerLocal; the render loop calls isPending, apply and hasChanged. All of these are
 * synchronized on the updater, so a trigger never lands in the middle of an apply. apply picks the
 * argument by input type, runs it through the filter, adds the base for ADD and writes the
 * channel.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.modifier;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.AbstractInputState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.InputType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.ModifierMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.Filter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;

/**
 * Drives one channel of a node with a Modifier: the argument read from an input runs through the
 * modifier's filter into the channel. Triggers come from the event router's thread, apply from
 * the render loop's, hence the locking.
 */
class ModifierUpdater extends Updater {

    private final SpriteNode node;
    private final Channel channel;
    private final Filter filter;
    private final InputType argumentType;
    private final ModifierMode mode;
    private final int duration;
    private final int repeat;
    /** The channel's value at creation, which ADD adds to. */
    private final float base;
    /**
     * Starts true, so a modifier with only stop handlers, or with none, runs from the first pass.
     */
    private boolean active = true;
    /** ANIMATION only: the animation has not reached its end yet. */
    private boolean running = true;
    /**
     * Set at construction and on each trigger; animation time is measured from here on the uptime
     * clock, the same clock SceneState writes into ANIMATION.
     */
    private long startTime;
    /**
     * A pass that returns early because the updater is inactive leaves this flag as the previous
     * apply set it.
     */
    private boolean changed = false;

    ModifierUpdater(Modifier modifier, SpriteNode node, Channel channel) {
        this.node = node;
        this.channel = channel;
        filter = modifier.getFilter();
        argumentType = modifier.argumentType;
        mode = modifier.mode;
        duration = modifier.duration;
        repeat = modifier.repeat;
        // Read once here, so ADD always adds to the value the channel had when the updater was
        // built, not to values written later.
        base = channel.getValue();
        for (final EventHandler handler : modifier.getHandlers()) {
            addHandler(handler);
            // A start handler keeps the modifier still until it fires.
            if (handler.global) {
                active = false;
            }
        }
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Activates and restarts the animation. The start is taken from the clock rather than the
     * state, whose ANIMATION value is stale until a pass has read it.
     */
    @Override
    public synchronized void trigger() {
        // Resetting running lets a finished animation play again from argument 0.
        active = true;
        running = true;
        startTime = SystemClock.uptimeMillis();
    }

    /** Freezes the channel at its current value. */
    @Override
    public synchronized void triggerLocal() {
        // Leaves the channel at whatever apply last wrote, and makes apply return false until the
        // next trigger.
        active = false;
    }

    @Override
    public Renderable getTarget() {
        // Target and renderable are both the node, so a fired start handler and a finished pass
        // update the same node.
        return node;
    }

    @Override
    public Renderable getRenderable() {
        return node;
    }

    /** An animation is pending while it runs; live inputs while active. */
    @Override
    public synchronized boolean isPending() {
        // E.g. an active TIME_OF_DAY modifier stays pending until stopped, while an ANIMATION
        // modifier stops being pending once animationArgument clears running.
        return active && (argumentType != InputType.ANIMATION || running);
    }

    @Override
    public synchronized boolean apply(AbstractInputState state) {
        if (!active) {
            return false;
        }
        final float argument;
        switch (argumentType) {
            case ANIMATION:
                // A finished animation reads no input, so the clock no longer keeps the loop busy.
                argument = running ? animationArgument(state.getLongValue(InputType.ANIMATION)) : 1f;
                break;
            case CLOCK_REPEAT:
                // The wall clock is folded into one duration: duration 2000 and a clock of 5500 ms
                // give 1500 / 2000 = 0.75. A zero duration throws ArithmeticException on the long
                // remainder.
                argument = (state.getLongValue(InputType.CLOCK_REPEAT) % duration) / (float) duration;
                break;
            default:
                argument = state.getValue(argumentType);
                break;
        }
        float value = filter.getValue(argument);
        if (mode == ModifierMode.ADD) {
            value += base;
        }
        // Compared before writing, so hasChanged reports only a real change; the write itself
        // happens either way.
        changed = value != channel.getValue();
        channel.setValue(value);
        // True on every active pass, whether or not the value moved.
        return true;
    }

    @Override
    public synchronized boolean hasChanged() {
        return changed;
    }

    /**
     * 0..1 through each run of the duration; after the last of the repeat + 1 runs it holds at 1.
     * A negative repeat runs forever.
     */
    private float animationArgument(long now) {
        // A stale state value may lie before a fresh start.
        final long elapsed = Math.max(0, now - startTime);
        // E.g. duration 1000 and repeat 1 run over an elapsed time of 0 to 1999; from 2000 on the
        // animation stops and holds 1. The duration is widened to long before the multiply.
        if (repeat >= 0 && elapsed >= (long) duration * (repeat + 1)) {
            running = false;
            return 1f;
        }
        // Inside a run, an elapsed time of 1250 with duration 1000 gives 0.25. With a negative
        // repeat only this line returns, so the argument cycles forever.
        return (elapsed % duration) / (float) duration;
    }
}
