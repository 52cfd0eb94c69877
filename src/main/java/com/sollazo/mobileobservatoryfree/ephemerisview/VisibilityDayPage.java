/*
 * Row showing a text description of the object's visibility for the model's current day above a
 * visibility bar. createView builds the layout once, using the barHeight and labelHidden values
 * set before that call. bindData feeds the bar and the text from DescriptionPage's
 * DescriptionData. The title is reformatted from the model's current date every time it is
 * requested.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.VisibilityBar;
import com.sollazo.mobileobservatoryfree.tools.ViewUtils;

public class VisibilityDayPage extends EphemerisRow {
    private TextView dayText;
    /**
     * The value is in density-independent units that createView multiplies by the display density,
     * so 80 on a density-2.0 screen gives a 160-pixel bar.
     */
    private int barHeight = 80;

    ObserverDateFormatters dateFormatters;

    private LinearLayout uiTable;

    private VisibilityBar visibilityBar;
    private boolean labelHidden = false;

    public VisibilityDayPage(Context context, CelestialObject object, DatePositionModel model, boolean isTablet) {
        super(context, object, model, isTablet, 1);
        // The formatters are fetched once, for the DatePosition the model holds at construction.
        dateFormatters = ObserverDateFormatters.getInstance(context, model.getDatePosition());
        helpResId = R.raw.help_visibility_day;
    }

    @Override
    public String getTitleString() {
        return context.getString(R.string.VisibilityDay, dateFormatters.formatWeekdayAndDate(model.getDatePosition().getDateTime()));
    }

    @SuppressLint("NewApi")
    @Override
    public View createView() {

        // Returns the existing layout, so setBarHeight and setLabelHidden have no effect after the
        // first call.
        if (uiTable != null)
            return uiTable;

        uiTable = new LinearLayout(context);
        uiTable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        uiTable.setOrientation(LinearLayout.VERTICAL);


        uiTable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Four dp converted to pixels pads the container on all sides.
        int vp4dp = ViewUtils.dpToPx(4);

        uiTable.setPadding(vp4dp, vp4dp, vp4dp, vp4dp);

        dayText = new TextView(context);
        dayText.setTextAppearance(context, R.style.TextViewNormal);
        // These four are raw pixels, unlike the dp-based container padding above.
        dayText.setPadding(4, 4, 4, 4);

        visibilityBar = new VisibilityBar(context, null);
        visibilityBar.setModelController(model);
        visibilityBar.initialize();
        float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (barHeight * scale));
        layoutParams.gravity = Gravity.CENTER;

        // With labelHidden set, dayText is still created and bindData still fills it, but it is
        // never added to the layout.
        if (!labelHidden) {
            uiTable.addView(dayText);
        }

        uiTable.addView(visibilityBar, layoutParams);


        return uiTable;
    }

    @Override
    public void updateDatePosition(DatePosition rowInfo) {

    }

    @Override
    public void bindData(EphemerisData data) {

        // visibilityBar and dayText are null until createView runs, so createView must come first.
        // The data must be a DescriptionData.
        DescriptionPage.DescriptionData myData = (DescriptionPage.DescriptionData) data;
        visibilityBar.setCalculator(myData.drawingSettings);
        visibilityBar.setDatePosition(myData.observer);
        dayText.setText(myData.descriptionText);
    }

    /**
     * Returns this so it can be chained after the constructor, before createView reads the value.
     */
    public VisibilityDayPage setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    /**
     * Returns this for chaining. It only matters if called before createView builds the layout.
     */
    public VisibilityDayPage setLabelHidden(boolean labelHidden) {
        this.labelHidden = labelHidden;
        return this;
    }
}
