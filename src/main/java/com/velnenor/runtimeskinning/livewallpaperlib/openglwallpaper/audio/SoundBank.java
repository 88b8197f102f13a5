/*
 * Wraps one SoundPool: load caches sound ids per resource, play records each stream it starts,
 * clear stops them all, and release frees the pool. Every method is synchronized, so sounds can be
 * loaded, played and stopped from different threads.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds of the skin's Actions, in one SoundPool.
 */
public class SoundBank {

    private static final int MAX_STREAMS = 4;

    private final SoundPool pool = new SoundPool.Builder()
            .setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
            .build();
    /** Sound id by resource id, so each resource is loaded once. */
    private final SparseIntArray sounds = new SparseIntArray();
    /** Streams started since the last clear. */
    private final List<Integer> streams = new ArrayList<>();

    /** @return the sound id of the resource, loading it on first use */
    public synchronized int load(Context context, int resId) {
        // SparseIntArray.get returns 0 for a missing key, so 0 here means the resource is not
        // loaded yet.
        int soundId = sounds.get(resId);
        if (soundId == 0) {
            // SoundPool loads asynchronously, so a play right after the first load may find the
            // sound not ready and return 0.
            soundId = pool.load(context, resId, 1);
            sounds.put(resId, soundId);
        }
        return soundId;
    }

    /** @return the stream id, 0 when the pool could not play */
    public synchronized int play(int soundId) {
        // Full volume on both sides, priority 1, no loop and normal rate. A result of 0 means
        // nothing started, and it is not recorded.
        final int streamId = pool.play(soundId, 1f, 1f, 1, 0, 1f);
        if (streamId != 0) {
            streams.add(streamId);
        }
        return streamId;
    }

    public synchronized void stop(int streamId) {
        pool.stop(streamId);
    }

    /** Stops every stream still playing; the sounds stay loaded. */
    public synchronized void clear() {
        // Streams that already ended are stopped again too; SoundPool ignores a stop for a stream
        // that is not playing.
        for (final int streamId : streams) {
            pool.stop(streamId);
        }
        streams.clear();
    }

    /** Frees the pool and its sounds. */
    public synchronized void release() {
        // The id cache and stream list are cleared along with the pool, so no ids of the released
        // pool remain.
        pool.release();
        sounds.clear();
        streams.clear();
    }
}
