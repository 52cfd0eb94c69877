package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.IntPairStore;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The constellation figures of the sky map: the stick lines of every constellation, read from the stars
 * database's ConstellationLines table (one row per line: the constellation's abbreviation and the J2000
 * right ascension and declination of both ends, degrees) and precessed to the date. The lines go into an
 * IntPairStore as pairs of consecutive points (SkyView.drawLinePairs), and each constellation's first and
 * last point under its upper-case abbreviation, the key ConstellationTable.getField(i, 1) gives
 * (SkyView.drawTrackLines draws one figure).
 */
public final class ConstellationLineCatalog {

    private static ConstellationLineCatalog instance;

    private IntPairStore lines = new IntPairStore();

    private ConstellationLineCatalog() {
    }

    public static synchronized ConstellationLineCatalog getInstance() {
        if (instance == null) {
            instance = new ConstellationLineCatalog();
        }
        return instance;
    }

    /** Reads the lines and precesses them from J2000 to the date. */
    public synchronized void load(Context context, DatePosition datePosition) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<float[]> ends = new ArrayList<>();
        SQLiteDatabase db = DataBaseStarsHelper.Companion.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(
                "SELECT Constellation, RA1, Dec1, RA2, Dec2 FROM ConstellationLines ORDER BY Constellation", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                ends.add(new float[]{cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4)});
            }
        } catch (Exception exception) {
            // Rows read before a failure are still used; if none were read, the store is empty.
            Log.d("ConstellationLineCatalog", "no constellation lines: " + exception.getMessage());
        }

        Vector3 angles = AstroMath.precessionAngles(AstroMath.julianDay(datePosition));
        Vector3 position = new Vector3();
        IntPairStore store = new IntPairStore();
        // Two points per line: line i's ends are points 2i and 2i + 1.
        store.resize(2 * names.size());
        int first = 0;
        for (int i = 0; i < names.size(); i++) {
            float[] line = ends.get(i);
            for (int end = 0; end < 2; end++) {
                AstroMath.precess(angles.getX(), angles.getY(), angles.getZ(),
                        Math.toRadians(line[2 * end]), Math.toRadians(line[2 * end + 1]), position);
                store.setRaDec(2 * i + end, (float) position.getLongitude(), (float) position.getLatitude());
            }
            // Example: rows AND, AND, ARI give AND the points 0 to 3, and first moves to 4 for
            // ARI.
            boolean lastOfFigure = i == names.size() - 1 || !names.get(i + 1).equals(names.get(i));
            if (lastOfFigure) {
                store.putPair(names.get(i).toUpperCase(Locale.getDefault()), first, 2 * i + 1);
                first = 2 * i + 2;
            }
        }
        // Built apart and assigned at the end, so load never refills a store that getLines handed
        // out before.
        lines = store;
    }

    public IntPairStore getLines() {
        return lines;
    }
}
