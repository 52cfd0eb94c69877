package com.sollazo.skyview;

import java.util.HashMap;

/**
 * start and stop do nothing. begin and end time sections by label, and one label holds one open
 * start at a time.
 */
public class TraceRecorder {

    public TraceRecorder() {
        new HashMap<>();
    }

    public void start(String s) {
    }

    public void stop(String s) {
    }

    private final HashMap<String, Long> startTimes = new HashMap<>();

    /** Marks the start of the named section. */
    public void begin(String label) {
        // A repeated begin for the same label restarts its timing.
        startTimes.put(label, android.os.SystemClock.elapsedRealtime());
    }

    /** Ends the named section and logs its duration; returns it in milliseconds, -1 when it was never begun. */
    public long end(String label) {
        // Removing the label pairs each begin with one end, so a second end returns -1.
        Long started = startTimes.remove(label);
        if (started == null) {
            return -1L;
        }
        long elapsed = android.os.SystemClock.elapsedRealtime() - started;
        android.util.Log.d("TraceRecorder", label + ": " + elapsed + " ms");
        return elapsed;
    }
}
