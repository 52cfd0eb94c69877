/*
 * Produces a list of Vector3 points for drawing a body's path, either by stepping a copy of the
 * body through time or by reading a raw text resource. buildTrail starts 500 days before the given
 * moment and adds one point per step until the longitude has turned through a full circle, the
 * body is 100 or more from the sun, or 10000 steps are taken. Both loaders clear the shared list
 * first, and getPoints hands out that live list.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OrbitLoader {
    private List<Vector3> orbitPoints = new ArrayList<Vector3>();

    public void buildTrail(CelestialObject body, DatePosition position) {
        if (body == null)
            return;

        orbitPoints.clear();

        // Works on a copy so the caller's body keeps its state while it is moved through time.
        body = body.copy();

        if (body == null || !CelestialObjectFactory.hasOrbit(body.getKey()))

            return;

        DatePosition start = position.copy();

        // Starting 500 days back places the given moment inside the trail.
        start.addToField(org.joda.time.DurationFieldType.days(), -500);
        body.getCoordinates(start);

        double lastLong = body.getOrigin().getLongitude();
        int index = 0;

        body.compareRightAscension(position);

        float totalLong = 0f;
        // Steps forward until one full revolution is covered, the body is too far out or the step limit is hit
        do {
            // The body with this key is set up through MoonCalculator.setup; every other body
            // through prepare.
            if (!body.getKey().equals("ID10SolarSystem1"))
                body.prepare(start);
            else
                ((MoonCalculator) body).setup(start);

            Vector3 origin = body.getOrigin();

            orbitPoints.add(new Vector3(origin.getLongitude() % (2f * (float) Math.PI), origin.getLatitude(), origin.getRadius()));

            // The step is 1000 divided by the speed, in hours, clamped to 1..100000; a speed of 10
            // gives 100, a zero speed gives Integer.MAX_VALUE after the cast and so 100000, and a
            // negative speed gives 1.
            int gap = Math.min(100000, Math.max(1, (int) (1000D / body.getSpeed(start))));

            double delta = origin.getLongitude() - lastLong;
            // Wraps the change into -π..π so crossing zero counts as a small step: from 6.2 to 0.1
            // gives -6.1, which becomes about 0.18.
            if (delta < -(float) Math.PI)
                delta += 2f * (float) Math.PI;
            else if (delta > (float) Math.PI)
                delta -= 2f * (float) Math.PI;
            totalLong = (float) (totalLong + Math.abs(delta));
            lastLong = origin.getLongitude();

            start.addToField(org.joda.time.DurationFieldType.hours(), gap);
        } while (++index < 10000 && body.getDistanceSun() < 100.0 && totalLong <= 2f * (float) Math.PI);
    }

    public List<Vector3> getPoints() {
        return orbitPoints;
    }

    public void loadOrbitResource(Context context, int resourceId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    dataInputStream));

            orbitPoints.clear();

            String strLine;

            while ((strLine = br.readLine()) != null) {
                // Splits on runs of whitespace; fields 4 and 5 are angles in degrees turned into
                // radians and field 6 is the radius, so a line with fewer than seven fields fails.
                String[] lineParts = strLine.split("\\s+");

                double theta = Double.parseDouble(lineParts[4])
                        * 0.017453292519943295;
                double theta2 = Double.parseDouble(lineParts[5])
                        * 0.017453292519943295;
                double radius = Double.parseDouble(lineParts[6]);

                orbitPoints.add(new Vector3(theta, theta2, radius));
            }

            br.close();
            dataInputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // Any read or parse failure becomes an Error, so a bad resource stops the app.
            throw new Error("Could not read PlanetOrbit file");
        }
    }
}
