/*
 * Contract for a settings row shown in a dialog: title and subtitle string resource ids,
 * createView to build the row's view from the dialog, fragment manager, date and model, refresh to
 * reload the shown value from stored preferences, and unregister to drop any preference listener
 * the row added.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public interface PreferenceItem {
    int getTitleRes();

    int getSubtitleRes();

    void refresh();

    void unregister(SharedPreferences prefs);

    View createView(
            final Context context,
            final Dialog dialog,
            boolean showSidePanel,
            final FragmentManager fragmentManager,
            DatePosition position, boolean showLessOverlays, ViewGroup parent, DatePositionModel model);
}
