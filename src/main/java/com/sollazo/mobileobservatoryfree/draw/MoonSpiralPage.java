/*
 * Builds, on first request, a vertical layout with a horizontal progress bar above a plot inflated
 * from the jupiter_moons_spiral layout, and ties that plot's buttons and MoonSpiralDraw to a
 * SpiralState. setup fills a RenderBatch with Saturn and five of its moons, hands it and the date
 * model to the draw view, and gives the SpiralState the draw view and a MoonsModel. The draw view
 * reports its size back through onSizeChanged, which SpiralState stores; updateDate then passes a
 * date and the progress bar to SpiralState. getView has to run first: until setup has found the
 * draw view, updateDate does nothing.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MoonsModel;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;

/**
 * The spiral of Saturn's great moons (Enceladus to Titan) over the coming days: the Saturn counterpart of
 * JupiterMoonsSpiralView, as a page with a progress bar above the plot.
 */
@SuppressLint("NewApi")
public class MoonSpiralPage implements MoonSpiralDraw.OnSizeChangedListener {
    private final Context context;
    private final DatePositionModel model;
    private final CelestialObject planet;
    private final RenderBatch moonData = new RenderBatch();
    private final SpiralState spiralState = new SpiralState();
    private LinearLayout layout;
    private ProgressBar progressBar;
    private MoonSpiralDraw moonSpiralDraw;

    public MoonSpiralPage(Context context, CelestialObject planet, DatePositionModel model, boolean extendedSize) {
        this.context = context;
        // A null planet is replaced by a new SaturnPlanet, so the batch set up later always has a
        // body.
        this.planet = planet != null ? planet : new SaturnPlanet();
        this.model = model;
    }

    @Override
    public void onSizeChanged(int plotHeight, int secondsPerPixel) {
        spiralState.setSize(plotHeight, secondsPerPixel);
    }

    /** The page's view, built on first use. */
    public View getView() {
        // Built once: later calls return the same layout, and setup with its listeners never runs
        // twice.
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout plot = new RelativeLayout(context);
            plot.setWillNotDraw(false);
            // Inflating with plot as the root adds the layout's children straight into plot, which
            // is where setup looks up the buttons and the draw view.
            LayoutInflater.from(context).inflate(R.layout.jupiter_moons_spiral, plot);
            plot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            layout.addView(plot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            setup(plot);
            // With no model the page starts empty, and the spiral is first computed only when
            // updateDate is called from outside.
            if (model != null) {
                updateDate(model.getDatePosition());
            }
        }
        return layout;
    }

    private void setup(View plot) {
        ImageView reset = (ImageView) plot.findViewById(R.id.imageViewReset);
        // Kept final because the reset listener below also resets this button.
        final SwapEastWestButton swapEastWestButton = (SwapEastWestButton) plot.findViewById(R.id.swapEastWestButton);
        ShowVisibilityButton showVisibilityButton = (ShowVisibilityButton) plot.findViewById(R.id.showVisibilityButton);
        moonSpiralDraw = (MoonSpiralDraw) plot.findViewById(R.id.basisMoonSpiralDraw);
        // Without the draw view no listener is wired and moonSpiralDraw stays null, which makes
        // every later updateDate return at once.
        if (moonSpiralDraw == null) {
            return;
        }
        if (swapEastWestButton != null) {
            swapEastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {
                @Override
                public void onOrientationChanged(boolean on) {
                    moonSpiralDraw.setOrientationEastWest(on);
                }
            });
        }
        if (showVisibilityButton != null) {
            showVisibilityButton.setOnShowVisibilityClickedListener(new ShowVisibilityButton.ShowVisibilityListener() {
                @Override
                public void onShowVisibilityChanged(boolean on) {
                    moonSpiralDraw.setShowVisibility(on);
                }
            });
        }
        if (reset != null) {
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls resetView and then resets the swap button, so the button is reset
                    // whenever the plot is.
                    moonSpiralDraw.resetView();
                    if (swapEastWestButton != null) {
                        swapEastWestButton.reset();
                    }
                }
            });
        }
        // Saturn's equatorial radius (km) and the scale of the plot out to Titan's orbit, as in SaturnMoons
        moonData.init(planet, R.string.Saturn, 60268f, 301340f / 300, 300, -1);
        // Moons are added from Enceladus out to Titan, one addItem call per moon.
        moonData.addItem(BodyCatalog.BodyType.Enceladus, 5000f);
        moonData.addItem(BodyCatalog.BodyType.Tethys, 6000f);
        moonData.addItem(BodyCatalog.BodyType.Dione, 7000f);
        moonData.addItem(BodyCatalog.BodyType.Rhea, 8000f);
        moonData.addItem(BodyCatalog.BodyType.Titan, 10000f);

        // the plot's width in km, out past Titan's orbit (1.22 million km), as SaturnMoons' drawing
        moonSpiralDraw.setup(model, moonData, 3E6f, false, 2);
        moonSpiralDraw.setSaturn(true);
        moonSpiralDraw.setDrawRedSpot(false);
        // Registering this page routes the draw view's size changes to onSizeChanged and from
        // there to SpiralState.
        moonSpiralDraw.setOnSizeChangedListener(this);
        // SpiralState receives the draw view and a fresh MoonsModel here, before any date can
        // reach it, because updateDate is blocked until moonSpiralDraw is set.
        spiralState.setMoonSpiralDraw(moonSpiralDraw);
        spiralState.setMoonPositions(new MoonsModel());
    }

    /** Computes the spiral for the date (in the background, shown by the progress bar). */
    public void updateDate(DatePosition datePosition) {
        // A null date, or a page whose view was never built, leaves the plot as it is.
        if (datePosition == null || moonSpiralDraw == null) {
            return;
        }
        // progressBar is null until getView has run, but then moonSpiralDraw is null too and this
        // line is not reached.
        spiralState.update(datePosition, progressBar);
    }
}
