package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The cards of the dashboard (home page). The dashboard database keeps a card by its ordinal;
 * the resource id is the view type under which the dashboard adapter builds the card's view.
 */
public enum DashboardItem {
	GeneralData(R.string.GeneralData, R.string.GeneralData, 1),
	EarthMap(R.string.EarthMap, R.string.EarthMapTwilight, 2),
	Planisphere(R.string.Planisphere, R.string.SkyView, 3),
	JupiterMoons(R.string.JupiterMoons, R.string.MoonPositions, 4),
	SaturnMoons(R.string.SaturnMoons, R.string.MoonPositions, 5),
	TwilightTimes(R.string.Twilight, R.string.TwilightDiagram, 6),
	SunCurrentActivity(R.string.SolarActivity, R.string.Sun, 7);

	private final int titleId;
	private final int subtitleId;
	private final int resourceId;

	DashboardItem(int titleId, int subtitleId, int resourceId) {
		this.titleId = titleId;
		this.subtitleId = subtitleId;
		this.resourceId = resourceId;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getSubtitleId() {
		return subtitleId;
	}

	/** The view type of the card in the dashboard adapter. */
	public int getResourceId() {
		return resourceId;
	}
}
