package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class for loading textures on worker threads.
 */
public class TextureLoader {

    private final Queue<TextureLoadTask> queue = new LinkedList<>();
    /**
     * One worker thread and one pending Future at a time, so results come back in enqueue order,
     * one per takeResult. An idle worker ends after a second, so a discarded loader leaves no
     * thread behind.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /** Currently pending load. Only one load at a time. */
    private Future<LoadResult> pendingLoad;

    public synchronized void cancelAll() {
        // The queue is cleared first because takeResult calls submitNext; otherwise it would start
        // the next task just before cancelling.
        queue.clear();
        final LoadResult result = takeResult();
        // A finished but untaken result would otherwise leak its bitmap.
        if (result != null && result.bitmap != null) {
            result.bitmap.recycle();
        }
        if (pendingLoad != null) {
            // true interrupts the worker if the task is already running.
            pendingLoad.cancel(true);
            pendingLoad = null;
        }
    }

    public synchronized void enqueue(List<TextureLoadTask> loadTasks) {
        queue.addAll(loadTasks);
        submitNext();
    }

    public synchronized LoadResult takeResult() {
        LoadResult result = null;

        if (pendingLoad != null && pendingLoad.isDone()) {
            try {
                // isDone is already true, so this cannot really wait. Failures and cancellations
                // are logged, return null, and still advance the queue.
                result = pendingLoad.get(1, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException | CancellationException e) {
                SystemLibraryCheck.logError("Couldn't get load result", e);
            }
            pendingLoad = null;
            submitNext();
        }

        return result;
    }

    /** @return true if no pending task */
    public synchronized boolean isIdle() {
        return pendingLoad == null;
    }

    private void submitNext() {
        if (pendingLoad != null) {
            return;
        }
        TextureLoadTask nextTask = queue.poll();
        if (nextTask != null) {
            pendingLoad = executor.submit(nextTask);
        }
    }

}
