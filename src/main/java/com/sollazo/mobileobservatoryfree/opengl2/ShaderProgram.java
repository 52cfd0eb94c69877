/*
 * Builds GL shader programs from the vertex and fragment source that a subclass supplies through
 * ShaderSource. bindAttributes compiles both sources, links them through the overridable
 * createProgram with attribute names bound to locations, stores the handle and then calls onLinked
 * so the subclass can look up its own locations. A failed compile or link logs the GL info log,
 * deletes the failed object and throws a RuntimeException, so programId is never set to zero by a
 * failure. Subclasses share the matrix, dimming and size-scale state kept here; setMatrices stores
 * the caller's arrays by reference.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.skyviewopengl.SkyViewScene;

public abstract class ShaderProgram implements ShaderSource
{
    protected float[] mvpMatrix = new float[16];
    protected final float[] modelMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    /**
     * Null until setMatrices runs; it then refers to the caller's array, so later changes the
     * caller makes to it are seen here.
     */
    protected float[] viewMatrix;
    /**
     * Zero until bindAttributes has linked a program successfully.
     */
    protected int programId;
    protected boolean dimmed = false;
    protected float alpha = 1.0F;
    protected final float[] scratchMatrix = new float[16];
    protected boolean reducedSize = false;
    protected float sizeScale = 1.0F;

    /**
     * Both a zero id from glCreateShader and a failed compile reach the same exception, so a
     * caller gets either a compiled shader id or an exception, never zero.
     */
    private static int compileShader(int type, String shaderCode) {
        int shaderId = glCreateShader(type);
        if (shaderId != 0) {
            glShaderSource(shaderId, shaderCode);
            glCompileShader(shaderId);
            int[] compileStatus = new int[1];
            glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling shader: " + glGetShaderInfoLog(shaderId));
                glDeleteShader(shaderId);
                shaderId = 0;
            }
        }

        if (shaderId == 0) {
            throw new RuntimeException("Error creating shader.");
        } else {
            return shaderId;
        }
    }

    /**
     * Attribute locations must be bound before glLinkProgram because bindings take effect only at
     * link time; element i of the array gets location i, so the array order must match the
     * locations the subclass draws with.
     */
    private static int linkProgram(int vertexShaderId, int fragmentShaderId, String[] attributes) {
        int programId = glCreateProgram();
        if (programId != 0) {
            glAttachShader(programId, vertexShaderId);
            glAttachShader(programId, fragmentShaderId);
            if (attributes != null) {
                int length = attributes.length;

                for(int idx = 0; idx < length; ++idx) {
                    glBindAttribLocation(programId, idx, attributes[idx]);
                }
            }

            glLinkProgram(programId);
            int[] linkStatus = new int[1];
            glGetProgramiv(programId, 35714, linkStatus, 0);
            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + glGetProgramInfoLog(programId));
                glDeleteProgram(programId);
                programId = 0;
            }
        }

        if (programId == 0) {
            throw new RuntimeException("Error creating program.");
        } else {
            return programId;
        }
    }

    /**
     * Needs a current GL context on the calling thread, as every GL call here does; onLinked runs
     * only after linking succeeded, because either compile step or the link throws first.
     */
    public void bindAttributes(String[] attributes) {
        String vertexShaderSrc = this.getVertexSource();
        String fragmentShaderSrc = this.getFragmentSource();
        int vertexShaderId = compileShader(GL_VERTEX_SHADER, vertexShaderSrc);
        int fragmentShaderId = compileShader(35632, fragmentShaderSrc);
        this.programId = this.createProgram(vertexShaderId, fragmentShaderId, attributes);
        this.onLinked(this.programId);
    }

    public int getProgram() {
        return this.programId;
    }

    /**
     * Overridable hook between compiling and onLinked; the default just links with the attribute
     * bindings.
     */
    public int createProgram(int vertexShaderId, int fragmentShaderId, String[] attributes) {
        return linkProgram(vertexShaderId, fragmentShaderId, attributes);
    }

    /**
     * Receives the freshly linked handle, the same value getProgram returns afterwards.
     */
    protected abstract void onLinked(int program);

    protected void init(boolean reducedSize) {
        setReducedSize(reducedSize);
    }

    /** Smaller sprites and meshes for the high-quality (true-size) view. */
    public void setReducedSize(boolean reducedSize) {
        this.reducedSize = reducedSize;
        this.sizeScale = reducedSize ? 0.4F : 1.0F;
    }

    /**
     * Dimmed drawing uses half opacity, normal drawing full opacity.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        this.alpha = this.dimmed ? 0.5F : 1.0F;
    }

    /**
     * Does nothing here; subclasses may override it to register with a scene.
     */
    public void attachTo(SkyViewScene scene) {
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
    }
}
