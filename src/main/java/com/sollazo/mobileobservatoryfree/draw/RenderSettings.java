/*
 * Mutable holder of drawing inputs: coordinate, size, angle, colour and index arrays, text labels,
 * five PlanetEvent layers and a scale. All fields are public and set directly, and the no-argument
 * constructor leaves references null and scale 0.
 */
package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;

public class RenderSettings {
    public float[] angles;
    public int[] colors;
    public String nameText;
    public PlanetEvent primaryLayer;
    public PlanetEvent quaternaryLayer;
    public PlanetEvent quinaryLayer;
    public float scale;
    public float[] sizes;
    public String subtitleText;
    public String titleText;
    public PlanetEvent secondaryLayer;
    public PlanetEvent tertiaryLayer;
    public String unitText;
    public String valueText;
    public float[] xCoords;
    public float[] yCoords;
    public int[] indices;

    public RenderSettings() {
    }

    /**
     * Used only by copy; scale2 fills scale.
     */
    private RenderSettings(int[] indices, int[] colors, float[] xCoords, float[] yCoords, PlanetEvent primaryLayer, PlanetEvent secondaryLayer, String titleText, String subtitleText, String unitText, String nameText, String valueText, PlanetEvent tertiaryLayer, PlanetEvent quaternaryLayer, PlanetEvent quinaryLayer, float[] sizes, float scale2, float[] angles) {
        this.indices = indices;
        this.colors = colors;
        this.xCoords = xCoords;
        this.yCoords = yCoords;
        this.primaryLayer = primaryLayer;
        this.secondaryLayer = secondaryLayer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.unitText = unitText;
        this.nameText = nameText;
        this.valueText = valueText;
        this.tertiaryLayer = tertiaryLayer;
        this.quaternaryLayer = quaternaryLayer;
        this.quinaryLayer = quinaryLayer;
        this.sizes = sizes;
        this.scale = scale2;
        this.angles = angles;
    }

    /* Shallow copy: arrays and layers are shared with the original */
    public RenderSettings copy() {
        // Reassigning a field on the copy leaves the original alone, but writing into a shared
        // array element shows through in both.
        return new RenderSettings(this.indices, this.colors, this.xCoords, this.yCoords, this.primaryLayer, this.secondaryLayer, this.titleText, this.subtitleText, this.unitText, this.nameText, this.valueText, this.tertiaryLayer, this.quaternaryLayer, this.quinaryLayer, this.sizes, this.scale, this.angles);
    }
}
