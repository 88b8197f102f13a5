/*
 * Keeps the GL state for drawing sprites. init builds the shader program and a single quad buffer,
 * and setViewport and setProjection build the view-projection matrix. The node trees push world
 * transforms and alphas, and drawRegion draws the quad once per sprite with the top of both
 * stacks. Per-sprite data goes to constant vertex attributes rather than buffers, so every draw
 * reuses the same bound quad. All calls touch GL and belong on the thread that owns the context,
 * with init first after each new context.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.opengl.GLES30;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderContext;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.ShaderVariable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Perspective camera that draws sprite regions with the SpriteShader; the render context of the
 * node trees. Scene units: 1.0 is the frame height, x points right and y down.
 */
public class Camera implements RenderContext
{

    /**
     * Unit quad centred on the origin, as Node.isInside sees a sprite, drawn as a triangle strip.
     * Per vertex x, y, z, w and the texture coordinates u, v; v = 0 is the bitmap's top row, at
     * y = -0.5 since y points down.
     */
    private static final float[] QUAD = new float[] {
            -0.5f, -0.5f, 0f, 1f, 0f, 0f,
            0.5f, -0.5f, 0f, 1f, 1f, 0f,
            -0.5f, 0.5f, 0f, 1f, 0f, 1f,
            0.5f, 0.5f, 0f, 1f, 1f, 1f
    };
    /**
     * Bytes per float; with VERTEX_FLOATS it gives a 24-byte stride and puts u, v at byte 16.
     */
    private static final int FLOAT_BYTES = 4;
    private static final int VERTEX_FLOATS = 6;

    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] viewProjection = new float[16];

    /** Eye, look-at point and up vector as given to setProjection */
    private final float[] lookAt = new float[9];
    /** Layout centre that shifts the eye and the look-at point, in scene units */
    private final float[] centre = new float[2];
    /**
     * x, y, width, height as last given to setViewport; setProjection takes its aspect from the
     * last two.
     */
    private final int[] viewport = new int[4];

    /**
     * World transforms, top first; the bottom one is the identity. The arrays belong to the
     * callers of pushTransform. Together with alphas, what drawRegion draws with.
     */
    final ArrayDeque<float[]> transforms = new ArrayDeque<>();
    /** Alpha stack, alphas[alphaDepth] is the top; grows with the node tree's depth. */
    float[] alphas = new float[8];
    /**
     * Indexes the top of alphas; pushAlpha and popAlpha must pair up just as the transform pushes
     * and pops do.
     */
    int alphaDepth = 0;

    private SpriteShader shader;
    /** Whether the program's uVPMatrix is stale */
    private boolean viewDirty = true;

    private int worldMatrixLocation;
    private int textureUvLocation;
    private int textureRegionLocation;
    private int textureScaleLocation;
    private int alphaLocation;
    private int viewProjectionLocation;

    /**
     * Seeds both stacks with a neutral bottom, identity and alpha 1, so the first push of a tree
     * combines with nothing.
     */
    public Camera()
    {
        final float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        transforms.push(identity);
        alphas[0] = 1f;
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(projection, 0);
    }

    /**
     * Builds the shader and the quad in the current GL context and leaves them bound, so call it
     * on the GL thread whenever a new context is created.
     */
    public void init()
    {
        shader = new SpriteShader();
        shader.use();

        worldMatrixLocation = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_WORLD_MATRIX);
        textureUvLocation = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_TEXTURE_UV);
        textureRegionLocation =
                shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_TEXTURE_REGION);
        textureScaleLocation = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_TEXTURE_SCALE);
        alphaLocation = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_ALPHA);
        viewProjectionLocation = shader.getUniformLocation(ShaderVariable.UNIFORM_VP_MATRIX);

        // GL reads the data from native memory, so the quad goes through a direct buffer in native
        // byte order; position is reset to 0 so the upload starts at the first float.
        final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * FLOAT_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        quad.put(QUAD).position(0);
        final int[] buffer = new int[1];
        GLES30.glGenBuffers(1, buffer, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, QUAD.length * FLOAT_BYTES, quad,
                GLES30.GL_STATIC_DRAW);

        // Only the quad's attributes are arrays; the sprite's ones are set per draw as constants.
        final int coords = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_COORDS);
        final int texCoords = shader.getAttributeLocation(ShaderVariable.ATTRIBUTE_TEX_COORDS);
        // Four floats x, y, z, w at offset 0 of every 24-byte vertex, then two floats u, v at byte
        // 16.
        GLES30.glVertexAttribPointer(coords, 4, GLES30.GL_FLOAT, false,
                VERTEX_FLOATS * FLOAT_BYTES, 0);
        GLES30.glEnableVertexAttribArray(coords);
        GLES30.glVertexAttribPointer(texCoords, 2, GLES30.GL_FLOAT, false,
                VERTEX_FLOATS * FLOAT_BYTES, 4 * FLOAT_BYTES);
        GLES30.glEnableVertexAttribArray(texCoords);

        // The sampler reads texture unit 0, the unit drawRegion binds each sprite's texture to.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glUniform1i(shader.getUniformLocation(ShaderVariable.UNIFORM_TEXTURE), 0);

        // Bitmaps are uploaded premultiplied and the shader multiplies alpha into all channels.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        // With no depth test, sprites stack in drawing order alone.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);

        // A new program has no view matrix yet.
        viewDirty = true;
    }

    public void setViewport(int x, int y, int width, int height)
    {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
        GLES30.glViewport(x, y, width, height);
    }

    /**
     * Perspective of the vertical field of view in degrees, with the viewport's aspect, looking
     * from the eye at the centre point. Call after setViewport.
     */
    public void setProjection(
            float fieldOfView,
            float eyeX, float eyeY, float eyeZ,
            float centreX, float centreY, float centreZ,
            float upX, float upY, float upZ,
            float near, float far)
    {

        // The aspect comes from the stored viewport, so 1080 by 1920 gives 0.5625.
        Matrix.perspectiveM(projection, 0, fieldOfView,
                (float) viewport[2] / viewport[3], near, far);
        // The look-at values are kept so applySettings can rebuild the view with a new centre
        // without them.
        lookAt[0] = eyeX;
        lookAt[1] = eyeY;
        lookAt[2] = eyeZ;
        lookAt[3] = centreX;
        lookAt[4] = centreY;
        lookAt[5] = centreZ;
        lookAt[6] = upX;
        lookAt[7] = upY;
        lookAt[8] = upZ;
        updateView();
    }

    /** Moves the eye and the point looked at by the layout's centre {x, y} in scene units. */
    public void applySettings(float[] centre)
    {
        // Copied, not kept, so the caller may reuse its array.
        this.centre[0] = centre[0];
        this.centre[1] = centre[1];
        updateView();
    }

    public void clear()
    {
        GLES30.glClearColor(0f, 0f, 0f, 1f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public float[] pushTransform(float[] local, float[] out)
    {
        // Without an out array the local matrix is pushed as it is, taken as already in world
        // space; with one, out becomes the current top times local. Either way the array itself is
        // pushed, so changing it before the matching pop changes what later draws use.
        if (out == null)
        {
            transforms.push(local);
            return local;
        }
        Matrix.multiplyMM(out, 0, transforms.peek(), 0, local, 0);
        transforms.push(out);
        return out;
    }

    @Override
    public void pushAlpha(float alpha)
    {
        // Doubles before the write would run past the end: at depth 7 with 8 slots, it grows to 16
        // and then writes slot 8.
        if (alphaDepth + 1 == alphas.length)
        {
            alphas = Arrays.copyOf(alphas, alphas.length * 2);
        }
        // Alphas multiply down the tree: 0.5 under a parent at 0.5 draws at 0.25.
        alphas[alphaDepth + 1] = alphas[alphaDepth] * alpha;
        ++alphaDepth;
    }

    @Override
    public void popTransform()
    {
        transforms.pop();
    }

    @Override
    public void popAlpha()
    {
        // Only the depth moves; the slot above is overwritten by the next push.
        --alphaDepth;
    }

    @Override
    public void drawRegion(SpriteFrame region)
    {
        // The view-projection uniform is sent only after updateView or init marked it stale, not
        // once per sprite.
        if (viewDirty)
        {
            GLES30.glUniformMatrix4fv(viewProjectionLocation, 1, false, viewProjection, 0);
            viewDirty = false;
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, region.getTextureId());

        // A mat4 attribute takes four locations, one per column; the matrices are column-major.
        final float[] world = transforms.peek();
        for (int column = 0; column < 4; ++column)
        {
            GLES30.glVertexAttrib4fv(worldMatrixLocation + column, world, column * 4);
        }
        // Vertex data: uvRect, uvRectAlt, scale.
        final float[] data = region.getVertexData();
        GLES30.glVertexAttrib4fv(textureUvLocation, data, 0);
        GLES30.glVertexAttrib4fv(textureRegionLocation, data, 4);
        GLES30.glVertexAttrib2fv(textureScaleLocation, data, 8);
        GLES30.glVertexAttrib1f(alphaLocation, alphas[alphaDepth]);

        // 24 floats at 6 per vertex gives the quad's 4 vertices, two triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, QUAD.length / VERTEX_FLOATS);
    }

    private void updateView()
    {
        // The centre shifts the eye and the look-at point by the same x and y and leaves z alone,
        // so the view pans without turning.
        Matrix.setLookAtM(view, 0,
                lookAt[0] + centre[0], lookAt[1] + centre[1], lookAt[2],
                lookAt[3] + centre[0], lookAt[4] + centre[1], lookAt[5],
                lookAt[6], lookAt[7], lookAt[8]);
        // Projection times view, so a vector goes through the view first.
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        viewDirty = true;
    }
}
