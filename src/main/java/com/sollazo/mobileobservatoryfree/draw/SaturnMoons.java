/*
 * Builds a Saturn moon panel. setupViews inflates the moon layout, links the reset and orientation
 * buttons to the MoonDraw, and fills a RenderBatch with Saturn and five moons. refresh then
 * recomputes the moon positions for a DatePosition, passes them to MoonDraw, and shows the current
 * altitudes of Saturn and the Sun. The two methods share the planet, model, table and draw fields,
 * so setupViews must run once before any refresh. The moon-events view in the layout is hidden
 * here.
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
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog.BodyType;
import com.sollazo.mobileobservatoryfree.celestial.MoonsModel;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.nio.IntBuffer;

@SuppressLint("NewApi")
public class SaturnMoons extends RelativeLayout {

	private final Context context;
	private MoonDraw moonDraw;
	private SaturnPlanet saturnPlanet;
	private MoonsModel moonsModel;
	private final RenderBatch moonTableData = new RenderBatch();
	private final Bitmap moonBitmap = null;
	private final IntBuffer moonBuffer = null;
	/**
	 * These reused holders receive the output of each alt-az computation in refresh, and every
	 * call overwrites them, so their values hold only for the refresh that filled them.
	 */
	private final Vector3 planetAltitudeTracker = new Vector3();
	private final Vector3 sunAltitudeTracker = new Vector3();
	private final SunCalculator sunTracker = new SunCalculator();

	public SaturnMoons(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Returns this so a caller can chain the setup onto the view lookup. touchDisabled goes
	 * straight to MoonDraw.
	 */
	public SaturnMoons setupViews(boolean touchDisabled) {
		// Clears the ViewGroup flag that would otherwise skip this layout's own drawing pass.
		setWillNotDraw(false);
		LayoutInflater.from(context).inflate(R.layout.jupiter_moons, this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		ImageView imageViewReset = (ImageView) findViewById(R.id.imageViewReset);
		moonDraw = (MoonDraw) findViewById(R.id.basisMoonDraw);

		saturnPlanet = new SaturnPlanet();

		final SwapEastWestButton eastWestButton = (SwapEastWestButton) findViewById(R.id.swapEastWestButton);
		final SwapNorthSouthButton northSouthButton = (SwapNorthSouthButton) findViewById(R.id.swapNorthSouthButton);
		MoonEventsView moonEventsView = (MoonEventsView) findViewById(R.id.moonEventsView);
		moonEventsView.setVisibility(View.GONE);


		moonsModel = new MoonsModel();

		moonDraw.setTouchDisabled(touchDisabled);

		// Reset restores the drawing and both orientation buttons together, so the orientation the
		// buttons show matches the redrawn view.
		imageViewReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moonDraw.reset();
				eastWestButton.reset();
				northSouthButton.reset();
			}
		});

		northSouthButton.setOnNorthSouthClickedListener(new SwapNorthSouthButton.NorthSouthListener() {
			@Override
			public void onOrientationChanged(boolean newOrientationNorthSouth) {
				moonDraw.setOrientationNorthSouth(newOrientationNorthSouth);
			}
		});

		eastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {
			@Override
			public void onOrientationChanged(boolean newOrientationEastWest) {
				moonDraw.setOrientationEastWest(newOrientationEastWest);
			}
		});

		//init moon table
		moonTableData.init(saturnPlanet, R.string.Saturn, 60268f, 301340f / 300, 300, -1);
		// Init has already made Saturn the table's body. The five moons are then added in a fixed
		// order, each with its own float value.
		moonTableData.addItem(BodyType.Enceladus, 5000f);
		moonTableData.addItem(BodyType.Tethys, 6000f);
		moonTableData.addItem(BodyType.Dione, 7000f);
		moonTableData.addItem(BodyType.Rhea, 8000f);
		moonTableData.addItem(BodyType.Titan, 10000f);
		
		// Runs only after all five addItem calls, so MoonDraw is given the complete table.
		moonDraw.init(moonTableData, 3E6f, false, 2);

		return this;
	}

	/**
	 * The steps must keep this order. The model is updated for the date before setMoonPositions
	 * reads its positions, and the table is rendered for that same date.
	 */
	public void refresh(DatePosition datePosition) {

		moonsModel.update(datePosition, true);
		moonTableData.render(context, datePosition, moonBitmap, moonBuffer);

		moonDraw.setMoonPositions(moonsModel.getPositions());

		// Computes Saturn's horizontal coordinates for the date from ephemerisSourceB and writes
		// them into planetAltitudeTracker. The altitude read below comes from this call.
		AstroMath.computeAltAz(datePosition, saturnPlanet.getCoordinates(datePosition), planetAltitudeTracker,
				ObjectCoordinatesManager.ephemerisSourceB);

		// altitude is converted from radians to degrees for display
		TextView textViewPlanetAlt = (TextView) findViewById(R.id.textViewPlanetAlt);
		textViewPlanetAlt.setText(context.getString(R.string.ObjectValue, saturnPlanet.getName(context),
				context.getString(R.string.Altitude), Formatter.formatNumber(planetAltitudeTracker.getAltitude() * 57.29577951308232, 0)));

		// Runs the same computation for the Sun but writes into a separate holder, so Saturn's
		// altitude already shown is not overwritten.
		AstroMath.computeAltAz(datePosition, sunTracker.getCoordinates(datePosition), sunAltitudeTracker,
				ObjectCoordinatesManager.ephemerisSourceB);

		TextView textViewSunAlt = (TextView) findViewById(R.id.textViewSunAlt);
		textViewSunAlt.setText(context.getString(R.string.ObjectValue, sunTracker.getName(context),
				context.getString(R.string.Altitude), Formatter.formatNumber(sunAltitudeTracker.getAltitude() * 57.29577951308232, 0)));

		// Requests a redraw once all the child views hold the new values.
		invalidate();
	}
}
