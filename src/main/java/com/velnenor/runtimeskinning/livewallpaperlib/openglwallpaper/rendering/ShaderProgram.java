/*
 * Compiles a vertex shader and a fragment shader from sources a subclass supplies, links them into
 * one GL program, and exposes it for binding and for looking up variable locations. All GL work
 * happens in the constructor. A compile or link failure therefore throws IllegalStateException
 * carrying the GL info log, and no instance exists. Callers bind with use before setting uniforms
 * or drawing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering;

import android.opengl.GLES30;

/**
 * A GL program linked from the vertex and fragment shader sources of a subclass.
 */
public abstract class ShaderProgram {

    private final int program;

    /**
     * Compiles and links the program, so it must be built on the GL thread with a current
     * context. The subclass sources are read here, before any subclass field is set.
     */
    protected ShaderProgram() {
        final int vertexShader = compile(GLES30.GL_VERTEX_SHADER, getVertexShader());
        final int fragmentShader = compile(GLES30.GL_FRAGMENT_SHADER, getFragmentShader());

        // Both shaders must be attached before linking; the link uses whatever is attached at that
        // moment.
        program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, fragmentShader);
        GLES30.glLinkProgram(program);
        // The linked program keeps what it needs; the shaders are freed along with it.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragmentShader);

        final int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        // Zero means the link failed. The log is read before the program is deleted, because it is
        // gone afterwards.
        if (status[0] == 0) {
            final String log = GLES30.glGetProgramInfoLog(program);
            GLES30.glDeleteProgram(program);
            throw new IllegalStateException("Could not link shader program: " + log);
        }
    }

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /** Makes this the current program of the GL context. */
    public void use() {
        GLES30.glUseProgram(program);
    }

    /** @return the location of the attribute, -1 if the program does not use it */
    public int getAttributeLocation(ShaderVariable variable) {
        // Asks GL on each call against this linked program; callers that draw every frame can keep
        // the result.
        return GLES30.glGetAttribLocation(program, variable.glName);
    }

    /** @return the location of the uniform, -1 if the program does not use it */
    public int getUniformLocation(ShaderVariable variable) {
        return GLES30.glGetUniformLocation(program, variable.glName);
    }

    private static int compile(int type, String source) {
        final int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);

        final int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        // On failure the shader is deleted before throwing, so only compiled shaders leave this
        // method.
        if (status[0] == 0) {
            final String log = GLES30.glGetShaderInfoLog(shader);
            GLES30.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader: " + log);
        }
        return shader;
    }
}
