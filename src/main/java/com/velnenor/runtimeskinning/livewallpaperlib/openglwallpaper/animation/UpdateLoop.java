package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class UpdateLoop
{

    /**
     * Update threads run on this single worker, one at a time. An idle worker ends after a second,
     * so a discarded loop leaves no thread behind.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private boolean isRunning = false;
    private UpdateThread updateThread;

    public UpdateLoop()
    {
    }

    public void requestUpdate()
    {
        checkAndSchedule(null);
    }

    protected void onRunStateChanged(boolean running)
    {
    }

    protected abstract boolean needsUpdate();

    protected abstract void onUpdate(long frameTime);

    // Only the current update thread (or an external request with null) may keep the loop going.
    synchronized boolean checkAndSchedule(UpdateThread thread)
    {
        if (thread == null || thread == updateThread)
        {
            boolean needed = needsUpdate();
            // A new worker is submitted only when the loop goes from stopped to running, so at
            // most one is active.
            if (isRunning != needed)
            {
                isRunning = needed;
                if (isRunning)
                {
                    updateThread = new UpdateThread(this);
                    executor.submit(updateThread);
                }
            }
            return isRunning;
        } else
        {
            // A stale worker gets false and exits its loop.
            return false;
        }
    }
}
