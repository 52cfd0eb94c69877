/*
 * Polls a LocationUpdateListener about once a second and posts a Bundle to a Handler with the
 * elapsed milliseconds, an acquired flag and the last known latitude and longitude. The loop runs
 * while state is 1 and then unregisters the listener from the LocationManager; calling setState
 * with another value stops it.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LocationPollingThread extends Thread {
    Handler handler;
    LocationManager locationManager;
    LocationUpdateListener locationProvider;
    int state;
    int elapsedTime = 0;
    boolean timedOut = false;

    public LocationPollingThread(Handler h, LocationManager lm, LocationUpdateListener lp) {
        this.handler = h;
        this.locationManager = lm;
        this.locationProvider = lp;
    }

    public void setState(int s) {
        this.state = s;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Forced to 1 here, so a setState call made before start() is overwritten.
        this.state = 1;
        this.elapsedTime = 0;
        double lat = 0.0d;
        double lon = 0.0d;
        while (this.state == 1) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e("ERROR", "Thread Interrupted");
            }
            Location location = this.locationProvider.getLocation();
            // A null poll keeps the previous coordinates, which start at 0.0.
            boolean acquired = location != null;
            if (acquired) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("elapsedTime", this.elapsedTime);
                b.putBoolean("acquired", acquired);
                b.putDouble("latitude", lat);
                b.putDouble("longitude", lon);
                msg.setData(b);
                if (!this.timedOut && this.state == 1) {
                    this.handler.sendMessage(msg);
                }
            }
            // Tested before the increment, so messages go out at elapsedTime 0 through 10000,
            // eleven in all, and polling then continues silently until stopped.
            this.timedOut = this.elapsedTime >= 10000;
            this.elapsedTime += 1000;
        }
        this.locationManager.removeUpdates(this.locationProvider);
    }
}
