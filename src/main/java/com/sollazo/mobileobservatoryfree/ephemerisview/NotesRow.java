/*
 * Shows the object's note as formatted text in one cached view; the note does not follow the time,
 * so both update callbacks are empty.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The object's note (what to look for); no section when the object has none.
public class NotesRow extends EphemerisRow {

    private TextView notesView;

    public NotesRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = ephemeris.getName(context);
    }

    @Override
    public View createView() {
        // The note is fetched and checked on every call, before the cache, so an object whose note
        // is empty gets null each time and no view is built for it.
        String note = ephemeris.getNote(context);
        if (note == null || note.length() == 0)
            return null;
        // Built once; the note text is read only at that moment.
        if (notesView == null) {
            notesView = new TextView(context);
            notesView.setTextAppearance(context, R.style.TextViewNormal);
            notesView.setPadding(4, 4, 4, 4);
            notesView.setText(Html.fromHtml(note));
        }
        return notesView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
    }
}
