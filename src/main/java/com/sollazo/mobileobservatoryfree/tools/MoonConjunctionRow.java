/*
 * Row model for a Moon conjunction event. bind fills the supplied views with the event's date and
 * time, formatted through the formatters for the row's location, with the icons of both bodies,
 * and with a localized sentence built from the MoonConjunction string.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog.BodyType;

public class MoonConjunctionRow extends PlanetEventInfo {

    public MoonConjunctionRow(BodyType moon, BodyType selected, DatePosition location, boolean past) {
        super(moon, selected, location, past);
    }

    @Override
    public void bind(Context context, NiceTextView descriptionTextView, ImageView bodyIconView, ImageView conjunctionIconView, NiceTextView dateTextView, NiceTextView timeTextView) {
        ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, location);
        // Date and time both come from the same date-time stored in location.
        dateTextView.setTextHtml(formatters.formatIsoDate(location.getDateTime()));
        timeTextView.setTextHtml(formatters.formatShortTime(location.getDateTime()));
        bodyIconView.setImageResource(body.getIconResId());
        conjunctionIconView.setImageResource(bodyType.getIconResId());
        // The MoonConjunction format receives the name of body first, then the name of bodyType.
        descriptionTextView.setTextHtml(context.getString(R.string.MoonConjunction, context.getString(body.getNameResId()), context.getString(bodyType.getNameResId())));
    }

}
