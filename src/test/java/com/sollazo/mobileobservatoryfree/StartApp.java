package com.sollazo.mobileobservatoryfree;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a device runs it, under Robolectric as the Android host: the launcher intent from the
 * manifest into SplashScreen, then each activity that it starts in turn; every window is saved as a PNG under
 * target/screens. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user grants the place finder's request for the position
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device's position fix, as the location service hands it to the place finder
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        // Stamped with the present time, like a fresh fix.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // The launcher activity is found as the system finds it, not named here; the list must not
        // be empty.
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity caller = null;
        // At most four activities are followed, so activities that keep starting one another still
        // end the run.
        for (int step = 1; launch != null && step <= 4; step++) {
            // An intent without a component leaves the app, so it is printed and not started.
            if (launch.getComponent() == null) {
                System.out.println("  sent outside the app: " + launch);
                break;
            }
            // Throws if the named class is missing or is not an Activity.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start " + step + ": " + type.getSimpleName() + " " + launch.getExtras());
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Waited on before saving, so the picture shows the window after its start-up work and
            // frames.
            Intent next = waitForNext(activity);
            File png = new File(dir, step + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("  window saved: " + png.getAbsolutePath());
            if (activity instanceof androidx.fragment.app.FragmentActivity)
                for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
                    System.out.println("  page: " + f.getClass().getSimpleName() + (f.isVisible() ? " (shown)" : ""));
            ShadowActivity shadow = shadowOf(activity);
            // The activity finished without starting another, so it was answering a
            // startActivityForResult. Its result goes to the caller, which may then start the next
            // one.
            if (next == null && caller != null && activity.isFinishing()) {
                // a result for the activity that asked for one, as the system hands it back
                shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                        shadow.getResultCode(), shadow.getResultIntent());
                next = waitForNext(caller);
            }
            // This activity is the next step's caller, even if it has finished.
            caller = activity;
            launch = next;
        }
    }

    private static Intent waitForNext(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Up to 300 rounds of 100 ms of looper time plus 50 ms of real time each.
        for (int i = 0; i < 300; i++) {
            // the main thread's clock runs on with the waiting, so delayed work (the sky map's frames) is done too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadow.peekNextStartedActivity();
            // A finishing activity also ends the wait. getNextStartedActivity then gives null if
            // it started nothing.
            if (next != null || activity.isFinishing()) return shadow.getNextStartedActivity();
            Thread.sleep(50);
        }
        // null after the limit, which ends the loop in start().
        return null;
    }

    private static void save(View view, File file) throws Exception {
        // At least 1 by 1, because createBitmap refuses 0, and a window not laid out has 0 width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
