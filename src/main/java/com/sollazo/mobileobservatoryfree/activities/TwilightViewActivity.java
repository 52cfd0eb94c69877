/*
 * Shows a fullscreen twilight diagram for the date and position restored from the saved state.
 * When the launching intent sets SHOW_CELESTIAL_OBJECT, a rise/set layer is added. The diagram
 * gets a copied DatePosition once, in onCreate. It then follows the controller only between
 * onResume and onPause, the same span during which the NightLayout is registered.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.RiseSetCalculator;
import com.sollazo.mobileobservatoryfree.draw.TwilightCache;
import com.sollazo.mobileobservatoryfree.draw.TwilightDiagramView;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;

import net.danlew.android.joda.JodaTimeAndroid;

public class TwilightViewActivity extends AppCompatActivity {
    private TwilightDiagramView diagramView;
    private final Handler handler = new Handler();
    /**
     * Posting this task redraws the diagram on the handler's thread; refreshDiagram also removes
     * any further pending posts of it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshDiagram();
        }
    };
    private DatePositionModel frameController;
    private boolean showCelestialObject = false;

    /**
     * invalidate only schedules a redraw on the next frame. Removing pending callbacks means
     * repeated posts collapse into this one refresh.
     */
    private void refreshDiagram() {
        diagramView.invalidate();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JodaTimeAndroid.init(this);

        final Bundle extras = getIntent().getExtras();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        if (extras != null) {
            showCelestialObject = extras.getBoolean("SHOW_CELESTIAL_OBJECT", false);
        }

        // Set before setContentView, so the inflated layout already uses the chosen language.
        LanguageSetting.setLanguageForActivity(this);

        frameController = new DatePositionModel(this);
        // Restores the date and position from savedInstanceState when present, so a rotation keeps
        // the date shown in the diagram.
        frameController.initFromBundle(savedInstanceState, this, true);
        final DatePosition observatoryModel = frameController.getDatePosition().copy();

        setContentView(R.layout.twilight_view);

        diagramView = (TwilightDiagramView) findViewById(R.id.twilightDiagramView);

        // Twilight data comes from the cache file "twilight.dat"; the rise/set layer below uses
        // its own file and object key.
        final TwilightCache twilightCache = new TwilightCache(this, "twilight.dat");
        diagramView.setTwilightDiagramCalculator(twilightCache);

        if (showCelestialObject) {
            final RiseSetCalculator cache = new RiseSetCalculator(this, "celestialObjectDiagram.dat",
                    "ID10SolarSystem3");
            diagramView.setRiseSetDiagramCalculator(cache);
        }

        diagramView.setEnableTouch(true);
        diagramView.setDatePosition(observatoryModel);
    }

    @Override
    protected void onPause() {
        // Detaches the diagram so controller changes stop redrawing it while the activity is not
        // visible.
        frameController.removeListener(diagramView);

        // Assumes twilight_view contains a NightLayout with this id; onResume looks it up the same
        // way to re-register it.
        final NightLayout nightLayout = findViewById(R.id.nightLayout);
        nightLayout.unregister();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        frameController.addListener(diagramView);

        final NightLayout nightLayout = findViewById(R.id.nightLayout);
        nightLayout.register();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves only the controller state here, and onCreate reads it back through initFromBundle.
        frameController.saveState(savedInstanceState);
    }

}
