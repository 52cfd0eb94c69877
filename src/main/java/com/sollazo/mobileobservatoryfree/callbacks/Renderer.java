/*
 * Single method, render, that receives a DatePositionModel; ObjectRenderer implements it.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface Renderer {
    public void render(DatePositionModel model);
}
