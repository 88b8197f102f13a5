/*
 * Draws a small SpriteNode tree through a Camera whose drawRegion records each frame with the
 * world transform and alpha on top of its stacks, then checks the draw order and the composed
 * numbers. It covers nodes left out for zero alpha or zero scale, and a child under scale and
 * rotation. It also covers a second draw that replays cached transforms after the root moves.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import static org.junit.Assert.*;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private static SpriteNode node(SpriteFrame frame, float x, float rotation, float scale,
                                   float alpha, SpriteNode... children) {
        // Every node gets y 2 and nodeId 0, with the one frame given.
        return new SpriteNode(0, new SpriteFrame[] {frame}, new float[] {x, 2}, rotation, scale,
                alpha, children);
    }

    @Test
    public void drawsEachVisibleNodeOnceWithComposedTransformAndAlpha() {
        List<SpriteFrame> frames = new ArrayList<>();
        // per draw: x axis (m0, m1) and origin (m12, m13) of the world transform, then alpha
        List<Float> seen = new ArrayList<>();
        Camera camera = new Camera() {
            @Override
            public void drawRegion(SpriteFrame region) {
                frames.add(region);
                float[] w = transforms.peek();
                // Values are rounded to three decimals, so float error from the 90 degree rotation
                // does not break equality.
                for (float v : new float[] {w[0], w[1], w[12], w[13], alphas[alphaDepth]}) {
                    seen.add(Math.round(v * 1000) / 1000f);
                }
                super.drawRegion(region);
            }
        };
        camera.init();
        camera.setViewport(0, 0, 100, 200);
        camera.setProjection(53, 0, 0, -1, 0, 0, 0, 0, -1, 0, 0.1f, 100);
        camera.applySettings(new float[] {0.5f, 0.5f});
        camera.clear();

        SpriteFrame[] f = new SpriteFrame[5];
        for (int i = 0; i < f.length; i++) {
            // Each texture id equals its index, and frames are told apart by identity alone.
            f[i] = new SpriteFrame(i, new float[] {1, 1}, new float[4], new float[4]);
        }
        // child at x 1, y 2 of a root at x 1, y 2 scaled 2: origin (3, 6), x axis turned to y;
        // its child 2 along the child's y axis, which points to -x: origin (-1, 6)
        SpriteNode child = node(f[1], 1, 90, 1, 0.5f, node(f[4], 0, 0, 1, 1));
        SpriteNode root = node(f[0], 1, 0, 2, 0.5f, child,
                node(f[2], 0, 0, 1, 0, node(f[4], 0, 0, 1, 1)),
                node(f[3], 0, 0, 0, 1, node(f[4], 0, 0, 1, 1)));
        root.draw(camera, true);
        // cached transforms are replayed; a moved root still moves the child
        root.getChannel(ChannelType.X).setValue(0);
        root.draw(camera, false);

        assertEquals(List.of(f[0], f[1], f[4], f[0], f[1], f[4]), frames);
        // Five numbers per draw. For example, the root gives x axis (2, 0), origin (1, 2) and
        // alpha 0.5. With X set to 0, every origin shifts 1 to the left, so the grandchild moves
        // from (-1, 6) to (-2, 6).
        assertEquals(List.of(2f, 0f, 1f, 2f, 0.5f, 0f, 2f, 3f, 6f, 0.25f, 0f, 2f, -1f, 6f, 0.25f,
                2f, 0f, 0f, 2f, 0.5f, 0f, 2f, 2f, 6f, 0.25f, 0f, 2f, -2f, 6f, 0.25f), seen);
    }
}
