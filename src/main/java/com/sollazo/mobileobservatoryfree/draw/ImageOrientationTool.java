/*
 * Shows four number wheels, one for a rotation and three for further parameters, and keeps each
 * wheel's current value in a field. Turning any wheel reads that wheel's value through its adapter
 * and reports all four values together to a single listener. setOrientation works in the other
 * direction: it stores given values and moves the wheels to match. The getters return the stored
 * values widened to float.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.numberwheel.NumberWheelAdapter;
import com.sollazo.numberwheel.WheelChangeListener;
import com.sollazo.numberwheel.WheelView;

public class ImageOrientationTool extends LinearLayout {
    private final WheelView parameter2Wheel;
    private final WheelView parameter3Wheel;
    private final WheelView parameter4Wheel;
    private final NumberWheelAdapter rotationAdapter;
    private final NumberWheelAdapter parameter2Adapter;
    private final NumberWheelAdapter parameter3Adapter;
    private final NumberWheelAdapter parameter4Adapter;
    private final WheelView rotationWheel;
    private int rotation;
    private int parameter2;
    private int parameter3;
    private int parameter4;
    /**
     * At most one listener is held; while it is null, wheel changes are only stored.
     */
    private OrientationListener orientationListener;

    public ImageOrientationTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.deep_sky_image_orientation_tool, this);

        rotationWheel = findViewById(R.id.wheel1);
        // Each wheel shows three items at a time and has its own adapter. The adapter, not the raw
        // wheel position, turns a position into a value.
        rotationWheel.setVisibleItems(3);
        rotationAdapter = new NumberWheelAdapter(context, -3600, 3600, "%3d", 0);
        rotationWheel.setViewAdapter(rotationAdapter);
        rotationWheel.addChangeListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The handler ignores oldValue and newValue and asks the adapter instead, so the
                // field holds the adapter's value rather than a wheel index.
                rotation = rotationAdapter.getCurrentValue(wheel);
                notifyOrientationChanged();
            }
        });

        parameter2Wheel = findViewById(R.id.wheel2);
        parameter2Wheel.setVisibleItems(3);
        parameter2Adapter = new NumberWheelAdapter(context, 1, 5000, "%3d", 2000);
        parameter2Wheel.setViewAdapter(parameter2Adapter);
        parameter2Wheel.addChangeListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                parameter2 = parameter2Adapter.getCurrentValue(wheel);
                notifyOrientationChanged();
            }
        });

        parameter3Wheel = findViewById(R.id.wheel3);
        parameter3Wheel.setVisibleItems(3);
        parameter3Adapter = new NumberWheelAdapter(context, -5000, 5000, "%3d", 0);
        parameter3Wheel.setViewAdapter(parameter3Adapter);
        parameter3Wheel.addChangeListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                parameter3 = parameter3Adapter.getCurrentValue(wheel);
                notifyOrientationChanged();
            }
        });

        parameter4Wheel = findViewById(R.id.wheel4);
        parameter4Wheel.setVisibleItems(3);
        parameter4Adapter = new NumberWheelAdapter(context, -5000, 5000, "%3d", 0);
        parameter4Wheel.setViewAdapter(parameter4Adapter);
        parameter4Wheel.addChangeListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                parameter4 = parameter4Adapter.getCurrentValue(wheel);
                notifyOrientationChanged();
            }
        });
    }

    /**
     * All four values are sent even when only one wheel moved, so the listener always receives a
     * complete orientation.
     */
    private void notifyOrientationChanged() {
        if (orientationListener != null) {
            orientationListener.onOrientationChanged(rotation, parameter2, parameter3, parameter4);
        }
    }

    public float getParameter2() {
        return parameter2;
    }

    public float getParameter3() {
        return parameter3;
    }

    public float getParameter4() {
        return parameter4;
    }

    /**
     * Overrides View.getRotation, so anything reading this view's rotation through the View API
     * gets the wheel value instead of the view's drawn rotation.
     */
    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Writes the fields directly, then places each wheel at the index its adapter's indexOf gives
     * for the value. This is the reverse of the lookup done in the change handlers.
     */
    public void setOrientation(int rotation, int parameter2, int parameter3, int parameter4) {
        this.rotation = rotation;
        this.parameter2 = parameter2;
        this.parameter3 = parameter3;
        this.parameter4 = parameter4;
        rotationWheel.setCurrentItem(rotationAdapter.indexOf(rotation));
        parameter2Wheel.setCurrentItem(parameter2Adapter.indexOf(parameter2));
        parameter3Wheel.setCurrentItem(parameter3Adapter.indexOf(parameter3));
        parameter4Wheel.setCurrentItem(parameter4Adapter.indexOf(parameter4));
    }

    public void setImageOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    /**
     * The int field values reach this callback widened to float.
     */
    public interface OrientationListener {
        void onOrientationChanged(float rotation, float parameter2, float parameter3, float parameter4);
    }
}
