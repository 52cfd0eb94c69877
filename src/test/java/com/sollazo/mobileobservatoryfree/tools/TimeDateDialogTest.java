/*
 * Checks two ways the model's time gets set. In the first, TimeDateDialog is shown for a copied
 * event time and confirmed. In the second, the toolbar's date is tapped in the running shell to
 * open the wheel dialog. Both read back shown text, and the two views format dates differently:
 * month first in the dialog, day first with dots in the toolbar.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** An event row's time offered in the "set time and date" dialog; confirming moves the model's time there. */
@RunWith(RobolectricTestRunner.class)
public class TimeDateDialogTest {

    @Test
    public void confirmingSetsTheModelsTime() {
        Application app = RuntimeEnvironment.getApplication();
        LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation("Munich", "Europe/Berlin", 11.575F, 48.137F), true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatePositionModel model = new DatePositionModel(activity, null, true);
        // a rise/set row's time: 2024 March 23, 18:45 at Munich (CET)
        DatePosition event = model.getDatePosition().copy();
        // Working on a copy leaves the model's time untouched, which the next assert checks. A
        // later match can then only come from confirming the dialog.
        event.replaceDateTime(new org.joda.time.MutableDateTime(2024, 3, 23, 18, 45, 0, 0, org.joda.time.DateTimeZone.forID("Europe/Berlin")));
        assertNotEquals(event.getTimeInMillis(), model.getDatePosition().getTimeInMillis());

        TimeDateDialog.show(activity, event, model, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("18:45:00", ((TextView) dialog.findViewById(R.id.textViewTime)).getText().toString());
        assertEquals("Sat, 03/23/2024", ((TextView) dialog.findViewById(R.id.textViewDate)).getText().toString());
        // buttonClose confirms here: after its click, the model must hold the event time to the
        // millisecond.
        dialog.findViewById(R.id.buttonClose).performClick();
        assertEquals(event.getTimeInMillis(), model.getDatePosition().getTimeInMillis());
    }

    /** From the app's start: the toolbar shows the model's date and time; a tap on the date opens the wheels
     *  (TimeDateSetterDialog), and "Set" moves the model and the shown date to the day chosen. */
    @Test
    public void tappingTheShownDateSetsTheChosenDay() throws Exception {
        com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew main = AppPages.start();
        // Fixes the model's time, so the toolbar texts below are known in advance.
        AppPages.setDate(main, 2024, 3, 23, 18, 45);
        android.view.View toolbar = main.findViewById(R.id.toolbar);
        TextView date = toolbar.findViewById(R.id.textViewDate);
        assertEquals("Sat, 23.03.2024", date.getText().toString());
        assertEquals("18:45:00", ((TextView) toolbar.findViewById(R.id.textViewTime)).getText().toString());
        date.performClick();
        AppPages.idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.sollazo.numberwheel.WheelView) dialog.findViewById(R.id.wheelDay)).setCurrentItem(29); // the 30th
        // Only the day wheel was changed, so the time must stay 18:45:00, as the last assert
        // checks.
        dialog.findViewById(R.id.buttonSet).performClick();
        // Lets the toolbar pick up the model's new day before its text is read.
        AppPages.idle(10);
        assertEquals("Sat, 30.03.2024", date.getText().toString());
        assertEquals("18:45:00", ((TextView) toolbar.findViewById(R.id.textViewTime)).getText().toString());
    }
}
