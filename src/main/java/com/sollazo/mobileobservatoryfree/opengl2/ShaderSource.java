/*
 * Supplies the vertex and fragment shader source text that ShaderProgram compiles and links.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

public interface ShaderSource
{
    String getVertexSource();

    String getFragmentSource();
}
