/*
 * An activity that shows a scrolling, selectable dump of the log: readLog runs logcat on a
 * background thread, and the text is handed back to the UI thread for display.
 */
package com.sollazo.mobileobservatoryfree;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Shows the app's log (logcat) for testers; SplashScreen opens it in its log dialog mode
public class LogCatReader extends AppCompatActivity {
    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        logText = new TextView(this);
        logText.setTextIsSelectable(true);
        scrollView.addView(logText);
        setContentView(scrollView);
        // exec and the read loop block until logcat exits, so they stay off the UI thread; setText
        // has to run on it.
        new Thread(() -> {
            String log = readLog();
            runOnUiThread(() -> logText.setText(log));
        }).start();
    }

    // The log lines written so far
    static String readLog() {
        StringBuilder builder = new StringBuilder();
        try {
            // -d dumps the buffer and exits, which ends the read loop; -v time puts the time on
            // each line. On IOException the message is added after any lines already read.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line).append('\n');
            }
        } catch (IOException e) {
            builder.append(e.getMessage());
        }
        return builder.toString();
    }
}
