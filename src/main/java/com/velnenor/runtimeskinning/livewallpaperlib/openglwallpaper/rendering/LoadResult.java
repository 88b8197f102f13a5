/*
 * Carries one finished background texture load to the GL thread. TextureManager.uploadLoaded finds
 * its textureId among known textures, uploads bitmap to that texture's handle, copies regions into
 * it, then recycles bitmap.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

/**
 * Load result for texture task
 */
public class LoadResult {
    public final Context context;
    public final int textureId;
    public final Map<Texture, SpriteFrame> regions;
    public final Bitmap bitmap;

    public LoadResult(Context context, int textureId, Map<Texture, SpriteFrame> regions, Bitmap bitmap) {
        this.context = context;
        this.textureId = textureId;
        this.regions = regions;
        this.bitmap = bitmap;
    }
}
