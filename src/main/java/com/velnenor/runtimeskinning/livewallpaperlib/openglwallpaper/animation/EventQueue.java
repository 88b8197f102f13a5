/*
 * Hands work from any thread to the GL thread through a lock-free queue; runPending drains it in
 * post order until it is empty, so tasks posted while it runs also run in that call.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tasks posted from any thread and run on the GL thread.
 */
class EventQueue
{

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    void post(Runnable task)
    {
        tasks.add(task);
    }

    /** Runs the tasks posted so far, in order. */
    void runPending()
    {
        Runnable task;
        while ((task = tasks.poll()) != null)
        {
            task.run();
        }
    }
}
