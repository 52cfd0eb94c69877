/*
 * Loader for the visibility-day row. For the current time, computeValue renders
 * ObservingVisibilityText's detailed description from HTML into a Spanned and stores time.copy()
 * as the observer. It reuses one DescriptionData across calls.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObservingVisibilityText;
import com.sollazo.mobileobservatoryfree.draw.ColorUtils;

public class DescriptionPage extends EphemerisLoader<DescriptionPage.DescriptionData> {


    public DescriptionPage(Context context, CelestialObject obj, DatePositionModel model) {
        super(context, obj, model);
    }

    @Override
    public void computeValue() {

        if (result == null)
            result = new DescriptionData();


        // VisibilityDayPage hands observer to its visibility bar as that bar's DatePosition.
        result.observer = time.copy();

        ObservingVisibilityText text = new ObservingVisibilityText(context, ephemeris);
        text.updateForDate(time);
        result.descriptionText = Html.fromHtml(text.describeVisibilityDetailed());

    }

    public class DescriptionData extends EphemerisData {

        public Spanned descriptionText;
        public DatePosition observer;
        public final ColorUtils drawingSettings;

        /**
         * drawingSettings is built once per DescriptionData from the outer loader's context and
         * ephemeris, and it persists because result is reused.
         */
        public DescriptionData() {
            drawingSettings = new ColorUtils(context, ephemeris);
        }

    }

}
