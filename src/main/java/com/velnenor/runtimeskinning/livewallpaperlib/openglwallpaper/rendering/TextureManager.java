package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Wallpaper;
import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles loading textures in background threads.
 */
public class TextureManager {

    /** textures and uv rectangles used in layout, this is the data stored in memory */
    private final Map<Integer, TextureRef> textures = new HashMap<>();
    /** all regions defined by a layout, with their data per layout instance */
    private final Map<RegionKey, ScaledSpriteFrame> regions = new HashMap<>();
    private Wallpaper glView;

    private final TextureLoader loader = new TextureLoader();

    /**
     * Cancel any pending bitmap loads
     */
    public synchronized void cancelLoads() {
        loader.cancelAll();
    }

    /**
     * Unload any loaded textures and the associated regions. Frees any used texture handles.
     */
    public synchronized void releaseAll() {
        // Loads are cancelled first so no in-flight result can be uploaded into a handle deleted
        // below. Like all GL calls here, this must run on the GL thread.
        cancelLoads();

        // delete all textures
        final Set<TextureRef> texturesToDelete = new LinkedHashSet<>(textures.values());
        deleteTextures(texturesToDelete);

        textures.clear();
        regions.clear();
    }

    /** Delete given set of textures. */
    private void deleteTextures(Set<TextureRef> texturesToDelete) {
        int[] textureIds = new int[texturesToDelete.size()];
        int arrayIdx = 0;
        for (TextureRef item : texturesToDelete) {
            textureIds[arrayIdx] = item.handle;
            ++arrayIdx;
        }
        GLES30.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    /** Release textures that are part of textures, but not in the set of all used textures.
     * This should be called before loadTextures is called on the newLayout to avoid having
     * to load any new textures that happen to exist in both layouts.
     * */
    public synchronized void releaseUnused(Set<SourceImageId> allImages) {
        final Set<Integer> allTextures = new HashSet<>();
        for (SourceImageId image : allImages) {
            allTextures.add(image.fullId);
            allTextures.add(image.thumbId);
        }

        // Ids are collected first and removed afterwards, so the map is not changed while its
        // keySet is being iterated.
        final List<Integer> texturesToDelete = new ArrayList<>();

        for (Integer textureId : textures.keySet()) {
            if (!allTextures.contains(textureId)) {
                texturesToDelete.add(textureId);
            }
        }

        final Set<TextureRef> oldTextures = new HashSet<>(texturesToDelete.size());
        for (Integer textureId : texturesToDelete) {
            TextureRef removed = textures.remove(textureId);
            if (removed != null) {
                oldTextures.add(removed);
            }
        }

        if (!oldTextures.isEmpty()) {
            deleteTextures(oldTextures);
        }

        // note that regions are associated with textures and use positions in textures.
    }

    /** Load textures needed in images, and keep track of them in textures.
     * Needs to be called on GL thread */
    public synchronized void loadTextures(
            final Context ctx,
            final Set<SourceImageId> images,
            Wallpaper glView) {

        this.glView = glView;

        // thumbnails are queued before full images
        Map<Integer, List<Texture>> textureIdsToLoad = new LinkedHashMap<>();

        for (Boolean prioThumbnails : Arrays.asList(true, false)) {
            for (SourceImageId sourceImage : images) {
                int textureId = prioThumbnails ? sourceImage.thumbId : sourceImage.fullId;
                // Ids already present are loaded or already queued, so they are never requested
                // twice.
                if (textures.containsKey(textureId)) {
                    continue;
                }
                List<Texture> list = textureIdsToLoad.get(textureId);
                if (list == null) {
                    list = new ArrayList<>();
                    textureIdsToLoad.put(textureId, list);
                } else if (list.contains(prioThumbnails
                        ? sourceImage.thumbImage : sourceImage.fullImage)) {
                    continue;
                }
                list.add(prioThumbnails ? sourceImage.thumbImage : sourceImage.fullImage);
            }
        }

        if (textureIdsToLoad.isEmpty()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        // generate textures to hold regions and prepare regions
        final int[] texHandles = new int[textureIdsToLoad.size()];
        // Handles are created now on the GL thread; the worker only decodes bitmaps, and upload
        // happens later in uploadLoaded.
        GLES30.glGenTextures(texHandles.length, texHandles, 0);

        final List<TextureLoadTask> loadTasks = new ArrayList<>();

        int texIndex = 0;
        for (Map.Entry<Integer, List<Texture>> textureEntry : textureIdsToLoad.entrySet()) {
            final int texture = texHandles[texIndex];
            // Registered before loading finishes, so later loadTextures calls skip this id and
            // isReady stays false until regions arrive.
            textures.put(
                    textureEntry.getKey(),
                    new TextureRef(texture));

            loadTasks.add(new TextureLoadTask(ctx,
                    texture,
                    textureEntry.getKey(),
                    textureEntry.getValue(),
                    metrics));
            ++texIndex;
        }

        loader.enqueue(loadTasks);
    }

    /** called on GL thread, loads a texture for which loadTextures has been called */
    public synchronized void uploadLoaded() {
        LoadResult result = loader.takeResult();
        if (result == null) {
            // no result, reschedule if there's more load task waiting
            if (!loader.isIdle()) {
                glView.requestRender();
            }
            return;
        }
        Bitmap bmp = result.bitmap;
        final TextureRef ref = textures.get(result.textureId);
        if (ref == null) {
            // The id was released while its task ran. The bitmap is still recycled below.
            SystemLibraryCheck.logInfo("Got texture we didn't ask for: " + result.textureId);
        } else {
            uploadBitmap(bmp, ref.handle);
            for (Map.Entry<Texture, SpriteFrame> entry : result.regions.entrySet()) {
                // Filling ref.regions is what makes isReady and lookupRegion see this texture.
                ref.regions.put(entry.getKey(), entry.getValue());
            }

            // update all regions
            for (Map.Entry<RegionKey, ScaledSpriteFrame> entry : regions.entrySet()) {
                final SourceImageId source = entry.getKey().source;
                final boolean isFull = result.textureId == source.fullId;
                if (!isFull && result.textureId != source.thumbId) {
                    continue;
                }
                // texture id matches, update
                Texture image = isFull ? source.fullImage : source.thumbImage;
                SpriteFrame region = result.regions.get(image);
                // Frames already handed out are changed in place, so nodes holding them switch to
                // this texture without rebuilding.
                entry.getValue()
                        .setFrame(ref.handle, region.getUvRect(), region.getUvRectAlt());
            }
        }
        bmp.recycle();

        // render again to finish loading textures
        glView.requestRender();
    }

    public SpriteFrame getRegion(SourceImageId sourceImage, float size) {
        final RegionKey key = new RegionKey(sourceImage, size);
        ScaledSpriteFrame result = regions.get(key);
        if (result == null) {
            // Returns null while neither texture has loaded. Null is not cached, so a later call
            // retries.
            result = buildRegion(sourceImage, size);
            if (result != null) {
                regions.put(key, result);
            }
        }

        return result;
    }

    private ScaledSpriteFrame buildRegion(SourceImageId sourceImage, float size) {
        // The full image is preferred; the thumbnail is only the fallback.
        ScaledSpriteFrame region =
                lookupRegion(sourceImage.fullId, sourceImage.fullImage, size);
        if (region == null) {
            region = lookupRegion(sourceImage.thumbId, sourceImage.thumbImage, size);
        }
        return region;
    }

    /** takes an id and dimension reference and returns a full region derived from those */
    private ScaledSpriteFrame lookupRegion(int textureId, Texture frameDimensions, float size) {
        final TextureRef textureRef = textures.get(textureId);
        if (textureRef != null) {
            final SpriteFrame region = textureRef.regions.get(frameDimensions);
            if (region != null) {
                return new ScaledSpriteFrame(
                        textureRef.handle,
                        region.getScale(),
                        region.getUvRect(),
                        region.getUvRectAlt(),
                        size);
            }
        }
        return null;
    }

    /** Checks if all textures for the given set of images have has finished loading.
     * Must be called after loadTextures has been called.
     *
     * Note that a full texture or a thumbnail is enough. */
    public synchronized boolean isReady(Set<SourceImageId> images) {
        // An empty set is ready. Each image needs either its full texture or its thumbnail with
        // regions.
        for (SourceImageId image : images) {
            TextureRef full = textures.get(image.fullId);
            if (full == null || full.regions.size() == 0) {
                TextureRef thumb = textures.get(image.thumbId);
                if (thumb == null || thumb.regions.size() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** uploads a bitmap to a texture already allocated from create texture */
    private void uploadBitmap(Bitmap bmp, int textureId) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        // Only level 0 is uploaded, so a non-mipmap min filter is required; with the GL default
        // mipmap filter the texture would be incomplete.
        GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        // Clamping keeps sampling at the sprite edge from wrapping around to the opposite side of
        // the texture.
        GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);
    }

}
