package com.sollazo.mobileobservatoryfree;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A star database the app cannot read is copied again, the stars still load, and Crashlytics gets the report. */
@RunWith(RobolectricTestRunner.class)
public class CrashLoggingTest {

    @Test
    public void damagedStarDatabaseIsReportedAndRepaired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before any database work, so the later LocationHolder lookup finds a place.
        LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F), true);
        // SplashScreen's first-run copies of the shipped databases
        DataBaseStarsHelper.Companion.ensureCatalog(app, false);
        MinorPlanetCatalog.ensureCatalogCopied(app, false);
        // a damaged copy: the constellations are there, the star table is not
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(DataBaseStarsHelper.Companion.getDatabaseFile(app).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping only Stars keeps the file a valid database. The damage shows as a missing
        // table, not as an unreadable file.
        copy.execSQL("DROP TABLE Stars");
        copy.close();

        DatePosition date = new DatePosition(CurrentDate.getInstance(app), LocationHolder.getInstance(app, true));
        // Loading the stars here meets the missing table, which starts the new copy and the
        // report.
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(app, date);
        // every star of the shipped database again (8789, magnitudes -1.44 to 6.49)
        assertEquals(8789, manager.starArray.getSize());

        // Crashlytics writes the non-fatal event and the log lines of the session under the app's files dir
        String event = "", log = "";
        // Crashlytics writes its files in the background. This polls every 100 ms for up to 200
        // rounds (about 20 s) until the event names the missing table.
        for (int i = 0; i < 200 && !event.contains("no such table: Stars"); i++) {
            Thread.sleep(100);
            // Cleared each round, so the event text is read afresh and not added to an earlier
            // partial read.
            event = "";
            File sessions = new File(app.getFilesDir(), ".com.google.firebase.crashlytics.files.v2:" + app.getPackageName() + "/open-sessions");
            for (File session : sessions.exists() ? sessions.listFiles() : new File[0])
                for (File file : session.listFiles()) {
                    // ISO-8859-1 maps every byte to one char, so binary parts of the files cannot
                    // break decoding.
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                    if (file.getName().startsWith("event")) event += text;
                    // Only the last userlog found is kept.
                    if (file.getName().equals("userlog")) log = text;
                }
        }
        assertTrue(event.contains("android.database.sqlite.SQLiteException") && event.contains("no such table: Stars"));
        assertTrue(log.contains("readStarDatabase"));
    }
}
