/*
 * Adds a "center in map" action to an object's menu. When it is tapped, the object is selected in
 * the DatePositionModel, the selected position is refreshed, and the LayoutHost is told to show
 * the sky view.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

/**
 * The menu of an object's information pages: "center in map" selects the object and shows it in the
 * middle of the sky map.
 */
public class ObjectMenuHandler implements MenuHandler {

	@Override
	public void inflateMenu(Context context, Menu menu, MenuInflater inflater, CelestialObject celestialObject) {
		// The findItem check stops repeated calls from adding the item twice; without an object
		// there is nothing to center.
		if (celestialObject != null && menu.findItem(R.id.imageViewCenterMap) == null) {
			menu.add(Menu.NONE, R.id.imageViewCenterMap, Menu.NONE, R.string.CenterInMap)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	@Override
	public void updateMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onItemSelected(MenuItem item, Context context, CelestialObject celestialObject,
			DatePositionModel controller, LayoutHost host) {
		// Other items, or a missing object or controller, return false so that other handlers can
		// take them.
		if (item.getItemId() != R.id.imageViewCenterMap || celestialObject == null || controller == null) {
			return false;
		}
		controller.setSelectedObject(celestialObject, null);
		controller.refreshSelectedPosition(context, false, true);
		// host may be null; the selection is still made, and only the switch to the sky view is
		// skipped.
		if (host != null) {
			host.onSkyViewRequestedDone();
		}
		return true;
	}

	@Override
	public boolean isMenuVisible() {
		return true;
	}
}
