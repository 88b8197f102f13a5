/*
 * Supplies the GLSL source for drawing textured sprites. The vertex shader receives per-vertex
 * quad coordinates and texture coordinates. It also receives a sprite's world matrix, uv
 * rectangle, scale and alpha as attributes. It places the quad in the world and computes the
 * texture lookup. The fragment shader samples one texture and multiplies the result by alpha.
 * Every variable name comes from ShaderVariable, so the shader text and any Java code using those
 * constants share one spelling.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

/** Shader for rendering sprites */
public class SpriteShader extends ShaderProgram {

    @Override
    protected String getVertexShader() {
        // Position: pos = aCoords.xy * aTextureRegion.zw + aTextureRegion.xy. It is then
        // multiplied by aTextureScale and given aCoords.zw as z and w. The world matrix applies
        // next, then the view-projection matrix. The matrices multiply right to left, so swapping
        // them changes the result. Example: aCoords (0.5, 0.5, 0, 1), region (0, 0, 1, 1) and
        // scale (200, 100) give the local point (100, 50, 0, 1) before the world matrix. Texture:
        // vTexCoord = aTextureUv.xy + aTextureUv.zw * aTexCoord. With uv (0.25, 0, 0.5, 1) and
        // aTexCoord (1, 1) that gives (0.75, 1).
        return
                // combined projection/view matrix
                "precision mediump float;\n" +
                        "uniform mat4 " +
                        ShaderVariable.UNIFORM_VP_MATRIX.glName + ";\n" +
                        // note: attribute matrices take multiple slots
                        "attribute mat4 " +
                        ShaderVariable.ATTRIBUTE_WORLD_MATRIX.glName + ";\n" + // multiple slots
                        "attribute vec4 " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName + "; \n" // uvX, uvY, uWidth, vHeight
                        + "attribute vec2 " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_SCALE.glName + "; \n" // scaleX, scaleY
                        + "attribute float " +
                        ShaderVariable.ATTRIBUTE_ALPHA.glName + "; \n" +

                        // vertex attributes
                        "attribute vec4 " +
                        ShaderVariable.ATTRIBUTE_COORDS.glName + ";\n" +
                        "attribute vec2 " +
                        ShaderVariable.ATTRIBUTE_TEX_COORDS.glName + ";\n" +
                        // extra offset and zoom for texture regions
                        "attribute vec4 " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_REGION.glName + ";\n" +

                        // pass to fragment shader
                        "varying vec2 vTexCoord;\n" +
                        "varying float alpha;\n" +

                        "void main() {\n" +
                        // get position relative sprite
                        "   vec2 pos = (" +
                        ShaderVariable.ATTRIBUTE_COORDS.glName + ".xy * " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_REGION.glName + ".zw) + \n" +
                        // add offset for frame in texture region
                        "              " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_REGION.glName + ".xy; \n" +
                        // then the model matrix and then projection/camera view
                        "   gl_Position = " +
                        ShaderVariable.UNIFORM_VP_MATRIX.glName + " * \n" +
                        "                 (" +
                        ShaderVariable.ATTRIBUTE_WORLD_MATRIX.glName + " * \n" +
                        "                       vec4(pos * " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_SCALE.glName + ", \n" +
                        "                       " +
                        ShaderVariable.ATTRIBUTE_COORDS.glName + ".zw));\n" +

                        "   alpha = " +
                        ShaderVariable.ATTRIBUTE_ALPHA.glName + ";\n" +
                        // add texture offsets
                        "   vTexCoord = vec2(" +
                        " " + ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName + ".x + " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName + ".z * " +
                        ShaderVariable.ATTRIBUTE_TEX_COORDS.glName + ".x," +
                        "       " + ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName + ".y + " +
                        ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName + ".w * " +
                        ShaderVariable.ATTRIBUTE_TEX_COORDS.glName + ".y);\n" +
                        "}";
    }

    /**
     * Alpha scales all four channels of the texel, so color fades along with opacity. Alpha 0.5 on
     * texel (1, 1, 1, 1) gives (0.5, 0.5, 0.5, 0.5).
     */
    @Override
    protected String getFragmentShader() {
        // general texture
        return
                "precision mediump float;\n" +
                        "uniform sampler2D " + ShaderVariable.UNIFORM_TEXTURE.glName + ";\n" +

                        "varying vec2 vTexCoord;\n" +
                        "varying float alpha;\n" +

                        "void main() {\n" +
                        "   gl_FragColor = texture2D(" +
                            ShaderVariable.UNIFORM_TEXTURE.glName + ", vTexCoord) *" +
                            " alpha;\n" + // multiply alpha in
                        "}\n";
    }
}
