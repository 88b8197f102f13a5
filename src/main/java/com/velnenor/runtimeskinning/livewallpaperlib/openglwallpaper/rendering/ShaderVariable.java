/*
 * Names the GLSL identifiers for shader attributes and uniforms. SpriteShader builds its source by
 * concatenating glName, so changing a constant's string renames that variable inside the generated
 * shader text.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

/**
 * GLSL shader variables.
 */
public enum ShaderVariable {
    ATTRIBUTE_COORDS("aCoords"),
    ATTRIBUTE_TEX_COORDS("aTexCoord"),
    UNIFORM_VP_MATRIX("uVPMatrix"),
    UNIFORM_TEXTURES("uTextures"),
    ATTRIBUTE_WORLD_MATRIX("aWMatrix"),
    ATTRIBUTE_TEXTURE_REGION("aTextureRegion"),
    ATTRIBUTE_TEXTURE_SCALE("aTextureScale"),
    ATTRIBUTE_TEXTURE_UV("aTextureUv"),
    ATTRIBUTE_ALPHA("aAlpha"),
    UNIFORM_TEXTURE("uTexture");

    public final String glName;

    ShaderVariable(String glName) {
        this.glName = glName;
    }
}
