/*
 * Ties one loaded sound to a SoundBank: each start plays it and remembers the stream, and each
 * stop stops that last stream.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio.SoundBank;

/**
 * A sound Action: a start Trigger plays the sound, a stop Trigger stops what it played.
 */
public class SoundOverlay extends Overlay {

    private final SoundBank bank;
    private final int soundId;
    /** The stream of the last play, 0 before any. */
    private int streamId = 0;

    public SoundOverlay(SoundBank bank, int soundId) {
        this.bank = bank;
        this.soundId = soundId;
    }

    @Override
    public void trigger() {
        // A second start replaces the remembered stream, so a later stop reaches only the newest
        // play; older plays end on their own or on SoundBank.clear.
        streamId = bank.play(soundId);
    }

    @Override
    public void triggerLocal() {
        bank.stop(streamId);
    }
}
