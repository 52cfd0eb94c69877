/*
 * Compound table view showing, for one DatePosition, the weekday and date, the sunrise, sunset,
 * moonrise and moonset times, and a moon phase image. The constructor inflates the layout into
 * itself and caches its child views; setDatePosition then asks the sun and moon calculators for
 * each event and writes the formatted results.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

public class CalendarDayTitleItem extends TableLayout {
    private final Context context;
    private final TextView dateText;
    private final ImageView moonImage;
    private final SunCalculator sunCalculator = new SunCalculator();
    private final MoonCalculator moonCalculator = new MoonCalculator();
    private final TextView moonRiseText;
    private final TextView moonSetText;
    private final TextView sunRiseText;
    private final TextView sunSetText;
    private final TableLayout table;

    public CalendarDayTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view must come before the findViewById calls below, which would
        // otherwise find nothing.
        inflater.inflate(R.layout.calendar_day_title_item, this);
        this.dateText = (TextView) findViewById(R.id.textViewDate);
        this.sunRiseText = (TextView) findViewById(R.id.textViewSunRise);
        this.sunSetText = (TextView) findViewById(R.id.textViewSunSet);
        this.moonRiseText = (TextView) findViewById(R.id.textViewMoonRise);
        this.moonSetText = (TextView) findViewById(R.id.textViewMoonSet);
        this.moonImage = (ImageView) findViewById(R.id.imageViewMoon);
        this.table = (TableLayout) findViewById(R.id.tableLayout);
    }

    /**
     * Sends the background to the inner table instead of this outer layout, so the inflated table
     * shows it.
     */
    @Override // android.view.View
    public void setBackgroundResource(int resource) {
        this.table.setBackgroundResource(resource);
    }

    public void setDatePosition(DatePosition datePosition) {
        ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(this.context, datePosition);
        this.dateText.setText(formatters.formatWeekdayAndDate(datePosition.getDateTime()));
        // Each event's getAngle() value is passed to formatTime as the time, together with the
        // date's daylight flag.
        double sunRise = this.sunCalculator.computeRiseTime(datePosition).getAngle();
        double sunSet = this.sunCalculator.computeSetTime(datePosition).getAngle();
        double moonRise = this.moonCalculator.computeRiseTime(datePosition).getAngle();
        double moonSet = this.moonCalculator.computeSetTime(datePosition).getAngle();
        // The formatted time is parsed with Html.fromHtml, so any markup in it is rendered rather
        // than shown as text.
        this.sunRiseText.setText(Html.fromHtml(Formatter.formatTime(sunRise, datePosition.isDaylight())));
        this.sunSetText.setText(Html.fromHtml(Formatter.formatTime(sunSet, datePosition.isDaylight())));
        this.moonRiseText.setText(Html.fromHtml(Formatter.formatTime(moonRise, datePosition.isDaylight())));
        this.moonSetText.setText(Html.fromHtml(Formatter.formatTime(moonSet, datePosition.isDaylight())));
        // The phase image resource also comes from the moon calculator for the same DatePosition.
        this.moonImage.setImageResource(this.moonCalculator.getPhaseImageResource(datePosition));
    }
}
