/*
 * Shows four solar values in titled fields: sunspot number, visible sunspots, X-ray flux and radio
 * flux. start marks every field as loading and launches a SolarDataFetcher, whose listener fills
 * the fields when data arrives. stop cancels the fetcher if one was started. Missing or unreadable
 * data falls back to placeholder values rather than leaving the fields untouched.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.tools.SolarDataFetcher;

public class SunDataView extends RelativeLayout {
	
	private final LargeValueTitleField sunspotNumberField;
	private final LargeValueTitleField visibleSpotsField;
	private final LargeValueTitleField xRayFluxField;
	private final LargeValueTitleField radioFluxField;
	private SolarDataFetcher sunDataSource;

	public SunDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.sun_data_view, this);
		
		sunspotNumberField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldSunspotNumber);
		visibleSpotsField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldVisibleSunspots);
		xRayFluxField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldXRayFlux);
		radioFluxField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldRadioFlux);
		
		sunspotNumberField.setTitle(ColumnField.SunspotNumber);
		visibleSpotsField.setTitle(ColumnField.VisibleSunspots);
		radioFluxField.setTitle(ColumnField.RadioFlux);
		xRayFluxField.setTitle(ColumnField.XRayFlux);
	}

	/**
	 * Any exception while filling the fields, including one caused by a partly filled SolarData,
	 * switches every field to the placeholders.
	 */
	private final SolarDataFetcher.SolarDataListener sunDataListener = new SolarDataFetcher.SolarDataListener() {		
		@Override
		public void onSolarDataReady(SolarDataFetcher.SolarData solarData) {
			try {
				setSunspotNumber(solarData);
			} catch (Exception ex) {
				setSunspotNumber(null);
			}
		}
	};
	
	private void setSunspotNumber(SolarDataFetcher.SolarData solarData) {
		
		// Null data writes placeholders to all four fields together, so no field keeps an older
		// value.
		if (solarData == null) {
			
			sunspotNumberField.setDoubleValue(ColumnField.SunspotNumber, -99.999f);
			visibleSpotsField.setDoubleValue(ColumnField.VisibleSunspots, -99.999f);
			radioFluxField.setDoubleValue(ColumnField.RadioFlux, -99.999f);
			xRayFluxField.setStringValue(ColumnField.XRayFlux, "-");
			
		} else {
			
			sunspotNumberField.setDoubleValue(ColumnField.SunspotNumber, solarData.sunspots);
			// Visible spots are derived, not fetched: the sunspot number divided by 15.0, so 150
			// becomes 10.0.
			visibleSpotsField.setDoubleValue(ColumnField.VisibleSunspots, solarData.sunspots / 15.0);
			radioFluxField.setDoubleValue(ColumnField.RadioFlux, solarData.solarFlux);
			xRayFluxField.setStringValue(ColumnField.XRayFlux, solarData.xRayFlux);
		}
	}

	/**
	 * Does nothing if start was never called.
	 */
	public void stop() {
		if (sunDataSource != null) {
			sunDataSource.cancel();
		}
	}

	public void start() {
		sunspotNumberField.setProgressVisible(true);
		visibleSpotsField.setProgressVisible(true);
		xRayFluxField.setProgressVisible(true);
		radioFluxField.setProgressVisible(true);
		
		// Each start creates a new fetcher and replaces the stored reference, so stop cancels only
		// the most recent one.
		sunDataSource = new SolarDataFetcher(sunDataListener);
		sunDataSource.start();
	}
}
