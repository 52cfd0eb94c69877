package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The cards of the dashboard (home page). The dashboard database keeps a card by its ordinal;
 * the resource id is the view type under which the dashboard adapter builds the card's view.
 */
public enum DashboardItem {
	/**
	 * The dashboard database keeps cards by ordinal: keep this order and add new cards at the end.
	 * The third number is the adapter's view type, one per card.
	 */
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

	// --- added for fragments ---
	// the picture of the card in the dialog that adds cards to the dashboard
	public int getIconResId() {
		switch (this) {
			case EarthMap:
				return R.drawable.small_image_earth;
			case Planisphere:
				return R.drawable.icon_constellation;
			case JupiterMoons:
				return R.drawable.small_image_jupiter;
			case SaturnMoons:
				return R.drawable.small_image_saturn;
			case TwilightTimes:
				return R.drawable.ic_tab_twilight;
			case SunCurrentActivity:
				return R.drawable.image_sun_loading;
			// GeneralData, and any card not listed, gets the overview icon.
			case GeneralData:
			default:
				return R.drawable.ic_tab_overview;
		}
	}
	// --- end fragments ---
}
