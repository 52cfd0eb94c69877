package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.SolarDataFetcher;

// The Sun's physical ephemeris for the time, and its current activity (sunspot number and the
// 10.7 cm radio flux) fetched from the solar data server when asked for.
public class PhysicalSunLoader extends EphemerisLoader<PhysicalSunLoader.SunInfo> {
    public class SunInfo extends EphemerisData {
        public double magnitude;
        // degrees, as the table's ARC cells take it
        public double angularDiameter;
    }

    public static class SolarData {
        public double sunspotNumber;
        // solar flux units
        public double radioFlux;
        // the GOES X-ray background class (such as "B1.0"); "-" when the server gives none
        public String xRayFlux = "-";
    }

    public interface SolarDataListener {
        // data is null when the server could not be reached
        void onSolarData(SolarData data);
    }

    private SolarDataListener solarDataListener;
    private SolarDataFetcher fetcher;

    public PhysicalSunLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new SunInfo();
        }
        // The Sun is placed for the time before its magnitude and diameter are read.
        ephemeris.getCoordinates(time);
        result.magnitude = ephemeris.getMagnitude();
        // Arc seconds to degrees: 1920" gives about 0.533.
        result.angularDiameter = ephemeris.getAngularDiameter() / 3600.0;
    }

    /**
     * Setting a listener starts a fetch at once.
     */
    public void setSolarDataListener(SolarDataListener listener) {
        solarDataListener = listener;
        refresh();
    }

    // fetches the current solar activity again
    public void refresh() {
        // Any fetch still running is cancelled before a new one starts.
        if (fetcher != null)
            fetcher.cancel();
        fetcher = new SolarDataFetcher(new SolarDataFetcher.SolarDataListener() {
            @Override
            public void onSolarDataReady(SolarDataFetcher.SolarData fetched) {
                // The listener is read when the answer arrives, so it goes to the one set last;
                // none set drops it.
                if (solarDataListener == null)
                    return;
                // An answer of null is passed on as null.
                SolarData data = null;
                if (fetched != null) {
                    data = new SolarData();
                    data.sunspotNumber = fetched.sunspots;
                    data.radioFlux = fetched.solarFlux;
                    // An empty X-ray class keeps "-".
                    if (fetched.xRayFlux != null && fetched.xRayFlux.length() > 0)
                        data.xRayFlux = fetched.xRayFlux;
                }
                solarDataListener.onSolarData(data);
            }
        });
        fetcher.start();
    }
}
