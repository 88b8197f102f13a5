/*
 * Shared by the input, scroll and draw code. setSurfaceSize stores the screen size, setFrameAspect
 * stores the shown layout's width over height, and the ScrollUpdater turns the WALLPAPER_OFFSET
 * input into shift, which LayoutScene reads when drawing and hit testing. setOffset passes the
 * eased offset to the EventRouter and asks for a render. The size, aspect and shift fields are
 * volatile, so a write on one thread is seen on another.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.AbstractInputState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.EventRouter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.InputType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.updater.Updater;

/**
 * The screen the layout is shown on: its size, the camera's field of view, the wallpaper offset
 * and the horizontal scroll of a layout wider than the screen.
 */
public class ScreenLayout implements Renderable
{

    private final EventRouter router;
    private final Wallpaper wallpaper;
    private final Updater updater = new ScrollUpdater();
    private volatile int width;
    private volatile int height;
    /** Width over height of the frame of the layout being shown. */
    private volatile float frameAspect;
    /** Scene units the view is moved right by; 0 while the layout fits the screen. */
    private volatile float shift;

    public ScreenLayout(EventRouter router, Wallpaper wallpaper)
    {
        this.router = router;
        this.wallpaper = wallpaper;
    }

    /** @return true when the size changed */
    public boolean setSurfaceSize(int width, int height)
    {
        // An unchanged size returns false and stores nothing.
        if (width == this.width && height == this.height)
        {
            return false;
        }
        this.width = width;
        this.height = height;
        return true;
    }

    public int[] getViewport()
    {
        // A fresh {width, height} array each call, with no x or y, so callers may keep or change
        // it.
        return new int[] {width, height};
    }

    /** The vertical field of view, in degrees, that shows one scene unit of height at distance 1. */
    public float getFieldOfView()
    {
        // tan(fov / 2) = 0.5 at distance 1 gives a fixed 2 atan 0.5, about 53.13 degrees, whatever
        // the screen size.
        return (float) Math.toDegrees(2 * Math.atan(0.5));
    }

    /** @return the point as fractions of the screen, or null while the screen has no size */
    public float[] toSceneCoordinates(float x, float y)
    {
        if (width == 0 || height == 0)
        {
            return null;
        }
        // Fractions of width and height, so 540, 960 on 1080 by 1920 gives 0.5, 0.5.
        return new float[] {x / width, y / height};
    }

    /** Hands the eased wallpaper offset on to the inputs. */
    public void setOffset(float offset)
    {
        router.setOffset(offset);
        wallpaper.requestRender();
    }

    /** Sets the frame aspect of the layout being applied, so the scroll follows it. */
    void setFrameAspect(float frameAspect)
    {
        this.frameAspect = frameAspect;
    }

    /** @return how far, in scene units, the view is scrolled right */
    float getShift()
    {
        return shift;
    }

    /** @return the updater that keeps the scroll in step with the wallpaper offset */
    public Updater getUpdater()
    {
        return updater;
    }

    /** The scroll changed: draw again. */
    @Override
    public void update()
    {
        wallpaper.requestRender();
    }

    /** How much wider than the screen the layout is, in scene units (1 = the screen height). */
    private float overflow()
    {
        // Frame aspect minus screen aspect, never below 0: a 1.2 frame on 1080 by 1920 gives 1.2 -
        // 0.5625 = 0.6375; a zero height gives 0 instead of dividing.
        return height == 0 ? 0 : Math.max(0, frameAspect - (float) width / height);
    }

    /** Scrolls the layout with the wallpaper offset: offset 0.5 shows its middle. */
    private class ScrollUpdater extends Updater
    {

        private boolean changed;

        @Override
        public Renderable getTarget()
        {
            return null;
        }

        @Override
        public Renderable getRenderable()
        {
            return ScreenLayout.this;
        }

        @Override
        public boolean isPending()
        {
            // The offset is live while there is something to scroll, so the loop keeps polling.
            return overflow() > 0;
        }

        @Override
        public boolean apply(AbstractInputState state)
        {
            // Offset 0.5 gives 0, while 0 and 1 give minus and plus half the overflow: with an
            // overflow of 0.6375, offset 1 shifts by 0.31875.
            final float value = (state.getValue(InputType.WALLPAPER_OFFSET) - 0.5f) * overflow();
            // Compared before the store, so hasChanged reports whether this apply moved the
            // scroll.
            changed = value != shift;
            shift = value;
            return true;
        }

        @Override
        public boolean hasChanged()
        {
            return changed;
        }

        @Override
        public void trigger()
        {
            // No handlers are ever added: the scroll is always on.
        }

        @Override
        public void triggerLocal()
        {
            // No handlers are ever added: the scroll is always on.
        }
    }
}
