/*
 * Compound view showing Jupiter's four large moons through a MoonDraw view, with an optional
 * events list and two altitude readouts. setup must run before refresh: it inflates the layout,
 * wires the reset and orientation buttons, and fills the RenderBatch that both MoonDraw and the
 * events view are given. Each refresh recomputes moon positions for the date, renders the batch,
 * updates the events selection unless events are hidden, and writes the altitudes of Jupiter and
 * of the body from SunCalculator.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.celestial.MoonPositions;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.nio.IntBuffer;

@SuppressLint("NewApi")
public class JupiterMoons extends RelativeLayout {

    /**
     * Filled once in setup and shared with moonDraw and eventsView; refresh renders it again for
     * each date.
     */
    private final RenderBatch moonSystem = new RenderBatch();
    /**
     * Both buffers stay null and are passed to render unchanged.
     */
    private final Bitmap bitmapBuffer = null;
    private final IntBuffer intBuffer = null;
    private final Context context;
    /**
     * Reused by every refresh; computeAltAz writes its results into them.
     */
    private final Vector3 altitudeFirst = new Vector3();
    private final Vector3 altitudeSecond = new Vector3();

    private MoonDraw moonDraw;
    private MoonEventsView eventsView;
    private MoonPositions moonPositions;
    private Jupiter planetInfo;
    private boolean eventsHidden = false;
    private final SunCalculator secondPlanetInfo = new SunCalculator();

    public JupiterMoons(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns this so that construction and setup can be chained.
     */
    public JupiterMoons setup(DatePositionModel datePositionModel, boolean widget, boolean disableTouch) {
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.jupiter_moons, this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final ImageView resetView = findViewById(R.id.imageViewReset);
        final SwapEastWestButton eastWestButton = findViewById(R.id.swapEastWestButton);
        final SwapNorthSouthButton northSouthButton = findViewById(R.id.swapNorthSouthButton);
        moonDraw = findViewById(R.id.basisMoonDraw);
        eventsView = findViewById(R.id.moonEventsView);
        moonDraw.setTouchDisabled(disableTouch);

        planetInfo = new Jupiter();
        moonPositions = new MoonPositions();

        // Reset restores the drawing and both direction buttons together, so the buttons' state
        // matches what the drawing shows.
        resetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moonDraw.reset();
                eastWestButton.reset();
                northSouthButton.reset();
            }
        });

        northSouthButton.setOnNorthSouthClickedListener(new SwapNorthSouthButton.NorthSouthListener() {
            @Override
            public void onOrientationChanged(boolean isNorth) {
                moonDraw.setOrientationNorthSouth(isNorth);
            }
        });

        eastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {
            @Override
            public void onOrientationChanged(boolean isEast) {
                moonDraw.setOrientationEastWest(isEast);
            }
        });

        moonSystem.init(planetInfo, R.string.Jupiter, 71492, 153189.34F / 200,
                200, -1);
        moonSystem.addItem(BodyCatalog.BodyType.Io, 7500);
        moonSystem.addItem(BodyCatalog.BodyType.Europa, 6000);
        moonSystem.addItem(BodyCatalog.BodyType.Ganymede, 9000);
        moonSystem.addItem(BodyCatalog.BodyType.Callisto, 6000);

        // Called after the four moons are added, so MoonDraw receives a batch that already holds
        // all of them.
        moonDraw.init(moonSystem, 4000000f, false, 2);

        // In widget mode the events view is hidden and never bound, and refresh then skips it.
        eventsHidden = widget;
        if (eventsHidden) {
            eventsView.setVisibility(GONE);
        } else{
            eventsView.setVisibility(VISIBLE);
            eventsView.bind(datePositionModel, moonSystem, moonDraw);
        }

        return this;
    }

    /**
     * dateChanged is passed only to the events view.
     */
    public void refresh(DatePosition datePosition, boolean dateChanged) {
        moonPositions.update(datePosition, true);

        moonSystem.render(context, datePosition, bitmapBuffer, intBuffer);
        moonDraw.setMoonPositions(moonPositions.getPositions());
        if (!eventsHidden)
            eventsView.setSelectedEvent(datePosition, dateChanged);

        // Altitudes come back in radians and are multiplied by 180/π before formatting; for
        // example, 0.5 radians becomes about 28.65 degrees.
        AstroMath.computeAltAz(datePosition, planetInfo.getCoordinates(datePosition), altitudeFirst,
                ObjectCoordinatesManager.ephemerisSourceB);

        AstroMath.computeAltAz(datePosition, secondPlanetInfo.getCoordinates(datePosition), altitudeSecond,
                ObjectCoordinatesManager.ephemerisSourceB);

        TextView altitude = findViewById(R.id.textViewPlanetAlt);
        altitude.setText(context.getString(R.string.ObjectValue, planetInfo.getName(context),
                context.getString(R.string.Altitude),
                Formatter.formatDegrees(altitudeFirst.getAltitude() * 57.29577951308232, 0)));

        TextView altitude2 = findViewById(R.id.textViewSunAlt);
        altitude2.setText(context.getString(R.string.ObjectValue, secondPlanetInfo.getName(context),
                context.getString(R.string.Altitude),
                Formatter.formatDegrees(altitudeSecond.getAltitude() * 57.29577951308232, 0)));

        // Redraws this layout with the new positions and texts.
        invalidate();
    }
}
