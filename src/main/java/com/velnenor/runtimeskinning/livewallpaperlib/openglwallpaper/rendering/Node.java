package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderContext;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.Invalidatable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ValueChannel;
import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

/** 2d sprite node with an optional region and child nodes */
public class Node implements Invalidatable {

    /* Temporary arrays for computing transform inverse */
    private static final float[] sPoint = new float[4];
    /**
     * Shared by every Node, so hitTest reuses these arrays on each call and at each level of
     * recursion.
     */
    private static final float[] sInverseMatrix = new float[16];

    /** Container id of the sprite, 0 if none */
    protected final int nodeId;

    /** Position tracks, describing node transform */
    private final ValueChannel[] channels;

    /** Texture reference */
    private final SpriteFrame region;

    /** Local node transform as a matrix */
    private final float[] localMatrix = new float[16];

    /** Cached transform returned by the render context */
    private float[] cachedTransform = null;

    /** Children sprites used to represent this node */
    private final Node[] children;

    /** Whether this or any child is a container */
    private final boolean hittable;

    /** Temp array passed to the render context when producing the transform */
    private final float[] worldMatrix = new float[16];

    /** Whether the local matrix needs to be recomputed from the channels */
    private boolean transformDirty = true;

    /** Whether this sprite should be drawn */
    private boolean visible = true;

    /**
     * @param nodeId container id, 0 if none
     */
    public Node(
            int nodeId,
            SpriteFrame region,
            float[] position,
            float rotation,
            float scale,
            float alpha,
            Node[] children) {

        this.nodeId = nodeId;
        this.region = region;

        // One slot per ChannelType so getChannel can index by ChannelType.index. Only the five
        // types filled here are non-null.
        channels = new ValueChannel[ChannelType.values().length];
        channels[ChannelType.X.index]
                = new ValueChannel(position[0], this);
        channels[ChannelType.Y.index]
                = new ValueChannel(position[1], this);
        channels[ChannelType.ROTATION.index]
                = new ValueChannel(rotation, this);
        channels[ChannelType.SCALE.index]
                = new ValueChannel(scale, this);
        // Alpha is created without this node as listener, so alpha changes never mark the matrix
        // dirty. draw reads alpha directly each frame.
        channels[ChannelType.ALPHA.index]
                = new ValueChannel(alpha);

        // Set here because updateTransform has not run yet. transformDirty starts true, so the
        // first draw or hitTest recomputes it.
        visible = scale != 0f;
        this.children = children != null ? children : new Node[0];
        // Computed once from the children passed in; children never change afterwards, so the flag
        // never needs refreshing.
        boolean isInteractive = this.nodeId != 0;

        if (!isInteractive) {
            for (Node child : this.children) {
                isInteractive |= child.hittable;
            }
        }

        hittable = isInteractive;
    }

    public Channel getChannel(ChannelType channelId) {
        return channels[channelId.index];
    }

    @Override
    public void invalidate() {
        transformDirty = true;
    }

    /** Draw sprite and children.
     * @param isDirty If the parent transform has changed and new cached transforms need to be
     *                calculated.
     */
    public void draw(RenderContext glHandler, boolean isDirty) {
        final float alpha = channels[ChannelType.ALPHA.index].getValue();

        final boolean fadeOut = alpha < 1f;

        // Returns before updateTransform, so a pending channel change stays dirty until the node
        // is next drawn or hit-tested.
        if (alpha <= 0) {
            // if alpha is 0 then don't draw at all
            if (isDirty) {
                // the cached transform and thus child cached transforms if any would now be invalid
                cachedTransform = null;
            }
            return;
        }
        updateTransform();
        if (!visible) {
            if (isDirty) {
                // the cached transform and thus child cached transforms if any would now be invalid
                cachedTransform = null;
            }
            return;
        }

        // A null cache covers the first draw and any draw after updateTransform cleared it; the
        // resulting flag is also passed down so children rebuild theirs.
        isDirty = cachedTransform == null || isDirty;

        // get global transform
        if (isDirty) {
            // The returned array is kept and replayed on later frames while neither this node nor
            // any parent has changed.
            cachedTransform = glHandler.pushTransform(localMatrix, worldMatrix);
        } else {
            glHandler.pushTransform(cachedTransform, null);
        }

        if (fadeOut) {
            glHandler.pushAlpha(alpha);
        }

        applyRegion(glHandler);

        drawChildren(glHandler, isDirty);

        // Pushes and pops must pair. The transform is always pushed once, and alpha is pushed and
        // popped under the same fadeOut flag.
        glHandler.popTransform();

        if (fadeOut) {
            glHandler.popAlpha();
        }
    }

