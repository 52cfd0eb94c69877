package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The overview of the object: where it stands in the sky now (refreshed every minute while the
// page is shown) and its description from the object descriptions database.
public class OverviewSection extends EphemerisRow {

    private static final long REFRESH_MILLIS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout layout;
    private NiceTextView positionView;
    private boolean running;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showNow();
            if (running)
                handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public OverviewSection(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Overview);
    }

    @Override
    public View createView() {
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(4, 4, 4, 4);
            positionView = new NiceTextView(context, null);
            positionView.setTextAppearance(context, R.style.TextViewNormal);
            layout.addView(positionView);
            String description = ephemeris.getInfoText(context);
            if (description != null && description.length() > 0) {
                TextView descriptionView = new TextView(context);
                descriptionView.setTextAppearance(context, R.style.TextViewNormal);
                descriptionView.setText(Html.fromHtml(description));
                layout.addView(descriptionView);
            }
        }
        return layout;
    }

    private void showNow() {
        if (layout == null)
            return;
        DatePosition now = model.getDatePosition().copy();
        now.setMillis(System.currentTimeMillis());
        // the time, the compass direction and the altitude
        positionView.setAltitudeText(ephemeris, now, 0);
    }

    public void start() {
        if (running)
            return;
        running = true;
        handler.post(refresh);
    }

    public void stop() {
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
