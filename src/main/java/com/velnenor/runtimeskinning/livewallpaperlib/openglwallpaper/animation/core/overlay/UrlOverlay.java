/*
 * Opens a fixed Uri through an ACTION_VIEW intent when a start Trigger fires; stop Triggers do
 * nothing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A url Action: a start Trigger opens the Uri in whatever activity views it.
 */
public class UrlOverlay extends Overlay {

    private final Context context;
    private final Uri uri;

    public UrlOverlay(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void trigger() {
        // A wallpaper has no task of its own to start the activity in.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no activity handles the Uri. Nothing here catches
        // it, so the exception reaches whoever fired the trigger.
        context.startActivity(intent);
    }

    @Override
    public void triggerLocal() {
        // The opened activity belongs to another app and runs in its own task; there is nothing
        // here to stop.
    }
}
