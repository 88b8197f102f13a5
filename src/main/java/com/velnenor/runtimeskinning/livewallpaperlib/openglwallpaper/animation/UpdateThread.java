/*
 * Body of an UpdateLoop's update task, run by the loop's executor. It reports the start, then
 * loops while checkAndSchedule still accepts this thread, passes the milliseconds since the
 * previous step to onUpdate and sleeps to pace steps at about 16 ms.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

class UpdateThread extends Thread
{

    final UpdateLoop loop;
    private long lastFrameTime;

    UpdateThread(UpdateLoop loop)
    {
        lastFrameTime = SystemClock.uptimeMillis();
        this.loop = loop;
    }

    @Override
    public void run()
    {
        loop.onRunStateChanged(true);
        while (loop.checkAndSchedule(this)) 
        {
            long uptimeMillis = SystemClock.uptimeMillis();
            // The first step measures from construction: built at 1000 ms and run at 1020 ms gives
            // 20.
            long frameTime = uptimeMillis - lastFrameTime;
            lastFrameTime = uptimeMillis;
            loop.onUpdate(frameTime);
            throttleFrame(uptimeMillis);
        }
        loop.onRunStateChanged(false);
    }

    // Sleeps for what is left of a 16 ms frame started at the given time.
    private void throttleFrame(long frameTime)
    {
        // Example: a step started at 2000 ms and done at 2005 ms sleeps 11 ms; at 2020 ms the
        // value is negative and there is no sleep.
        long idle = 16L + frameTime - SystemClock.uptimeMillis();
        if (idle > 0L)
        {
            try
            {
                Thread.sleep(idle);
            }
            catch (InterruptedException e)
            {
                SystemLibraryCheck.logError("Failed to maintain update frame rate.", e);
            }
        }
    }
}
