package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.os.Bundle;

import com.sollazo.mobileobservatoryfree.ephemerisview.BasisInformationView;

/**
 * The tab of an object's page that shows a BasisInformationView: its sections (names, rise and set, position,
 * data tables, ...) as the rows of a list, loaded for the model's time, with the time slider below.
 * CelestialPageFactory opens the overview tabs of the objects with it. It is an InformationFragment whose view
 * puts its sections into a list (BasisInformationView.show); the list scrolls by itself, so the page does not.
 */
public class InformationFragment2 extends InformationFragment {

	public static InformationFragment2 newInstance(Context context, BasisInformationView model, int menuIndex,
			boolean scrollable) {
		Bundle args = new Bundle();
		InformationFragment2 fragment = new InformationFragment2();
		args.putParcelable("basisInformationView", model);
		// Page scrolling stays off for this tab: the view's list does the scrolling.
		args.putBoolean("isScroll", false);
		fragment.setArguments(args);
		fragment.setupView(context, model, menuIndex, false);
		return fragment;
	}

	/**
	 * Returns this, so it can be chained after newInstance.
	 */
	public InformationFragment2 setOptionsMenuInterface(MenuFactory.MenuType menuType) {
		setOptionsMenuType(menuType);
		return this;
	}
}
