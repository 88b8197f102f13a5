/*
 * Draws and hit-tests a loaded layout against the scroll that ScreenLayout holds. draw pushes one
 * scroll transform under every layer's node trees. hitTest maps a screen point into scene units
 * with the same centre and scroll, then searches from the top down. transitionOut measures the out
 * transition from its first call, and release empties the layers so later draws and hit tests find
 * nothing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;

/**
 * A loaded layout ready to draw: its sprite layers, the centre the camera looks at, and the time
 * it takes to transition out.
 */
public class LayoutScene
{

    private final ScreenLayout screen;
    private final int layoutId;
    private final long transitionOutDuration;
    /** The centre of the first frame in scene units; the camera looks at it. */
    private final float[] centre;
    private final float[] scroll = new float[16];
    private final float[] world = new float[16];
    private SpriteLayer[] layers;
    /** When transitionOut was first called; -1 before. */
    private long transitionStart = -1;
    /** The scroll the cached node transforms were made with. */
    private float drawnShift = Float.NaN;

    LayoutScene(ScreenLayout screen, int layoutId, SpriteLayer[] layers, int transitionOutDuration)
    {
        this.screen = screen;
        this.layoutId = layoutId;
        this.layers = layers;
        this.transitionOutDuration = transitionOutDuration;
        // Half the first frame's scene width and half a unit of height, which is the frame's
        // middle; this needs at least one layer.
        centre = new float[] {layers[0].getSceneWidth() / 2, 0.5f};
    }

    /** Draws the layers in order, moved by the scroll of a layout wider than the screen. */
    public void draw(Camera camera)
    {
        final float shift = screen.getShift();
        // A new scroll invalidates every node's cached world transform.
        final boolean dirty = shift != drawnShift;
        drawnShift = shift;
        Matrix.setIdentityM(scroll, 0);
        // Moving the content left by the shift shows the part of the layout further right.
        Matrix.translateM(scroll, 0, -shift, 0, 0);
        camera.pushTransform(scroll, world);
        for (SpriteLayer layer : layers)
        {
            for (SpriteNode node : layer.getNodes())
            {
                node.draw(camera, dirty);
            }
        }
        camera.popTransform();
    }

    /**
     * @param x screen px
     * @param y screen px
     * @return the id of the sprite under the point, top layer and top node first; 0 for none
     */
    public int hitTest(float x, float y)
    {
        final int[] size = screen.getViewport();
        // The camera shows one unit of height around the centre, moved by the scroll.
        final float sceneX = (x - size[0] / 2f) / size[1] + centre[0] + screen.getShift();
        final float sceneY = (y - size[1] / 2f) / size[1] + centre[1];
        // Reverse order tests what is drawn last, the topmost, first.
        for (int i = layers.length - 1; i >= 0; i--)
        {
            final SpriteNode[] nodes = layers[i].getNodes();
            for (int j = nodes.length - 1; j >= 0; j--)
            {
                final Integer id = nodes[j].hitTest(sceneX, sceneY);
                if (id != null)
                {
                    return id;
                }
            }
        }
        return 0;
    }

    public SpriteLayer[] getSpriteLayers()
    {
        return layers;
    }

    public int getLayoutId()
    {
        return layoutId;
    }

    public boolean isTransitionStarted()
    {
        return transitionStart >= 0;
    }

    /**
     * Starts the transition on its first call.
     *
     * @return true once the transition-out duration has passed since the first call
     */
    public boolean transitionOut()
    {
        final long now = SystemClock.uptimeMillis();
        if (transitionStart < 0)
        {
            transitionStart = now;
        }
        // With a duration of 0 the first call already returns true.
        return now - transitionStart >= transitionOutDuration;
    }

    /** Drops the layers and their nodes. */
    public void release()
    {
        layers = new SpriteLayer[0];
    }

    float[] getCentre()
    {
        return centre;
    }
}
