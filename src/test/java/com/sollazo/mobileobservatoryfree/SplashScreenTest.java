/*
 * Starts SplashScreen from a launcher intent and, through startAndWait, pumps the main looper
 * until the splash starts another activity, then checks which activity it is. With nothing stored
 * it is the place chooser with auto-detection on, and three database files must have been copied
 * with a working place lookup. With a place stored beforehand it is the main window.
 */
package com.sollazo.mobileobservatoryfree;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch and its first-run work, then the hand-over to the place chooser or to the main window. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private static Intent startAndWait(Application app) throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class)).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The loop gives up after 600 rounds of an idle plus a 50 ms sleep, about 30 s, and then
        // returns null, which each test's assertNotNull turns into a failure.
        for (int i = 0; i < 600 && shadow.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstRunCopiesTheDataAndAsksForThePlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = startAndWait(app);
        assertNotNull(next);
        assertEquals(LocationListActivity.class.getName(), next.getComponent().getClassName());
        // The second argument is the default, so a missing extra fails this check just as a false
        // one does.
        assertTrue(next.getBooleanExtra("AutoDetectLocation", false));
        for (String db : new String[]{"locations_15000.db", "stars_v301_free.db", "object_descriptions_2.db"})
            assertTrue(db, app.getDatabasePath(db).length() > 0);
        // the copied gazetteer answers the place finder: Munich is the city nearest to 48.137 N, 11.575 E
        assertEquals("Munich", LocationDatabase2.getInstance(app).findNearestCity(app, 11.575F, 48.137F, false).getName());
    }

    @Test
    public void storedPlaceGoesStraightToTheMainWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The place is saved before the splash is built, and this is the only step that sets this
        // test apart from the first-run one.
        LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation("Munich", "Europe/Berlin", 11.575F, 48.137F), true);
        Intent next = startAndWait(app);
        assertNotNull(next);
        assertEquals(MobileObservatoryNew.class.getName(), next.getComponent().getClassName());
    }
}
