/*
 * Describes the moment a given object reaches its descending node, built from a date and an
 * elongation value. The event is marked not visible when no visible time for the object is found
 * in the inherited search window. createView gives the table text, createDialogView extends it for
 * the dialog, and applyIcon pairs the class icon with one chosen by the object's sort rank. No
 * fields are added, so parcelling is entirely the base class's.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class DescendingNode extends EventItem {

    /**
     * melongation goes to the base as the event value. Visibility is decided right after the base
     * constructor by searching between earliest and latest, with 10 passed to findFirstVisible as
     * given.
     */
    public DescendingNode(Context context2, DatePosition date, double melongation, CelestialObject moon) {
        super(context2, 24, date, melongation, moon);
        RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
        if (finder.findFirstVisible(primary, 10) == null) {
            visible = false;
        }
    }

    public static final Parcelable.Creator<DescendingNode> CREATOR
    = new Parcelable.Creator<DescendingNode>() {
        @Override
        public DescendingNode createFromParcel(Parcel in) {
            return new DescendingNode(in);
        }

        @Override
        public DescendingNode[] newArray(int size) {
            return new DescendingNode[size];
        }
    };

    protected DescendingNode(Parcel in) {
        super(in);
    }

    @Override
    public void applyIcon(ImageView view1, ImageView view2) {
        view1.setImageResource(getIconResource());
        view2.setImageResource(primary.getSortRank(datePosition, context));
        return;
    }

    @Override
    public TextView createDialogView() {
        TextView view = createView();
        view.append(" " + context.getString(R.string.DescendingNodeDescriptionDialog));
        return view;
    }

    @Override
    public TextView createView() {
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        String objectName = primary.getName(context);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        String timestring = df.formatShortTime(datePosition.getDateTime());

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.DescendingNodeDescriptionTable, objectName, weekday,
                timestring));
        view.setTextAppearance(context, R.style.TextViewNormal);

        primary.getCoordinates(datePosition);
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String objectName = primary.getName(context);
        return context.getString(R.string.DescendingNodeTitle, objectName);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_descending_node;
    }
}
