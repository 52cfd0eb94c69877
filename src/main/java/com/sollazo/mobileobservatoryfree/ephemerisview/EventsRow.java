/*
 * Lists the events of an EventsData as tappable lines inside a vertical LinearLayout that
 * createView makes once. Each bindData clears the layout and rebuilds every line, so the list
 * matches the last computed events. A new time changes the list only through a new loader result,
 * because updateDatePosition does nothing.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.events.EventInformationDialogFragment;
import com.sollazo.mobileobservatoryfree.events.EventItem;

// The list of the object's coming events; a tap opens the event's details.
public class EventsRow extends EphemerisRow {

    private LinearLayout eventsView;

    public EventsRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize, int scale) {
        super(context, ephemeris, model, extendedSize, scale);
        title = context.getString(R.string.Events);
        helpResId = R.raw.help_events;
    }

    @Override
    public View createView() {
        if (eventsView == null) {
            eventsView = new LinearLayout(context);
            eventsView.setOrientation(LinearLayout.VERTICAL);
        }
        return eventsView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        EventsLoader.EventsData eventsData = (EventsLoader.EventsData) data;
        // Binding before createView, or with no data or a null event list, keeps whatever lines
        // were shown before.
        if (eventsView == null || eventsData == null || eventsData.events == null)
            return;
        eventsView.removeAllViews();
        for (final EventItem event : eventsData.events.getEvents()) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(4, 4, 4, 4);
            // Events flagged as not visible get a different background so that they stand apart in
            // the list.
            line.setBackgroundResource(event.isVisible() ? R.drawable.gradient_event : R.drawable.gradient_event_notvisible);

            ImageView icon = new ImageView(context);
            ImageView icon2 = new ImageView(context);
            event.applyIcon(icon, icon2);
            line.addView(icon);
            line.addView(icon2);

            NiceTextView text = new NiceTextView(context, null);
            text.setTextAppearance(context, R.style.TextViewTableCell);
            text.setPadding(8, 0, 4, 0);
            // The title is in bold on its own line, with the summary below it.
            text.setTextHtml("<b>" + event.getTitle() + "</b><br/>" + event.getSummary());
            line.addView(text);

            // Each listener keeps the final event of its own loop pass. A tap opens that event's
            // dialog with the same model, and the cast needs the context to be a FragmentActivity.
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventInformationDialogFragment.newInstance(event, event.getCelestialObject(), model, null)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "EventInformationDialogFragment");
                }
            });
            eventsView.addView(line);
        }
    }
}
