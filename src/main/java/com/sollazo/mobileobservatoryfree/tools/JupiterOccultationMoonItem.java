/*
 * Turns the start or end of a Jupiter moon occultation into a list row. The constructor ties the
 * item to Jupiter and stores the phase. bind then picks the title string from the phase and writes
 * the event's ISO date and short time using formatters for its location. It also sets the body's
 * icon, an occultation picture and a title that embeds the body's name.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;

public class JupiterOccultationMoonItem  extends PlanetEventInfo {

    /**
     * The planet argument passed to the superclass is always Jupiter; only the body and the phase
     * vary.
     */
    public JupiterOccultationMoonItem( BodyCatalog.BodyType bodyType, DatePosition location, EclipsePhase phase,
                         boolean pressed) {
        super( bodyType, CelestialBody.PlanetType.Jupiter, location, pressed);
        this.phase = phase;
    }

    @Override
    public void bind(Context context, NiceTextView titleTextView,
                     ImageView iconImageView, ImageView resultImageView,
                     NiceTextView dateTextView, NiceTextView timeTextView) {
        int resourceTitleId = R.string.StartOccultationMoon;

        // Only End switches to the end title. Any other phase keeps the start title.
        switch(phase) {
            case End:
                resourceTitleId = R.string.EndOccultationMoon;
                break;
            default:
                break;
        }


        final ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, location);
        dateTextView.setTextHtml(df.formatIsoDate(location.getDateTime()));
        timeTextView.setTextHtml(df.formatShortTime(location.getDateTime()));

        iconImageView.setImageResource(body.getIconResource());

        // The right-hand picture is the same for both phases; only the title tells start from end.
        resultImageView.setImageResource(R.drawable.small_image_jupiter_occultation);

        // The body title string is looked up and used as the format argument of the chosen phase
        // title.
        titleTextView.setTextHtml(context.getString(resourceTitleId, context.getString(body.getTitle())));

    }
}
