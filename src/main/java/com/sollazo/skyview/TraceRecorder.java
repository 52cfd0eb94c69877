package com.sollazo.skyview;

import java.util.HashMap;

public class TraceRecorder {

    public TraceRecorder() {
        new HashMap<>();
    }

    public void start(String s) {
    }

    public void stop(String s) {
    }
}
