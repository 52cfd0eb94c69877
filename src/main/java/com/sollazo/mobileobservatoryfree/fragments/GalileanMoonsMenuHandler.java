/*
 * Gives the Galilean moons spiral a menu whose Help item opens a framed help dialog with the moon
 * spiral text and the Jupiter moon descriptions from ObjectDescriptionDatabase.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.draw.FramedDialogs;
import com.sollazo.mobileobservatoryfree.ephemerisview.HelpDialogBuilder;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

/**
 * The menu of the spiral of Jupiter's Galilean moons: its help explains the spiral.
 */
public class GalileanMoonsMenuHandler implements MenuHandler {

	/**
	 * Nothing is added at this step; updateMenu builds the menu from its resource.
	 */
	@Override
	public void inflateMenu(Context context, Menu menu, MenuInflater inflater, CelestialObject celestialObject) {
	}

	@Override
	public void updateMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.galileian_moons_menu, menu);
	}

	@Override
	public boolean onItemSelected(MenuItem item, Context context, CelestialObject celestialObject,
			DatePositionModel controller, LayoutHost host) {
		// Only Help is handled here; returning false leaves every other item to other handlers.
		if (item.getItemId() == R.id.Help) {
			ObjectDescriptionDatabase database = ObjectDescriptionDatabase.getInstance(context);
			HelpDialogBuilder helpDialogBuilder = new HelpDialogBuilder(context, celestialObject, controller, false,
					database.getJupiterMoons(context));
			helpDialogBuilder.setText(R.string.MoonSpiral);
			FramedDialogs.showFramedDialog(context, helpDialogBuilder.build());
			return true;
		}
		return false;
	}

	@Override
	public boolean isMenuVisible() {
		return true;
	}
}
