package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

import java.nio.IntBuffer;

/**
 * The icon of a menu tile (stored by its ordinal in the menu items database, column MenuItemIcon):
 * a celestial object drawn for the current date, or one of the app's pictures.
 */
public enum CelestialObjectInfoView {
	/**
	 * The menu database stores tiles by ordinal: keep this order and add new constants only at the
	 * end.
	 */
	CelestialObjectInformationView(R.drawable.icon_star),
	SkyView(R.drawable.skydome128),
	CurrentLocation(R.drawable.icon_current_location),
	SolarSystem(R.drawable.icon_solarsystem),
	Events(R.drawable.ic_tab_calendar),
	ObjectList(R.drawable.icon_deep_sky_types),
	Favorites(R.drawable.rating_important),
	Sun(R.drawable.raw_sun),
	Moon(R.drawable.image_moon_full_small),
	JupiterMoons(R.drawable.four_moons),
	SaturnMoons(R.drawable.small_image_saturn),
	ArtificialSatellite(R.drawable.iss_128),
	Earth(R.drawable.small_image_earth),
	Twilight(R.drawable.ic_tab_twilight),
	SolarEclipse(R.drawable.icon_solar_eclipse_partial),
	LunarEclipse(R.drawable.icon_lunar_eclipse_total),
	Search(R.drawable.icon_search_map),
	Websites(R.drawable.menu_button_web_links),
	Downloads(R.drawable.menu_item_download),
	Notifications(R.drawable.ic_notifications),
	Preferences(R.drawable.ic_action_settings);

	private static final int IMAGE_SIZE = 256;

	private final int drawableId;

	CelestialObjectInfoView(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	/**
	 * The tile's picture: the object rendered for the date when this is an object tile and the object
	 * is known, otherwise the icon of this kind.
	 */
	public Drawable createDrawable(Context context, CelestialObject celestialObject, DatePosition datePosition,
			Bitmap bitmap, IntBuffer pixelBuffer) {
		// Only the object information tile draws an object; every other tile, and a missing object
		// or date, uses the icon.
		if (this == CelestialObjectInformationView && celestialObject != null && datePosition != null) {
			Bitmap image = celestialObject.renderImage(context, datePosition, bitmap, pixelBuffer, IMAGE_SIZE, IMAGE_SIZE, 0, 1, true, false);
			// A rendering that gives no image falls back to the tile's icon.
			if (image != null) {
				return new BitmapDrawable(context.getResources(), image);
			}
		}
		return ContextCompat.getDrawable(context, drawableId);
	}
}
