/*
 * Owns one animated offset whose eased value goes to ScreenLayout.setOffset. setOffset from the
 * host and onTouch both set its target through moveTo, which asks the animator for an update. The
 * first host offset turns drag handling off for good, since hostOffsets is never cleared. resume
 * snaps the value to the target, and destroy stops the animator.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ValueChannel;

/**
 * Eases the wallpaper offset toward the one the host sends, or toward the one a horizontal drag
 * gives when the host sends none.
 */
public class GestureHandler
{

    private final ScreenLayout screen;
    private final int touchSlop;
    private final AnimatedValue offset;
    private final ValueAnimator animator;
    /** Set once the host sent an offset; drags are then left to the host. */
    private boolean hostOffsets;
    private boolean dragging;
    private float downX;
    private float lastX;

    public GestureHandler(Context context, ScreenLayout screen)
    {
        this.screen = screen;
        // The platform's touch slop in px, so small jitters during a tap do not scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Starts in the middle, as the inputs do; every eased step goes on to the screen.
        offset = new AnimatedValue(new ValueChannel(0.5f, this::publish));
        animator = new ValueAnimator(offset);
    }

    public void setOffset(float target)
    {
        hostOffsets = true;
        moveTo(target);
    }

    /** A horizontal drag past the touch slop scrolls by its distance over the screen width. */
    public void onTouch(TouchEvent event)
    {
        if (hostOffsets)
        {
            return;
        }
        switch (event.action)
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.touchX;
                lastX = event.touchX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX stays at the down point until the slop is passed, so the first scroll step
                // also covers the distance moved inside the slop.
                if (!dragging && Math.abs(event.touchX - downX) > touchSlop)
                {
                    dragging = true;
                }
                final int width = screen.getViewport()[0];
                if (dragging && width > 0)
                {
                    // Dragging left moves the view right; the target stays in the animator's range.
                    moveTo(Math.max(0f, Math.min(1f, offset.target - (event.touchX - lastX) / width)));
                    lastX = event.touchX;
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the drag.
                dragging = false;
                break;
        }
    }

    /** Jumps to the target, so a wallpaper coming back shows no easing. */
    public void resume()
    {
        offset.property.setValue(offset.target);
    }

    public void destroy()
    {
        animator.stop();
    }

    private void publish()
    {
        screen.setOffset(offset.property.getValue());
    }

    private void moveTo(float target)
    {
        offset.target = target;
        animator.requestUpdate();
    }
}
