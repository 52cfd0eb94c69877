package com.sollazo.mobileobservatoryfree.callbacks;

interface Renderer {
    public void render(DatePositionModel model);
}