    /** Test if given point intersects sprite.
     *
     * Returns container id of touched sprite and children if any*/
    public Integer hitTest(float relativeX, float relativeY) {
        // don't check if there are no containers in any child
        if (!hittable) {
            return null;
        }
        updateTransform();
        if (!visible) {
            return null;
        }

        // The incoming point is in the parent's space; inverting only the local matrix maps it
        // into this node's space, one level per recursion.
        if (!Matrix.invertM(sInverseMatrix, 0, localMatrix, 0)) {
            SystemLibraryCheck.logInfo("Could not invert transform");
            return null;
        }

        sPoint[0] = relativeX;
        sPoint[1] = relativeY;
        sPoint[2] = 0f;
        sPoint[3] = 1f;

        // transform to local sprite coordinates
        Matrix.multiplyMV(sPoint, 0, sInverseMatrix, 0, sPoint, 0);
        // Copied out before the loop because children's hitTest calls overwrite the shared sPoint.
        final float localX = sPoint[0];
        final float localY = sPoint[1];

        // invert children array to check in draw-order
        for (int i = children.length - 1; i >= 0; --i) {
            Integer childId = children[i].hitTest(localX, localY);
            if (childId != null) {
                return childId;
            }
        }
        return containsPoint(localX, localY) ? nodeId : null;
    }

    /** Hands this node's region, if any, to the render context. */
    protected void applyRegion(RenderContext glHandler) {
        if (region != null) {
            glHandler.drawRegion(region);
        }
    }

    protected void drawChildren(RenderContext glHandler, boolean isDirty) {
        for (Node child : children) {
            child.draw(glHandler, isDirty);
        }
    }

    protected boolean containsPoint(float x, float y) {
        // invisible containersless objects should never be hit.
        if (region == null || nodeId == 0) {
            return false;
        }
        // Dividing by the region size maps the sprite onto a unit square centred on the origin.
        // Example: scale {200, 100} and local point (90, -40) give (0.45, -0.4), which is inside.
        float[] scale = region.getScale();
        return isInside(x / scale[0], y / scale[1]);
    }

    /** Check if given point is within region */
    protected boolean isInside(float x, float y) {
        return  x >= -0.5f
                && x <= 0.5f
                && y >= -0.5f
                && y <= 0.5f;
    }

    /** Recomputes the local matrix from the channels if it has been invalidated */
    private void updateTransform() {
        if (!transformDirty) {
            return;
        }
        // Cleared first, so a zero scale also counts as computed and is not re-checked until the
        // next invalidate.
        transformDirty = false; // clear dirty flag

        final float scale = channels[ChannelType.SCALE.index].getValue();
        // Returns before the cache is cleared and leaves localMatrix as it was. draw and hitTest
        // stop on !visible before using either.
        if (scale == 0f) {
            visible = false;
            return;
        } else {
            visible = true;
        }

        final float x = channels[ChannelType.X.index].getValue();
        final float y = channels[ChannelType.Y.index].getValue();
        final float rotation = channels[ChannelType.ROTATION.index].getValue();
        // Translate, then rotate, then scale: a point is scaled first, then rotated about the node
        // origin, then moved to (x, y). rotateM takes degrees about the z axis.
        Matrix.setIdentityM(localMatrix, 0);
        if (x != 0f || y != 0f) {
            Matrix.translateM(localMatrix, 0, x, y, 0);
        }
        if (rotation != 0f) {
            Matrix.rotateM(localMatrix, 0, rotation, 0f, 0f, 1f);
        }
        if (scale != 1f) {
            Matrix.scaleM(localMatrix, 0, scale, scale, 1f);
        }

        // Clear cached transform, we just dirtied it
        cachedTransform = null;
    }

    public Node getChild(int idx) {
        return children[idx];
    }

}
