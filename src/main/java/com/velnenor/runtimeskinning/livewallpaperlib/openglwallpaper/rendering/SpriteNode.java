/*
 * Implements a scene node that shows one frame out of a set, picked by its SRC channel, on top of
 * the transform, alpha and child handling inherited from Node. A write to SRC changes nothing
 * until update copies the clamped index into frame. Drawing and hit testing then both use that
 * frame. With no frames the node acts as a group that draws nothing and is never hit.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.render.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderContext;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ValueChannel;

/**
 * A node showing one of several frames, chosen by its SRC channel.
 */
public class SpriteNode extends Node implements Renderable {

    private final SpriteFrame[] frames;

    /** Index of the frame to show; read by update, so a change shows after the next update. */
    private final ValueChannel src = new ValueChannel(0f);

    /** The frame drawn and hit-tested, null when there are no frames */
    private SpriteFrame frame;

    /**
     * @param nodeId container id, 0 if none
     * @param frames the frames the SRC channel picks from; null or empty for a pure group
     */
    public SpriteNode(
            int nodeId,
            SpriteFrame[] frames,
            float[] position,
            float rotation,
            float scale,
            float alpha,
            SpriteNode[] children) {

        // Node gets no region: this class draws and hit-tests the current frame itself.
        super(nodeId, null, position, rotation, scale, alpha, children);
        // Null becomes an empty array, so the rest of the class only has to check the length.
        this.frames = frames != null ? frames : new SpriteFrame[0];
        // The SRC channel starts at 0.
        frame = this.frames.length > 0 ? this.frames[0] : null;
    }

    @Override
    public Channel getChannel(ChannelType channelId) {
        // Only SRC lives here; every other channel comes from Node.
        return channelId == ChannelType.SRC ? src : super.getChannel(channelId);
    }

    /** Picks the frame of the SRC value, truncated and clamped to the frames. */
    @Override
    public void update() {
        if (frames.length == 0) {
            return;
        }
        // The cast truncates toward zero, so 2.9 picks 2 and -0.5 gives 0. With three frames, 5
        // clamps to 2 and -3 clamps to 0.
        final int index = Math.max(0, Math.min(frames.length - 1, (int) src.getValue()));
        frame = frames[index];
    }

    @Override
    protected void applyRegion(RenderContext glHandler) {
        if (frame != null) {
            glHandler.drawRegion(frame);
        }
    }

    @Override
    protected boolean containsPoint(float x, float y) {
        // As Node does for its region, but with the frame shown now, whose size may differ.
        if (frame == null || nodeId == 0) {
            return false;
        }
        final float[] size = frame.getScale();
        // Dividing by the frame size puts the point in frame units before isInside tests it, e.g.
        // x 30 in a 60-wide frame becomes 0.5.
        return isInside(x / size[0], y / size[1]);
    }

    @Override
    public SpriteNode getChild(int idx) {
        // The cast holds because the constructor only accepts SpriteNode children.
        return (SpriteNode) super.getChild(idx);
    }
}
