/*
 * Hosts the planet view with a time bar and a night overlay on top, and wires one
 * DatePositionModel to both, so that date changes reach the view and the bar. The body and display
 * mode come from intent extras; without extras a default object is shown in display mode 1. The
 * button handlers move the controller's date by a fixed field and amount, or reset it to the
 * current time and place, and the controller state is saved in the instance bundle.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.DefaultObjectProvider;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DurationFieldType;

public class PlanetOpenGLViewActivity extends AppCompatActivity {
    private DatePositionModel controller;
    private PlanetOpenGLView planetView;
    private TimeBarView timeBar;

    private void showCurrentTimeToast() {
        Toast.makeText(this, getString(R.string.SetToCurrentTime), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JodaTimeAndroid.init(this);
        setContentView(R.layout.planet_opengl_view);
        timeBar = new TimeBarView(this, null);
        controller = new DatePositionModel(this);
        controller.initFromBundle(bundle, this, true);
        planetView = findViewById(R.id.planetOpenGLView);
        planetView.addListener(timeBar);
        controller.addListener(timeBar);
        controller.addListener(planetView);
        Bundle extras = getIntent().getExtras();
        getWindow().setFormat(1);
        if (extras != null) {
            String name = extras.getString("SolarSystemObjectName");
            int displayMode = extras.getInt("DisplayMode");
            // Extras select the body by name and the display mode, with pinch zoom (zoom mode 0)
            // and a scale of 0.5.
            planetView.setup(
                    (CelestialBody) CelestialObjectFactory.getObject(this, name, null),
                    displayMode, 0, 0.5D, controller
            );
        } else {
            String defaultObjectName = new DefaultObjectProvider().getDefaultObjectName();
            planetView.setup(
                    (CelestialBody) CelestialObjectFactory.getObject(this, defaultObjectName, null),
                    1, 0, 0.6000000238418579D, controller
            );
        }

        addContentView(timeBar, new ViewGroup.LayoutParams(-1, -1));
        planetView.requestFocus();
        planetView.setFocusableInTouchMode(true);
        timeBar.setDatePositionModel(controller);
        controller.resume(this, true);
        addContentView(new NightLayout(this, null), new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.planetviewopengl_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        controller.removeListener(timeBar);
        controller.removeListener(planetView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toggleTimeBar) {
            controller.toggleTimeButtons(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        controller.saveState(bundle);
        controller.saveDate(bundle);
    }

    public void setM1dListener(View view) {
        controller.adjustField(this, DurationFieldType.days(), -1, false);
    }

    public void setM1hListener(View view) {
        controller.adjustField(this, DurationFieldType.hours(), -1, false);
    }

    /**
     * Steps back one month; the one-minute step is setM1minListener.
     */
    public void setM1mListener(View view) {
        controller.adjustField(this, DurationFieldType.months(), -1, false);
    }

    public void setM1minListener(View view) {
        controller.adjustField(this, DurationFieldType.minutes(), -1, false);
    }

    /**
     * A week is expressed as 7 days.
     */
    public void setM1wListener(View view) {
        controller.adjustField(this, DurationFieldType.days(), -7, false);
    }

    public void setM1yListener(View view) {
        controller.adjustField(this, DurationFieldType.years(), -1, false);
    }
    /**
     * Takes the current date and the place held by LocationHolder, pushes both to the controller,
     * and confirms with a toast.
     */
    public void setNowListener(View view) {
        CurrentDate now = CurrentDate.getInstance(this);
        LocationHolder h = LocationHolder.getInstance(this,true);
        now.setPlace(h.getPlace());
        controller.setDateTimeAndPosition(this, now.getDateTime(), h.getPlace(), false);
        showCurrentTimeToast();
    }

    public void setP1dListener(View view) {
        controller.adjustField(this, DurationFieldType.days(), 1, false);
    }

    public void setP1hListener(View view) {
        controller.adjustField(this, DurationFieldType.hours(), 1, false);
    }

    /**
     * Steps forward one month; the one-minute step is setP1minListener.
     */
    public void setP1mListener(View view) {
        controller.adjustField(this, DurationFieldType.months(), 1, false);
    }

    public void setP1minListener(View view) {
        controller.adjustField(this, DurationFieldType.minutes(), 1, false);
    }

    public void setP1wListener(View view) {
        controller.adjustField(this, DurationFieldType.days(), 7, false);
    }

    public void setP1yListener(View view) {
        controller.adjustField(this, DurationFieldType.years(), 1, false);
    }
}
