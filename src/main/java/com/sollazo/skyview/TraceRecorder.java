package com.sollazo.skyview;

import java.util.HashMap;

public class TraceRecorder {

    public TraceRecorder() {
        new HashMap<>();
    }

    public void record(String s) {
    }

    public void note(String s) {
    }
}
