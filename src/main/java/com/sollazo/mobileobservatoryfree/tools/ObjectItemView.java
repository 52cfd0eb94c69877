package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;

public abstract class ObjectItemView implements OverlayVisibility {

    public abstract int getPosition();

    public abstract void reset();

    public abstract void setObject(ItemData item);

    public abstract void updateObject(ItemData item);
}
