/*
 * Declares the handler contract for an options menu: whether it is visible, updating and inflating
 * it for a selected celestial object, and handling a chosen item.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

interface MenuHandler {	
	boolean isMenuVisible();
	void updateMenu (Menu menu, MenuInflater inflater);
	void inflateMenu(Context context, Menu menu, MenuInflater inflater, CelestialObject selectedObject);
	/**
	 * Receives the object, date and position model and layout host along with the chosen item, so
	 * the handler can act on that choice.
	 */
	boolean onItemSelected(MenuItem item, Context context, CelestialObject object, DatePositionModel position, LayoutHost host);
}
