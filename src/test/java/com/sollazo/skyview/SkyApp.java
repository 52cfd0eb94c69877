package com.sollazo.skyview;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The app started as a user has it: Munich set as the place, SplashScreen's work run, then MobileObservatoryNew. */
final class SkyApp {
    /**
     * Static helpers only.
     */
    private SkyApp() {
    }

    /** Starts the app at Munich with the model time at the given local time (Europe/Berlin). */
    static MobileObservatoryNew start(int year, int month, int day, int hour, int minute) throws Exception {
        return start(FirstRunData.munich(), year, month, day, hour, minute);
    }

    /** Starts the app with the place set by the user after the first run, the model time at the given local time there. */
    static MobileObservatoryNew start(GeoLocation place, int year, int month, int day, int hour, int minute) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent from prepare() launches the activity. The place and time are set before the
        // activity is built, so its first frames use them.
        Intent next = FirstRunData.prepare();
        LocationHolder.getInstance(app, false).setPlace(app, place, true);
        // The time is built in the place's own zone, so hour 22 means 22:00 local time there.
        MutableDateTime time = new MutableDateTime(year, month, day, hour, minute, 0, 0, DateTimeZone.forID(place.getTimezoneId()));
        CurrentDate.getInstance(app).setDateTime(time);
        MobileObservatoryNew main = Robolectric.buildActivity(MobileObservatoryNew.class, next).setup().get();
        idle(20);
        return main;
    }

    /**
     * Each round runs the main looper's queued tasks, then sleeps 50 ms so background threads can
     * post their results. 20 rounds take about one second.
     */
    static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What the view shows on a 1080x1920 screen: it is laid out at that size and drawn into a bitmap. */
    static Bitmap draw(View view) {
        // EXACTLY specs force a 1080x1920 layout whatever size the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // createBitmap rejects a zero width or height, so a view that lays out empty still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
