/*
 * Parses the parse_layout XML resource under Robolectric and checks the resulting LayerSet: its
 * frames, images and their sources, the modifier filters sampled at chosen inputs, and the
 * triggers and actions bound to them. Every expected number reflects the content of that resource,
 * so editing the resource means updating these values.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.runtimeskinning.livewallpaperlib.R;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.InputType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.action.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.Filter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLayoutParserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A field initializer, and JUnit makes a new instance per test method, so each test parses its
     * own set.
     */
    private final LayerSet set = WallpaperLayoutParser.loadWallpaper(context, R.xml.parse_layout);

    private static void assertValues(Filter filter, float[] arguments, float... values) {
        for (int i = 0; i < arguments.length; i++) {
            // The 1e-4 tolerance absorbs float rounding in interpolation; the message names the
            // input that failed.
            assertEquals("at " + arguments[i], values[i], filter.getValue(arguments[i]), 1e-4f);
        }
    }

    @Test
    public void loadsFramesImagesAndSources() {
        List<LayerGroup> groups = set.getLayers();
        assertEquals(2, groups.size());
        assertEquals(1080f, groups.get(0).getWidth(), 0);
        assertEquals(2160f, groups.get(1).getWidth(), 0);
        assertEquals(1920f, groups.get(1).getHeight(), 0);
        // The Image before the first Frame is skipped, so the first Frame holds only image 1.
        assertEquals(1, groups.get(0).getLayers().size());
        SkinLayer image = groups.get(0).getLayers().get(0);
        assertEquals(1, image.getId());
        // Both expected coordinates are divided by 1920, the second argument, not by the 1080
        // width.
        assertArrayEquals(new float[] {200f / 1920, 100f / 1920}, image.scaledPosition(1080, 1920), 1e-6f);
        assertArrayEquals(new float[] {2, 45, 0.5f},
                new float[] {image.getScale(), image.getRotation(), image.getAlpha()}, 0);

        SourceImageId[] sources = image.getSources();
        assertEquals(new SourceImageId(R.drawable.parse_a), sources[0]);
        // The second source names the same drawable with a Texture region, its arguments in
        // constructor order.
        assertEquals(new SourceImageId(R.drawable.parse_a,
                new Texture(new int[] {-1, -1}, 16, 0, 32, 32, 0, 0, 0, 0)), sources[1]);

        SkinLayer child = image.getChildren().get(0);
        assertEquals(2, child.getId());
        // A child source can name a full image and a separate thumbnail resource.
        SourceImageId thumb = child.getSources()[0];
        assertEquals(R.drawable.parse_a, thumb.fullId);
        assertEquals(R.drawable.parse_b, thumb.thumbId);
        // collectSources gathers sources across every group and child, four in this resource.
        assertEquals(4, set.collectSources().size());
    }

    @Test
    public void loadsModifiersWithPaths() {
        SkinLayer image = set.getLayers().get(0).getLayers().get(0);
        Modifier inline = image.getModifiers().get(0);
        assertEquals(ChannelType.X, inline.channel);
        assertEquals(InputType.WALLPAPER_OFFSET, inline.argumentType);
        // Inputs -1 and 2 lie outside a 0 to 1 offset and check the values held past both ends;
        // 0.25 maps to 25.
        assertValues(inline.getFilter(), new float[] {-1, 0.25f, 2}, 0, 25, 100);

        Modifier source = image.getChildren().get(0).getModifiers().get(0);
        assertEquals(InputType.ANIMATION, source.argumentType);
        assertEquals(1000, source.duration);
        // Stepped output: up to 0.2 gives 0, 0.4 gives 1, 0.7 and 0.99 give 2, and only the full 1
        // gives 3, over a 1000 ms duration.
        assertValues(source.getFilter(), new float[] {0, 0.2f, 0.4f, 0.7f, 0.99f, 1}, 0, 0, 1, 2, 2, 3);

        Modifier tiled = set.getLayers().get(1).getLayers().get(0).getModifiers().get(0);
        assertEquals(ChannelType.Y, tiled.channel);
        // The tiled path rises from 0 to 10 at the midpoint and falls back to 0 at the end.
        assertValues(tiled.getFilter(), new float[] {0, 0.25f, 0.5f, 0.75f, 1}, 0, 5, 10, 5, 0);
    }

    @Test
    public void loadsTriggersAndActions() {
        SkinLayer image = set.getLayers().get(0).getLayers().get(0);
        // The Trigger without triggerOn is dropped.
        List<EventHandler> handlers = image.getModifiers().get(0).getHandlers();
        assertEquals(1, handlers.size());
        assertEquals(WallpaperEvent.ON_SCREEN_TOUCH_DOWN, handlers.get(0).event);
        assertArrayEquals(new int[] {0}, handlers.get(0).indices);

        List<Scene> actions = set.getActions();
        assertEquals(2, actions.size());
        Scene sound = actions.get(0);
        assertEquals(ActionType.SOUND, sound.type);
        assertEquals(R.raw.parse_tone, sound.resourceId);
        EventHandler spriteTouch = sound.handlers.get(0);
        assertEquals(WallpaperEvent.ON_SPRITE_TOUCH_DOWN, spriteTouch.event);
        // global is checked true on the sprite touch and false on the lock trigger, so the flag is
        // read per trigger.
        assertEquals(true, spriteTouch.global);
        assertArrayEquals(new int[] {1}, spriteTouch.indices);
        Scene url = actions.get(1);
        assertEquals(ActionType.URL, url.type);
        assertEquals(R.string.parse_url, url.resourceId);
        assertEquals(false, url.handlers.get(0).global);
        assertEquals(WallpaperEvent.ON_DEVICE_LOCKED, url.handlers.get(0).event);
        // The transition out duration parses to 250.
        assertEquals(250, set.getTransitionOutDuration());
    }
}
