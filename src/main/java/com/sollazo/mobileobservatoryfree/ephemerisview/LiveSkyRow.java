/*
 * Shows where the object stands at the current clock time, redrawing in a loop on a main-thread
 * Handler. resume starts the loop, and the refresh Runnable redraws and re-posts itself while
 * running is set. pause clears the flag and removes any pending post, and the owner must call it
 * to stop the loop. Date and data updates also just redraw for the current clock time.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// Where the object stands in the sky right now (direction and altitude), refreshed every second
// while the page is shown.
public class LiveSkyRow extends EphemerisRow {

    private final long refreshMillis;
    // the decimals of the altitude
    private final int digits;
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected LinearLayout layout;
    private NiceTextView positionView;
    private boolean running;

    /**
     * Re-posting only while running lets a pause take effect even when this run was already
     * queued.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showNow();
            if (running)
                handler.postDelayed(this, refreshMillis);
        }
    };

    public LiveSkyRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        this(context, ephemeris, model, extendedSize, R.string.LiveView, 1000, 1);
    }

    protected LiveSkyRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize,
                         int titleResId, long refreshMillis, int digits) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(titleResId);
        this.refreshMillis = refreshMillis;
        this.digits = digits;
    }

    @Override
    public View createView() {
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(4, 4, 4, 4);
            positionView = new NiceTextView(context, null);
            positionView.setTextAppearance(context, R.style.TextViewNormal);
            layout.addView(positionView);
        }
        return layout;
    }

    private void showNow() {
        if (layout == null)
            return;
        // The model's DatePosition supplies everything except the time. The clock time goes into
        // the result of copy() instead of the model's own object, so the shown time ignores the
        // page's chosen date.
        DatePosition now = model.getDatePosition().copy();
        now.setMillis(System.currentTimeMillis());
        // the time, the compass direction and the altitude
        positionView.setAltitudeText(ephemeris, now, digits);
    }

    public void resume() {
        // The flag stops a second resume from starting another loop, which would double the
        // refresh rate.
        if (running)
            return;
        running = true;
        handler.post(refresh);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(refresh);
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        showNow();
    }

    @Override
    public void bindData(EphemerisData data) {
        showNow();
    }
}
