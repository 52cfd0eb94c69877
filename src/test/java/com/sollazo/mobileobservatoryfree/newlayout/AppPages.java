package com.sollazo.mobileobservatoryfree.newlayout;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.activities.ObservatoryBaseActivity;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.SplashScreen;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** The app started as a user has it: Munich set as the place, SplashScreen's work run, then MobileObservatoryNew. */
public final class AppPages {
    private AppPages() {
    }

    /** Starts the app at Munich. */
    public static MobileObservatoryNew start() throws Exception {
        return startController().get();
    }

    /** Starts the app at Munich; its controller drives the activity's pause, resume and saved state. */
    public static ActivityController<MobileObservatoryNew> startController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // started as the "tonight" notification starts it: into the events page, not the sky view (its kernels are not in the sources)
        Intent next = FirstRunData.prepare(new Intent(app, SplashScreen.class).putExtra("LAUNCH_TODAYS_BEST", true));
        ActivityController<MobileObservatoryNew> main = Robolectric.buildActivity(MobileObservatoryNew.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the main shell at Munich from SplashScreen's plain launch, with the menu tiles as home page (the sky view's RenderScript has no runtime under Robolectric). */
    public static MobileObservatoryNew startShell() throws Exception {
        return startShellController().get();
    }

    /** Starts the main shell as startShell does; its controller drives the activity's pause, resume and saved state. */
    public static ActivityController<MobileObservatoryNew> startShellController() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("preferenceShowOldMenuTiles", true).commit();
        return Robolectric.buildActivity(MobileObservatoryNew.class, FirstRunData.prepare()).setup();
    }

    /** The activity as the system brings it back after the app's process ended: its saved state, through a parcel, in a new activity. */
    public static MobileObservatoryNew restoreAfterProcessEnd(ActivityController<MobileObservatoryNew> app) throws Exception {
        android.os.Bundle saved = new android.os.Bundle();
        app.saveInstanceState(saved).pause().stop();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MobileObservatoryNew restored = Robolectric.buildActivity(MobileObservatoryNew.class, app.getIntent()).setup(parcel.readBundle(AppPages.class.getClassLoader())).get();
        idle(20);
        return restored;
    }

    /** The activity's date/place model (what the time buttons and the date dialog set). */
    static DatePositionModel model(MobileObservatoryNew main) throws Exception {
        Method getModel = ObservatoryBaseActivity.class.getDeclaredMethod("getModel");
        getModel.setAccessible(true);
        return (DatePositionModel) getModel.invoke(main);
    }

    /** Sets the model's time at Munich (local time, Europe/Berlin) as the date dialog does; the shown page follows. */
    public static void setDate(MobileObservatoryNew main, int year, int month, int day, int hour, int minute) throws Exception {
        MutableDateTime time = new MutableDateTime(year, month, day, hour, minute, 0, 0, DateTimeZone.forID("Europe/Berlin"));
        model(main).setDateTimeAndPosition(main, time, model(main).getDatePosition().copyOfPlace(), false);
        idle(40);
    }

    /** Opens a drawer page and lets its work finish. */
    public static void open(MobileObservatoryNew main, int drawerItem) throws Exception {
        main.onDrawerItemSelected(drawerItem, 0);
        idle(40);
    }

    public static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The first view of the type under the root, nearest the root first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
        }
        return null;
    }

    /** The first text a list row shows (its name), depth first; null when it shows none. */
    public static String firstText(View row) {
        if (row instanceof TextView && ((TextView) row).getText().length() > 0) return ((TextView) row).getText().toString();
        if (row instanceof ViewGroup)
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                String text = firstText(((ViewGroup) row).getChildAt(c));
                if (text != null) return text;
            }
        return null;
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
