/*
 * Shows one BasisInformationPanel inside a sub-page fragment and forwards lifecycle events and
 * date changes to that panel. newInstance stores the panel and the scroll flag in the arguments
 * bundle and also calls setupView. onCreate reads both values back, so a fragment recreated by the
 * framework gets the same panel. onActivityCreated adds the object to the recent list and has the
 * panel fill contentLayout. onResume and onPause register and unregister the fragment with
 * pageModel. An optional MenuHandler, chosen through setOptionsMenuType and kept across saved
 * state as its MenuType, adds and handles options-menu items.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.StateSaver;
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView;
import com.sollazo.mobileobservatoryfree.draw.MenuAction;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.ephemerisview.BasisInformationPanel;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.PreviousObjectsList;

public class InformationFragment extends AbstractSubPageFragment implements StateSaver {

	/**
	 * Panel that supplies the content, title, help id, view tag and ephemeris model; assigned in
	 * setupView and again in onCreate from the arguments.
	 */
	private BasisInformationPanel informationView;
	private LinearLayout contentLayout;
	private boolean scrollable;
	/**
	 * Only read when scrollable is true, where it picks the horizontal scroll layout instead of
	 * the vertical one.
	 */
	private boolean horizontal = false;
	private TimeSliderView timeSlider;

	/**
	 * The type is kept so onSaveInstanceState can store it; the handler built from it stays null
	 * when no type was set, and every menu path then falls back to the superclass.
	 */
	private MenuFactory.MenuType optionsMenuType;
	private MenuHandler optionsMenuHandler;

	/**
	 * Fills the arguments for later recreation and runs setupView at once, so title, tab id and
	 * help id are set before the framework calls onCreate.
	 */
	public static InformationFragment newInstance(Context context, BasisInformationPanel model, int menuIndex,
			boolean scrollable) {
		Bundle args = new Bundle();
		InformationFragment fragment = new InformationFragment();
		args.putParcelable("basisInformationView", model);
		args.putBoolean("isScroll", scrollable);
		fragment.setArguments(args);
		fragment.setupView(context, model, menuIndex, scrollable);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The handler may adjust the menu before the superclass adds its items, and it inflates
		// its own items afterwards using the panel's ephemeris model.
		if (optionsMenuHandler != null)
			optionsMenuHandler.updateMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);

		if (optionsMenuHandler != null)
			optionsMenuHandler.inflateMenu(getContext(), menu, inflater,
					informationView.getEphemerisModel(getContext()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d("InformationFragment", "onCreateView " + this.hashCode());

		// Example: scrollable true with horizontal false gives simple_scoll_view, and scrollable
		// false gives information_fragment_noscroll whatever horizontal holds.
		View view = inflater
				.inflate(scrollable ? (horizontal ? R.layout.simple_scoll_view_horizontal : R.layout.simple_scoll_view)
						: R.layout.information_fragment_noscroll, null);

		contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		timeSlider = (TimeSliderView) view.findViewById(R.id.timeSliderView);

		// The options menu is requested only when a handler exists and reports itself visible.
		if (optionsMenuHandler != null && optionsMenuHandler.isMenuVisible())
			setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("InformationFragment", "onDestroy" + this.hashCode());
		// contentLayout is still null if onCreateView never ran.
		if (contentLayout != null)
			contentLayout.removeAllViews();
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean initializeUT) {
		Log.d("InformationFragment", "updateView " + datePosition);
		super.setCurrentDate(datePosition, initializeUT);
		// The superclass records the new date first, then the panel rebinds its content to that
		// position.
		informationView.bindModel(datePosition);
	}

	public void setupView(Context context, BasisInformationPanel model, int menuIndex, boolean scrollable) {
		// The title resource id of the panel is resolved to a string here, so it must name a valid
		// string resource.
		super.init(context, context.getString(model.getTitleResId()), menuIndex, model.getTitleResId(),
				model.getHelpResId());
		this.informationView = model;
		this.scrollable = scrollable;
		this.tabId = model.getViewTag();
	}

	/**
	 * Returns this for chaining; a second call replaces the handler with one built for the new
	 * type.
	 */
	public InformationFragment setOptionsMenuType(MenuFactory.MenuType optionsMenuInterfaceType2) {
		this.optionsMenuType = optionsMenuInterfaceType2;
		optionsMenuHandler = MenuFactory.createMenu(optionsMenuType);
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (optionsMenuHandler != null) {
			// The handler gets the item first, and the superclass gets it only when the handler
			// declines or is absent.
			if (optionsMenuHandler.onItemSelected(item, getContext(),
					informationView.getEphemerisModel(getContext()), pageModel, fragmentManagerView)) {
				return true;
			} else
				return super.onOptionsItemSelected(item);
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("InformationFragment", "onPause" + this.hashCode());

		// Tears down in the reverse order of onResume, ending with removal from pageModel so no
		// date updates reach a paused fragment.
		informationView.onHide(pageModel);
		informationView.releaseTimeSlider();
		informationView.onPause();
		pageModel.removeListener(this);
	}

	@Override
	public void onResume() {
		Log.d("InformationFragment", "onResume " + this.hashCode());
		super.onResume();

		pageModel.addListener(this);

		informationView.updateTimeSlider();

		// Live time is stopped on every resume and restarted with a 5000 ms period only if this
		// fragment has it switched on.
		pageModel.stopLiveTime();

		if (isLiveTimeActivated())
			pageModel.startLiveTime(getContext(), 5000L);
		informationView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("InformationFragment", "onSaveInstanceState");

		// Only the menu type is saved; onCreate rebuilds the handler from it.
		outState.putSerializable("optionsMenuInterfaceType", optionsMenuType);
	}

	@Override
	public void onStart() {
		Log.d("InformationFragment", "onStart");
		super.onStart();
	}

	@Override
	protected MenuItemData getActivePage() {
		if (isSubFragment)
			return null;

		try {
			// Builds a menu entry that reopens this object's information view, with
			// CelestialObjectId and InitialFragmentId (the page index) as key–value pairs; any
			// exception while building it yields null.
			return new MenuItemData(0L,
					informationView.getEphemerisModel(getContext()).getName(getContext()),
					informationView.getEphemerisModel(getContext()).getName(getContext()),
					CelestialObjectInfoView.CelestialObjectInformationView,
					null, FragmentKind.CelestialObjectInformationView, ActionType.ChangeFragmentCelestialObjectInfo,
					MenuAction.Object, new String[] { "CelestialObjectId",
							informationView.getEphemerisModel(getContext()).getObjectId(),
							"InitialFragmentId", Integer.toString(pageIndex) }, null);
		} catch (Exception x) {
			return null;
		}
	}

	@Override
	public void onStop() {
		Log.d("InformationFragment", "onStop");
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("InformationFragment", "onActivityCreated " + this.hashCode());
		super.onActivityCreated(savedInstanceState);

		informationView.onLayoutChanged(fragmentManagerView);

		// The object is added to the recent list before the panel builds its view.
		PreviousObjectsList recentObjectsService = PreviousObjectsList.getInstance(getContext(), false,
				this.datePosition);
		recentObjectsService.addRecent(getContext(),
				informationView.getEphemerisModel(getContext()));

		if (contentLayout != null) {
			// create the view
			informationView.show(getContext(), contentLayout, pageModel, timeSlider);
		}
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		informationView.onCreateContent(savedInstanceState, contentLayout, pageModel);
	}

	@Override
	public AbstractSubPageFragment setFragmentManager(LayoutHost context) {
		super.setFragmentManager(context);
		return this;
	}

	@Override
	public void onAttach(Context activity) {
		Log.d("InformationFragment", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("InformationFragment", "onCreate");
		// getArguments must be non-null here, so the fragment has to be created through
		// newInstance.
		scrollable = getArguments().getBoolean("isScroll");

		informationView = (BasisInformationPanel) getArguments().getParcelable("basisInformationView");
		this.tabId = informationView.getViewTag();
		if (informationView.getTitleResId() > 0) // a page the fragment manager recreates names its tab again (setupView ran only on the first)
			this.tabName = getString(informationView.getTitleResId());

		if (savedInstanceState != null && savedInstanceState.get("optionsMenuInterfaceType") != null)
			setOptionsMenuType((MenuFactory.MenuType) savedInstanceState.get("optionsMenuInterfaceType"));
	}
}
