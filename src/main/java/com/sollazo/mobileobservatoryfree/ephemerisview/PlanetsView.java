/*
 * Lists each planet of a PlanetsLoader result as a line with its icon, its name and the short time
 * it is best seen, and lets a tap on a line open the time dialog at that moment. The container is
 * made once; every bindData clears it and rebuilds all lines, so the list matches the latest
 * result. updateDatePosition is empty because the times come only from the loader.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

// The planets of the night (from PlanetsLoader): each with the time it is best seen; a tap sets
// the time to that moment.
public class PlanetsView extends EphemerisRow {

    private LinearLayout planetsView;

    public PlanetsView(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Planet);
    }

    @Override
    public View createView() {
        if (planetsView == null) {
            planetsView = new LinearLayout(context);
            planetsView.setOrientation(LinearLayout.VERTICAL);
        }
        return planetsView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // The cast expects PlanetsData; data bound before createView are ignored.
        PlanetsLoader.PlanetsData planets = (PlanetsLoader.PlanetsData) data;
        if (planetsView == null || planets == null)
            return;
        // Removing the old lines first keeps a rebind from appending a second copy of the list.
        planetsView.removeAllViews();
        // planets and bestTimes are parallel lists filled together by the loader, so index i names
        // the same planet in both.
        for (int i = 0; i < planets.planets.size(); i++) {
            CelestialObject planet = planets.planets.get(i);
            // Final so the click listener below can capture it.
            final DatePosition best = planets.bestTimes.get(i);
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(4, 2, 4, 2);
            ImageView icon = new ImageView(context);
            icon.setImageResource(planet.getIconResource(context));
            line.addView(icon);
            TextView text = new TextView(context);
            text.setTextAppearance(context, R.style.TextViewTableCell);
            text.setPadding(8, 0, 0, 0);
            // For example, a planet with no best time shows its name, two spaces and "-".
            text.setText(planet.getName(context) + "  "
                    + (best != null ? ObserverDateFormatters.getInstance(context, best).formatShortTime(best.getDateTime()) : "-"));
            line.addView(text);
            // Lines without a best time get no listener, so tapping them does nothing.
            if (best != null) {
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeDateDialog.show(context, best, model, null);
                    }
                });
            }
            planetsView.addView(line);
        }
    }
}
