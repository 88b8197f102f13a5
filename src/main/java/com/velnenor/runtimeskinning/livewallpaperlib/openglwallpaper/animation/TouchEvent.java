/*
 * Snapshot of a MotionEvent's action and position, with a mutable hitResult that touch handlers
 * fill in; the copy constructor keeps the position and hit result but uses a new action.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.view.MotionEvent;

public class TouchEvent
{

    public final int action;
    public int hitResult;
    public final float touchX;
    public final float touchY;

    public TouchEvent(MotionEvent event)
    {
        hitResult = 0;
        touchX = event.getX();
        touchY = event.getY();
        action = event.getAction();
    }

    public TouchEvent(TouchEvent base, int action)
    {
        touchX = base.touchX;
        touchY = base.touchY;
        hitResult = base.hitResult;
        this.action = action;
    }
}
