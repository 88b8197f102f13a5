/*
 * UpdateLoop that moves host.property toward host.target. needsUpdate stores the remaining
 * difference in host, and onUpdate uses it; stop ends the run at the next check.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

class ValueAnimator extends UpdateLoop
{
    final AnimatedValue host;
    public boolean running;

    ValueAnimator(AnimatedValue host)
    {
        running = true;
        this.host = host;
    }

    public void stop()
    {
        running = false;
    }

    @Override
    protected boolean needsUpdate()
    {
        if (running)
        {
            host.difference = host.target - host.property.getValue();
            // Updates stop once the value is within 0.0005 of the target.
            return Math.abs(host.difference) > 0.0005f;
        } else
        {
            return false;
        }
    }

    @Override
    protected void onUpdate(long frameTime)
    {
        // Steps toward the target in proportion to the elapsed time, clamped to [0, 1].
        float value = host.property.getValue() + host.difference * 0.01f * frameTime;
        // Example: difference 0.5 over 16 ms moves the value by 0.5 × 0.01 × 16 = 0.08.
        host.property.setValue(Math.max(Math.min(value, 1.0f), 0.0f));
    }
}
