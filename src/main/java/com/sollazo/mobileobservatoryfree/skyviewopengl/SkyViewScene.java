package com.sollazo.mobileobservatoryfree.skyviewopengl;

import com.sollazo.mobileobservatoryfree.opengl2.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * The shader programs drawn together in one GL view: they share the camera's view and projection
 * matrices and are dimmed together (e.g. while a dialog covers the view).
 */
public class SkyViewScene {
    private final List<ShaderProgram> programs = new ArrayList<>();
    private float[] viewMatrix;
    private float[] projectionMatrix;
    private boolean dimmed;

    /**
     * A program added later gets the scene's current dim state and, once matrices have been set,
     * the same matrices as the others, so it draws with the same camera from its first frame.
     */
    public void add(ShaderProgram program) {
        programs.add(program);
        program.attachTo(this);
        program.setDimmed(dimmed);
        if (viewMatrix != null) {
            program.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    public void remove(ShaderProgram program) {
        programs.remove(program);
    }

    public List<ShaderProgram> getPrograms() {
        return programs;
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        // The scene keeps these arrays as given and hands the same arrays to programs added later.
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
        for (ShaderProgram program : programs) {
            program.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        for (ShaderProgram program : programs) {
            program.setDimmed(dimmed);
        }
    }
}
