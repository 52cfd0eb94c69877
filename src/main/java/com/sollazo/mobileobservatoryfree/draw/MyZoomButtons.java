/*
 * Provides zoom in and zoom out buttons, inflated from a layout, that forward presses to a
 * DatePositionModel through stepZoom. A tap steps once. A long press sets a held flag and starts
 * RepeatZoomRunnable on repeatHandler, which keeps stepping until the finger lifts or the touch is
 * cancelled. setModelController must be called before the buttons are used, since every step goes
 * through that controller.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public class MyZoomButtons extends LinearLayout
{
    private DatePositionModel controller;
    final private Handler uiHandler = new Handler();
    /**
     * When run, hides the buttons and removes any further queued runs of itself from uiHandler.
     */
    final private Runnable hideRunnable = new Runnable() {
        @Override
        public void run()
        {
            setVisibility(INVISIBLE);
            uiHandler.removeCallbacks(hideRunnable);
        }
    };
    private final Handler repeatHandler = new Handler();
    /**
     * Set by a long press and cleared on release or cancel; RepeatZoomRunnable checks them to
     * decide whether to keep stepping.
     */
    private boolean zoomInHeld = false;
    private boolean zoomOutHeld = false;

    public MyZoomButtons(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zoom_controls, this);
        ImageView imageViewZoomIn = (ImageView) findViewById(R.id.imageViewZoomIn);
        ImageView imageViewZoomOut = (ImageView) findViewById(R.id.imageViewZoomOut);

        imageViewZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                controller.stepZoom(true);
            }
        });
        imageViewZoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                controller.stepZoom(false);
            }
        });

        imageViewZoomIn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                // Posting with no delay makes the first repeat step happen right away; returning
                // false leaves the long click unconsumed.
                zoomInHeld = true;
                repeatHandler.post(new RepeatZoomRunnable());
                return false;
            }
        });

        imageViewZoomIn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Clearing the flag ends the repeat chain at its next run; returning false lets
                // the image view continue its own click and long-click handling.
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if (zoomInHeld)
                    {
                        zoomInHeld = false;
                    }
                }
                return false;
            }
        });

        imageViewZoomOut.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                zoomOutHeld = true;
                repeatHandler.post(new RepeatZoomRunnable());
                return false;
            }
        });

        imageViewZoomOut.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if (zoomOutHeld)
                    {
                        zoomOutHeld = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each run makes one step and schedules a fresh instance 50 ms later while a flag is held,
     * about 20 steps per second. Zoom in is checked first, so it wins if both flags are set, and
     * the chain stops once both are clear.
     */
    class RepeatZoomRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if (zoomInHeld)
            {
                controller.stepZoom(true);
                repeatHandler.postDelayed(new RepeatZoomRunnable(), 50);
            } else if (zoomOutHeld)
            {
                controller.stepZoom(false);
                repeatHandler.postDelayed(new RepeatZoomRunnable(), 50);
            }
        }
    }

    /**
     * The click, long-press and repeat handlers all call stepZoom on this controller.
     */
    public void setModelController(DatePositionModel controller)
    {
        this.controller = controller;
    }
}
