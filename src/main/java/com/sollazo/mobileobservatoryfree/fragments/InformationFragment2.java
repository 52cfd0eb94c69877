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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.StateSaver;
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView;
import com.sollazo.mobileobservatoryfree.draw.MenuAction;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.ephemerisview.BasisInformationView;
import com.sollazo.mobileobservatoryfree.tools.PreviousObjectsList;

/**
 * The tab of an object's page that shows a BasisInformationView: its sections (names, rise and set, position,
 * data tables, ...) as the rows of a list, loaded for the model's time, with the time slider below.
 * CelestialPageFactory opens the overview tabs of the objects with it; InformationFragment shows the
 * single-view pages (BasisInformationPanel).
 */
public class InformationFragment2 extends AbstractSubPageFragment implements StateSaver {

	private BasisInformationView informationView;
	private LinearLayout contentLayout;
	private RecyclerView sectionsView;
	private TimeSliderView timeSlider;

	private MenuFactory.MenuType optionsMenuType;
	private MenuHandler optionsMenuHandler;

	public static InformationFragment2 newInstance(Context context, BasisInformationView model, int menuIndex,
			boolean scrollable) {
		Bundle args = new Bundle();
		InformationFragment2 fragment = new InformationFragment2();
		args.putParcelable("basisInformationView", model);
		args.putBoolean("isScroll", scrollable);
		fragment.setArguments(args);
		fragment.setupView(context, model, menuIndex);
		return fragment;
	}

	public void setupView(Context context, BasisInformationView model, int menuIndex) {
		super.init(context, context.getString(model.getTitleResId()), menuIndex, model.getTitleResId(),
				model.getHelpResId());
		this.informationView = model;
		this.tabId = model.getViewTag();
	}

	public InformationFragment2 setOptionsMenuInterface(MenuFactory.MenuType menuType) {
		this.optionsMenuType = menuType;
		optionsMenuHandler = MenuFactory.createMenu(optionsMenuType);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		informationView = (BasisInformationView) getArguments().getParcelable("basisInformationView");
		this.tabId = informationView.getViewTag();

		if (savedInstanceState != null && savedInstanceState.get("optionsMenuInterfaceType") != null)
			setOptionsMenuInterface((MenuFactory.MenuType) savedInstanceState.get("optionsMenuInterfaceType"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("InformationFragment2", "onCreateView " + this.hashCode());

		// the list scrolls by itself, so the page does not
		View view = inflater.inflate(R.layout.information_fragment_noscroll, null);
		contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		timeSlider = (TimeSliderView) view.findViewById(R.id.timeSliderView);

		sectionsView = new RecyclerView(inflater.getContext());
		sectionsView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		contentLayout.addView(sectionsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (optionsMenuHandler != null && optionsMenuHandler.isMenuVisible())
			setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		informationView.onLayoutChanged(fragmentManagerView);

		PreviousObjectsList recentObjectsService = PreviousObjectsList.getInstance(getContext(), false,
				this.datePosition);
		recentObjectsService.addRecent(getContext(), informationView.getEphemerisModel(getContext()));

		if (sectionsView != null) {
			// the sections are built for the page's object and loaded for the model's time
			informationView.show(getContext(), pageModel, timeSlider);
			informationView.initSections(getContext(), pageModel);
			sectionsView.setAdapter(informationView.getSections());
			informationView.refreshSections(pageModel.getDatePosition());
		}
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean initializeUT) {
		super.setCurrentDate(datePosition, initializeUT);
		if (informationView.getSections() != null)
			informationView.refreshSections(datePosition);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (informationView.getSections() != null)
			informationView.refreshSections(pageModel.getDatePosition());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (optionsMenuHandler != null)
			optionsMenuHandler.updateMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);

		if (optionsMenuHandler != null)
			optionsMenuHandler.inflateMenu(getContext(), menu, inflater,
					informationView.getEphemerisModel(getContext()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (optionsMenuHandler != null && optionsMenuHandler.onItemSelected(item, getContext(),
				informationView.getEphemerisModel(getContext()), pageModel, fragmentManagerView))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		pageModel.addListener(this);
		informationView.updateTimeSlider();

		pageModel.stopLiveTime();
		if (isLiveTimeActivated())
			pageModel.startLiveTime(getContext(), 5000L);
		informationView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		informationView.onHide(pageModel);
		informationView.releaseTimeSlider();
		if (informationView.getSections() != null)
			informationView.onPause();
		pageModel.removeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("optionsMenuInterfaceType", optionsMenuType);
	}

	@Override
	protected MenuItemData getActivePage() {
		if (isSubFragment)
			return null;

		try {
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
}
