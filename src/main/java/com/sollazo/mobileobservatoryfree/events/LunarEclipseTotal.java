/*
 * Turns a set of lunar eclipse contact times into a list event centred on the mid point, with the
 * Moon as the object. The constructor replaces the inherited earliest and latest with the eclipse
 * start and end, and stores a visibility text and flag taken from the contacts. Both the contacts
 * and that text are parcelled, so a restored event shows the text computed at construction.
 * createView stacks the description over a table with one row per contact time plus two magnitude
 * rows. getDescription produces the same description as plain text.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.EclipseContacts;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class LunarEclipseTotal extends EventItem {

    /**
     * Contact times and magnitudes, read again by createView for every table row.
     */
    private EclipseContacts eclipse;
    /**
     * Visibility text for the observer's place, built once in the constructor and parcelled as a
     * string.
     */
    private String summary;

    public LunarEclipseTotal(Context context2, EclipseContacts eclipsecontacts) {
        // The mid point becomes datePosition, so the time in the description refers to maximum
        // eclipse.
        super(context2, 35, eclipsecontacts.getMidPoint(), 0.0, new MoonCalculator());
        this.eclipse = eclipsecontacts;
        // Overrides the window the base constructor set, so earliest and latest span first to last
        // contact. These fields hold copy() results, not the contacts' own point objects.
        this.earliest = eclipsecontacts.getStartPoint().copy();
        this.latest = eclipsecontacts.getEndPoint().copy();
        this.summary = eclipsecontacts.getVisibilityText(context2, datePosition.getPlaceRef());
        // Visibility comes straight from the contacts instead of from a RiseSetFinder search.
        this.visible = eclipsecontacts.isVisible();
    }

    public static final Parcelable.Creator<LunarEclipseTotal> CREATOR
    = new Parcelable.Creator<LunarEclipseTotal>() {
        @Override
        public LunarEclipseTotal createFromParcel(Parcel in) {
            return new LunarEclipseTotal(in);
        }

        @Override
        public LunarEclipseTotal[] newArray(int size) {
            return new LunarEclipseTotal[size];
        }
    };

    /**
     * Reads the contacts and then the summary, the order writeToParcel uses after the base fields.
     */
    protected LunarEclipseTotal(Parcel in) {
        super(in);
        this.eclipse = in.readParcelable(EclipseContacts.class.getClassLoader());
        this.summary = in.readString();
    }

    @Override
    public void applyIcon(ImageView view1, ImageView view2) {
        view1.setImageResource(getIconResource());
        return;
    }

    @Override
    public View createView() {
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(
                context, datePosition);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        String timestring = df.formatShortTime(datePosition.getDateTime());

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        wrapper.setOrientation(LinearLayout.VERTICAL);

        NiceTextView view1 = new NiceTextView(context, null);
        view1.setTextHtml(context.getString(
                R.string.LunarEclipseTotalDescription, weekday,
                timestring));
        view1.setTextAppearance(context, R.style.TextViewNormal);
        view1.append(" " + summary);

        TableView tableView = new TableView(context, null);
        tableView.setPadding(4, 4, 4, 4);
        tableView.setCellGravity(Gravity.CENTER_HORIZONTAL);
        // Nine labels name the rows in order, and the label at position k is filled through
        // cellViews[k + 1][0]. For example, FirstContactPenumbra at position 0 gets date1 at index
        // 1, and PenumbralMagnitude at position 8 gets index 9.
        TableColumns tableRow1 = new TableColumns(context);
        tableRow1.addText(context.getString(R.string.FirstContactPenumbra));
        tableRow1.addText(context.getString(R.string.FirstContactUmbra));
        tableRow1.addText(context.getString(R.string.StartTotalPhase));
        tableRow1.addText(context.getString(R.string.MaximumEclipse));
        tableRow1.addText(context.getString(R.string.EndTotalPhase));
        tableRow1.addText(context.getString(R.string.LastContactUmbra));
        tableRow1.addText(context.getString(R.string.LastContactPenumbra));
        tableRow1.addText(context.getString(R.string.UmbralMagnitude));
        tableRow1.addText(context.getString(R.string.PenumbralMagnitude));
        // A single column with an empty header holds every value.
        TableColumns tableRow2 = new TableColumns(context);
        tableRow2.addText(context.getString(R.string.EmptyString));
        tableView.setVerticalFieldPadding(1);
        tableView.setTable(tableRow1, tableRow2,
                R.style.TextViewNormal, R.style.TextViewSmall, null,
                null);

        // A separate MoonCalculator drives the per-row gradient and azimuth text. Each contact
        // time is paired with the observer place of datePosition.
        MoonCalculator moon = new MoonCalculator();
        DatePosition date1 = new DatePosition(eclipse.getStartPoint(), datePosition.getPlaceRef());
        DatePosition date2 = new DatePosition(eclipse.getOuterStart(), datePosition.getPlaceRef());
        DatePosition date3 = new DatePosition(eclipse.getInnerStart(), datePosition.getPlaceRef());
        DatePosition date4 = new DatePosition(eclipse.getMidPoint(), datePosition.getPlaceRef());
        DatePosition date5 = new DatePosition(eclipse.getInnerEnd(), datePosition.getPlaceRef());
        DatePosition date6 = new DatePosition(eclipse.getOuterEnd(), datePosition.getPlaceRef());
        DatePosition date7 = new DatePosition(eclipse.getEndPoint(), datePosition.getPlaceRef());

        // Each contact time goes to setRowGradient with its row index and to that row's first cell
        // for the azimuth text. Rows 1 to 7 run from first penumbral contact, through the mid
        // point, to last penumbral contact.
        tableView.setRowGradient(moon, date1, 1);
        tableView.cellViews[1][0].setAzimuthText(moon, date1, 0);
        tableView.setRowGradient(moon, date2, 2);
        tableView.cellViews[2][0].setAzimuthText(moon, date2, 0);
        tableView.setRowGradient(moon, date3, 3);
        tableView.cellViews[3][0].setAzimuthText(moon, date3, 0);
        tableView.setRowGradient(moon, date4, 4);
        tableView.cellViews[4][0].setAzimuthText(moon, date4, 0);
        tableView.setRowGradient(moon, date5, 5);
        tableView.cellViews[5][0].setAzimuthText(moon, date5, 0);
        tableView.setRowGradient(moon, date6, 6);
        tableView.cellViews[6][0].setAzimuthText(moon, date6, 0);
        tableView.setRowGradient(moon, date7, 7);
        tableView.cellViews[7][0].setAzimuthText(moon, date7, 0);
        // The last two rows hold plain numbers, the umbral and then the penumbral magnitude, with
        // 3 passed to setPlainNumber as given.
        tableView.cellViews[8][0].setPlainNumber(eclipse.getUmbraMagnitude(), 3);
        tableView.cellViews[9][0].setPlainNumber(eclipse.getPenumbraMagnitude(), 3);

        wrapper.addView(view1);
        wrapper.addView(tableView);

        return wrapper;
    }

    @Override
    public String getDescription() {
        String weekday;
        String timestring;
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        weekday = df.formatWeekdayDate(datePosition.getDateTime());
        timestring = df.formatShortTime(datePosition.getDateTime());

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.LunarEclipseTotalDescription, weekday, timestring));
        view.append(" " + summary);
        return view.getText().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.LunarEclipseTotalTitle);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(eclipse, flags);
        out.writeString(summary);
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_lunar_eclipse_total;
    }
}
