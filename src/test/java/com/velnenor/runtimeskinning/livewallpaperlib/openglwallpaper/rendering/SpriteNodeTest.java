/*
 * Tests SpriteNode hit testing through a parent's position, rotation and scale, and the SRC
 * channel's choice of the frame to draw and hit-test. Nodes are built directly, and a recording
 * Camera collects each frame draw() hands it.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import static org.junit.Assert.*;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.Camera;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpriteNodeTest {

    private static SpriteFrame frame(float w, float h) {
        // Texture id 1, the given w×h as the frame's scale, and zeroed UV rects.
        return new SpriteFrame(1, new float[] {w, h}, new float[4], new float[4]);
    }

    @Test
    public void hitTestFindsChildThroughParentTransform() {
        // child 0.5 x 0.25 at x 0.25 of a parent at (1, 0), turned 90 degrees, scaled 2
        SpriteNode child = new SpriteNode(5, new SpriteFrame[] {frame(0.5f, 0.25f)},
                new float[] {0.25f, 0}, 0, 1, 1, null);
        // The child's centre x 0.25 is scaled to 0.5, turned 90° to (0, 0.5) and moved to (1,
        // 0.5); its 0.5×0.25 size becomes 1×0.5 and, once turned, 0.5 wide and 1 high.
        SpriteNode parent = new SpriteNode(0, null, new float[] {1, 0}, 90, 2, 1,
                new SpriteNode[] {child});
        // the child spans y 0..1 and x 0.75..1.25 on screen
        assertEquals(Integer.valueOf(5), parent.hitTest(1, 0.5f));
        // Inside near a corner; the next two probes lie just past the right and top edges.
        assertEquals(Integer.valueOf(5), parent.hitTest(1.2f, 0.95f));
        assertNull(parent.hitTest(1.3f, 0.5f));
        assertNull(parent.hitTest(1, 1.05f));
    }

    @Test
    public void srcPicksTheFrameDrawnAndHitClampedToTheFrames() {
        SpriteFrame[] frames = {frame(1, 1), frame(2, 2), frame(3, 3)};
        SpriteNode node = new SpriteNode(3, frames, new float[2], 0, 1, 1, null);
        List<SpriteFrame> drawn = new ArrayList<>();
        // Records the frames passed to drawRegion instead of drawing them.
        Camera camera = new Camera() {
            @Override
            public void drawRegion(SpriteFrame region) {
                drawn.add(region);
            }
        };
        // SRC 1.7 picks frame 1 by truncation, 5 clamps to the last frame and -1 clamps to the
        // first.
        for (float src : new float[] {1.7f, 5, -1}) {
            node.getChannel(ChannelType.SRC).setValue(src);
            node.update();
            node.draw(camera, true);
        }
        assertEquals(List.of(frames[1], frames[2], frames[0]), drawn);
        // the hit area is the frame shown: 1 wide now, 3 wide after
        assertNull(node.hitTest(1, 0));
        node.getChannel(ChannelType.SRC).setValue(2);
        node.update();
        assertEquals(Integer.valueOf(3), node.hitTest(1, 0));
    }
}
