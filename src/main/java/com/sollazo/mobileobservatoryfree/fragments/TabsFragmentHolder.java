package com.sollazo.mobileobservatoryfree.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.MessageListener;
import com.sollazo.mobileobservatoryfree.tools.ReclickableTabHost;

import java.util.LinkedHashMap;
import java.util.Objects;

@SuppressLint("NewApi")
public class TabsFragmentHolder extends Fragment implements TabHost.OnTabChangeListener, MessageListener, BooleanListener, ReclickableTabHost.OnSameTabClickedListener {
	private LinearLayout tabIcons;
	private HorizontalScrollView tabScroll;
	private FrameLayout tabContent;
	private ReclickableTabHost tabHost;
	private String currentTab = "blubb";
	private DatePositionModel controller;
	private final Handler handler = new Handler();
	private View rootView;
	private final LinkedHashMap<String, AbstractSubPageFragment> tabFragments = new LinkedHashMap<String, AbstractSubPageFragment>();
	private final LinkedHashMap<String, Integer> tabIndexes = new LinkedHashMap<String, Integer>();
	private int tabCount = 0;
	private boolean iconsVisible = true;

	@Override
	public View B0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tabs_fragment, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		tabHost = (ReclickableTabHost) rootView.findViewById(android.R.id.tabhost);
		tabContent = (FrameLayout) rootView.findViewById(R.id.realtabcontent);
		tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
		tabIcons = (LinearLayout) rootView.findViewById(R.id.linearLayoutTabIcons);

		tabHost.setOnSameTabClickedListener(this);

		return rootView;
	}

	@Override
	public void C0() {
		controller.removeListener((BooleanListener) this);
		tabHost.setOnTabChangedListener(null);
		tabHost.removeOnSameTabClickedListener();
		super.C0();
	}

	@Override
	public void E0() {
		super.E0();
	}

	@Override
	public void x0(Bundle savedInstanceState) {
		super.x0(savedInstanceState);
		L1(true);
		if(savedInstanceState != null) {
			currentTab = savedInstanceState.getString("tab");
		}
	}

	@Override
	public void T0(Bundle outState) {
		super.T0(outState);
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	@Override
	public void t0(Activity activity) {
		super.t0(activity);
	}

	@Override
	public void r0(Bundle savedInstanceState) {
		super.r0(savedInstanceState);
	}

	@Override
	public void N0() {
		super.N0();
	}

	@Override
	public void S0() {
		super.S0();
		if(tabFragments == null)
			return;
		final boolean showTabIcons = tabFragments.get(currentTab).isTimeVisible() && tabCount > 1 && tabFragments.get(currentTab).getTabIndex()==0;
		setTabIconsVisibility(showTabIcons ? View.VISIBLE : View.GONE);
		onFlagChanged(controller.getFlag());
		scheduleScroll();
	}

	@Override
	public void U0() {
		super.U0();
		super.S0();
	}

	@Override
	public void onSameTabClicked() {
	}

	// Scrolls the tab strip so that the current tab is centered
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if(tabScroll != null) {
				TabWidget tabW = tabHost.getTabWidget();
				View selectedTabView = tabW.getChildAt(tabIndexes.get(currentTab));
				int distanceToScroll = selectedTabView.getLeft() - rootView.getWidth()/2 + selectedTabView.getWidth()/2;
				tabScroll.smoothScrollTo(distanceToScroll,0);
			}
		}
	};

	private void scheduleScroll() {
		try {
			handler.postDelayed(scrollRunnable, 500);
		} catch(Exception e) {
		}
	}

	@Override
	public void onFlagChanged(boolean changeFlag) {
		final boolean showTabIcons = !changeFlag && tabFragments.get(currentTab).isTimeVisible() && tabCount >= 2;
		setTabIconsVisibility(showTabIcons ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onMessage(String message) {
		if(message == null)
			return;
		if(!tabFragments.containsKey(message)) {
			selectCurrentTab();
			return;
		}
		if(Objects.equals(message, currentTab))
			return;
		currentTab = message;
		tabHost.setCurrentTabByTag(currentTab);
	}

	private void selectCurrentTab() {
		onMessage(tabHost.getCurrentTabTag());
	}

	private void setTabIconsVisibility(int visibility) {
		if(tabIcons != null){
			tabIcons.setVisibility(visibility);
		}
	}

	@Override
	public void onTabChanged(String tabName) {
		onMessage(tabName);
		showTabFragment(tabName, controller.getDatePosition());
		currentTab = tabName;
		scheduleScroll();
	}

	private void showTabFragment(String tabName, DatePosition datePosition) {
		if(tabName == null)
			return;
		final FragmentManager fm = M();
		if(fm.Z(tabName) != null) {
			tabFragments.get(tabName).setCurrentDate(datePosition, false);
			return;
		} else {
			try {
				final FragmentTransaction ft = fm.j();
				ft.r(R.id.realtabcontent, tabFragments.get(tabName), tabName);
				ft.h();
			} catch(Exception e) {
			}
		}
		if(tabFragments.get(tabName).isTimeVisible() && tabCount > 1 && tabFragments.get(tabName).getTabIndex()==0)
			setTabIconsVisibility(View.VISIBLE);
		else
			setTabIconsVisibility(View.GONE);
	}

}
