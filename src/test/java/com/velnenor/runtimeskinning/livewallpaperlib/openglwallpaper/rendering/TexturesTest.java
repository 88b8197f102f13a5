/*
 * Tests TextureManager and TextureLoadTask. The manager first shows a thumbnail, then swaps the
 * full image's region into the same SpriteFrame object. Uploads happen only when uploadLoaded
 * runs, which these tests call themselves on the test thread. releaseUnused drops images outside
 * the given set. The load task must map a trimmed region to the same UVs and scale whether or not
 * the bitmap is sampled down.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.DisplayMetrics;

import com.velnenor.runtimeskinning.livewallpaperlib.R;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.RenderMode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TexturesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    // 32x32 at x 16 of the 64x32 image
    private final Texture region = new Texture(new int[] {-1, -1}, 16, 0, 32, 32, 0, 0, 0, 0);

    /** Runs uploadLoaded, as the GL thread does each frame, until done holds. */
    private static void upload(TextureManager manager, BooleanSupplier done) throws Exception {
        // Loading runs in the background, so uploads are retried up to 500 times, 10 ms apart.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            manager.uploadLoaded();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void thumbnailShowsFirstThenFullImageReplacesItInTheSameFrame() throws Exception {
        // Full image tex_wide, cut to region, with tex_thumb shown whole until it arrives.
        SourceImageId image =
                new SourceImageId(R.drawable.tex_wide, region, R.drawable.tex_thumb, new Texture());
        Set<SourceImageId> thumbOnly = Set.of(new SourceImageId(R.drawable.tex_thumb));
        TextureManager manager = new TextureManager();
        manager.loadTextures(ctx, Set.of(image), new Wallpaper() {
            public void requestRender() {}
            public void setRenderMode(RenderMode mode) {}
        });

        upload(manager, () -> manager.isReady(thumbOnly));
        // Before the full image loads, the frame is the whole thumbnail.
        SpriteFrame frame = manager.getRegion(image, 0.5f);
        assertArrayEquals(new float[] {0, 0, 1, 1}, frame.getUvRect(), 0);
        assertArrayEquals(new float[] {4, 2}, frame.getScale(), 0); // 8x4 px times 0.5
        int thumbHandle = frame.getTextureId();

        // UVs are x, y, width, height: the full region starts at 16/64 = 0.25 and spans 32/64 =
        // 0.5 in width.
        upload(manager, () -> frame.getUvRect()[0] == 0.25f);
        // The same frame object is updated in place, so holders of it switch images without asking
        // again.
        assertSame(frame, manager.getRegion(image, 0.5f));
        assertArrayEquals(new float[] {0.25f, 0, 0.5f, 1}, frame.getUvRect(), 0);
        assertNotEquals(thumbHandle, frame.getTextureId());

        // Keeps only the full region, which releases the thumbnail.
        manager.releaseUnused(Set.of(new SourceImageId(R.drawable.tex_wide, region)));
        assertFalse(manager.isReady(thumbOnly));
        assertTrue(manager.isReady(Set.of(image)));
    }

    @Test
    public void loadTaskMapsTrimmedRegionAlsoWhenSampledDown() throws Exception {
        // trims 8 left, 24 right, 32 bottom: untrimmed 64x64; display width fixed to 128
        Texture trimmed = new Texture(new int[] {128, -1}, 16, 0, 32, 32, 8, 0, 24, 32);
        DisplayMetrics metrics = new DisplayMetrics();
        // a screen of 64 px fits the image; one of 20 px halves it twice
        for (int side : new int[] {64, 20}) {
            // Each screen is half as wide as it is high.
            metrics.widthPixels = side / 2;
            metrics.heightPixels = side;
            LoadResult result = new TextureLoadTask(
                    ctx, 7, R.drawable.tex_wide, List.of(trimmed), metrics).call();
            SpriteFrame frame = result.regions.get(trimmed);
            // A 64 px screen keeps the full width of 64, while 20 px halves it twice, from 64 to
            // 16.
            assertEquals(side == 64 ? 64 : 16, result.bitmap.getWidth());
            // The texture id passed to the task ends up on the frame.
            assertEquals(7, frame.getTextureId());
            // UVs are fractions of the bitmap, so downsampling leaves them unchanged.
            assertArrayEquals(new float[] {0.25f, 0, 0.5f, 1}, frame.getUvRect(), 0);
            // Scale and the alternate rect below are identical at both bitmap sizes.
            assertArrayEquals(new float[] {128, 64}, frame.getScale(), 0);
            assertArrayEquals(new float[] {-0.125f, -0.25f, 0.5f, 0.5f}, frame.getUvRectAlt(), 0);
        }
    }
}
