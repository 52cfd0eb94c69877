/*
 * Hosts the Jupiter moon spiral: it inflates a layout holding the drawing view and its control
 * buttons, then configures the drawing with Jupiter and four moons. initialize must be called once
 * before use. It wires the swap, visibility and reset buttons to the MoonSpiralDraw, fills the
 * RenderBatch and hands both the drawing view and a MoonPositions source to the SpiralState. Size
 * changes of the drawing view reach SpiralState through onSizeChanged, and showProgress passes
 * date updates to the same SpiralState.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.celestial.MoonPositions;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;

@SuppressLint("NewApi")
public class JupiterMoonsSpiralView extends RelativeLayout implements MoonSpiralDraw.OnSizeChangedListener {
    private final RenderBatch moonData = new RenderBatch();
    private final SpiralState spiralState = new SpiralState();
    private MoonSpiralDraw moonSpiralDraw;
    private final Context context;

    public JupiterMoonsSpiralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onSizeChanged(int Width, int Height) {
        spiralState.setSize(Width, Height);
    }

    public void initialize(final DatePositionModel model) {
        // Lets this layout's own drawing run; a ViewGroup skips onDraw by default.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.jupiter_moons_spiral, this);
        // A software layer turns off hardware acceleration for this view and its children.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ImageView reset = (ImageView) findViewById(R.id.imageViewReset);
        SwapEastWestButton swapEastWestButton = (SwapEastWestButton) findViewById(R.id.swapEastWestButton);
        ShowVisibilityButton showVisibilityButton = (ShowVisibilityButton) findViewById(R.id.showVisibilityButton);
        moonSpiralDraw = (MoonSpiralDraw) findViewById(R.id.basisMoonSpiralDraw);


        Jupiter planet = new Jupiter();
        MoonPositions moonPositions = new MoonPositions();

        swapEastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {
            @Override
            public void onOrientationChanged(boolean on) {
                moonSpiralDraw.setOrientationEastWest(on);
            }
        });
        showVisibilityButton.setOnShowVisibilityClickedListener(new ShowVisibilityButton.ShowVisibilityListener() {
            @Override
            public void onShowVisibilityChanged(boolean on) {
                moonSpiralDraw.setShowVisibility(on);
            }
        });
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores both the drawing view and the swap button, keeping the button's
                // state in step with the orientation shown.
                moonSpiralDraw.resetView();
                swapEastWestButton.reset();
            }
        });
        // moonData is filled with the planet and then the four moons before setup receives it.
        moonData.init(planet, R.string.Jupiter, 71492f, 153189.34f / 200, 200, -1);
        moonData.addItem(BodyCatalog.BodyType.Io, 7500f);
        moonData.addItem(BodyCatalog.BodyType.Europa, 6000f);
        moonData.addItem(BodyCatalog.BodyType.Ganymede, 9000f);
        moonData.addItem(BodyCatalog.BodyType.Callisto, 6000f);

        moonSpiralDraw.setup(model, moonData, 4000f*1000f, false, 2);
        moonSpiralDraw.setOnSizeChangedListener(this);
        moonSpiralDraw.setDrawRedSpot(true);
        // SpiralState receives the drawing view and position source only here, so showProgress
        // relies on initialize having run first.
        spiralState.setMoonSpiralDraw(moonSpiralDraw);
        spiralState.setMoonPositions(moonPositions);
    }

    public void showProgress(DatePosition datePosition, ProgressBar progressBar) {
        spiralState.update(datePosition, progressBar);
    }
}
