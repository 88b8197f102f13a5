/*
 * Decodes one image resource off the GL thread and computes a SpriteFrame for each Texture region
 * cut from it. It reads only the bounds first, then picks a power-of-two sample size so the
 * decoded image's longer side is no larger than the screen's longer side. After decoding, it gives
 * each region normalized UV coordinates in the decoded bitmap, plus a second rect that places the
 * trimmed part inside its untrimmed sprite. The bitmap and the frames are returned in a
 * LoadResult, and every frame refers to handle.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Decodes one image resource on a worker thread and works out the frames of its regions.
 */
public class TextureLoadTask implements Callable<LoadResult> {

    private final Context context;
    /** GL texture the bitmap will be uploaded to */
    private final int handle;
    private final int resourceId;
    private final List<Texture> textures;
    private final DisplayMetrics metrics;

    public TextureLoadTask(
            Context context,
            int handle,
            int resourceId,
            List<Texture> textures,
            DisplayMetrics metrics) {

        this.context = context;
        this.handle = handle;
        this.resourceId = resourceId;
        this.textures = textures;
        this.metrics = metrics;
    }

    @Override
    public LoadResult call() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Pixels as stored, so the regions' px coordinates hold whatever the resource's density.
        options.inScaled = false;
        // Bounds only: no pixels are allocated, and only outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        final int[] originalSize = new int[] {options.outWidth, options.outHeight};

        // Halve until the larger image side fits the larger screen side.
        final int largestSide = Math.max(originalSize[0], originalSize[1]);
        final int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // E.g. a 4000 px image on a 1920 px screen: 4000 exceeds 1920 and 3840 but not 7680, so
        // sample ends at 4 and the decode is about 1000 px.
        while (largestSide > screenSide * sample) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(), resourceId, options);
        // Sizes come from the decoded bitmap rather than originalSize / sample, so the UVs match
        // the pixels actually decoded.
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();

        final Map<Texture, SpriteFrame> regions = new HashMap<>();
        for (Texture texture : textures) {
            // The region in the decoded bitmap, as u, v, width, height.
            final Rect rect = texture.computeRect(originalSize, 1f / sample);
            final float[] uvRect = new float[] {
                    rect.left / bitmapWidth,
                    rect.top / bitmapHeight,
                    rect.width() / bitmapWidth,
                    rect.height() / bitmapHeight
            };

            // The trim margins surround the region in the untrimmed sprite; both in original px.
            final Rect trimmed = texture.computeRect(originalSize, 1f);
            final int[] margins = texture.getMargins();
            // E.g. a trimmed width of 100 with margins of 10 left and 30 right gives an untrimmed
            // width of 140.
            final float untrimmedWidth = trimmed.width() + margins[0] + margins[2];
            final float untrimmedHeight = trimmed.height() + margins[1] + margins[3];
            final int[] size = texture.resolveSize((int) untrimmedWidth, (int) untrimmedHeight);

            // The quad spans -0.5..0.5 of the untrimmed sprite; the trimmed part is zoomed to its
            // share of it and moved to its centre, (left - right) / 2 of the untrimmed size.
            final float[] uvRectAlt = new float[] {
                    (margins[0] - margins[2]) / (2f * untrimmedWidth),
                    (margins[1] - margins[3]) / (2f * untrimmedHeight),
                    trimmed.width() / untrimmedWidth,
                    trimmed.height() / untrimmedHeight
            };

            regions.put(texture, new SpriteFrame(
                    handle, new float[] {size[0], size[1]}, uvRect, uvRectAlt));
        }
        return new LoadResult(context, resourceId, regions, bitmap);
    }
}
