/*
 * Shows one AbstractSubPageFragment per tab of a ReclickableTabHost inside the realtabcontent
 * frame, keeping currentTab as the shared key into tabFragments and tabIndexes. A tab change, or a
 * tag sent through onMessage, selects the tab. The tab's fragment is then either swapped into the
 * frame or, if already added, handed the controller's date position. A delayed runnable centers
 * the selected tab in the horizontal strip. The icon row's visibility is recomputed from the
 * current fragment, the tab count and the controller's fullscreen flag.
 */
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
	/**
	 * Until onCreate restores a saved tag or a tab change sets it, a value absent from
	 * tabFragments makes onResume return early and scrollRunnable do nothing.
	 */
	private String currentTab = "blubb";
	private DatePositionModel controller;
	private final Handler handler = new Handler();
	private View rootView;
	private final LinkedHashMap<String, AbstractSubPageFragment> tabFragments = new LinkedHashMap<String, AbstractSubPageFragment>();
	/**
	 * Each tab's child position in the TabWidget, which scrollRunnable uses to find the view to
	 * center.
	 */
	private final LinkedHashMap<String, Integer> tabIndexes = new LinkedHashMap<String, Integer>();
	private int tabCount = 0;
	private boolean iconsVisible = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tabs_fragment, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		tabHost = (ReclickableTabHost) rootView.findViewById(android.R.id.tabhost);
		tabContent = (FrameLayout) rootView.findViewById(R.id.realtabcontent);
		tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
		tabIcons = (LinearLayout) rootView.findViewById(R.id.linearLayoutTabIcons);

		// Paired with removeOnSameTabClickedListener in onDestroy.
		tabHost.setOnSameTabClickedListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the controller so it no longer calls onFlagChanged after destruction.
		if(controller != null)
			controller.removeBooleanListener((BooleanListener) this);
		tabHost.setOnTabChangedListener(null);
		tabHost.removeOnSameTabClickedListener();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		if(savedInstanceState != null) {
			currentTab = savedInstanceState.getString("tab");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the host's visible tag rather than currentTab; onCreate reads it back under the
		// same key.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!tabFragments.containsKey(currentTab))
			return;
		// All three must hold, e.g. tabCount 3 with the fragment at tab index 1 hides the icons.
		final boolean showTabIcons = tabFragments.get(currentTab).isTimeVisible() && tabCount > 1 && tabFragments.get(currentTab).getTabIndex()==0;
		setTabIconsVisibility(showTabIcons ? View.VISIBLE : View.GONE);
		// onFlagChanged recomputes visibility from fullscreen, time visibility and tab count, and
		// its result replaces the one just set.
		onFlagChanged(controller.isFullscreen());
		scheduleScroll();
	}

	@Override
	public void onStart() {
		super.onStart();
		super.onResume();
	}

	@Override
	public void onSameTabClicked() {
	}

	// Scrolls the tab strip so that the current tab is centered
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if(tabScroll != null && tabIndexes.containsKey(currentTab)) {
				TabWidget tabW = tabHost.getTabWidget();
				View selectedTabView = tabW.getChildAt(tabIndexes.get(currentTab));
				// Example: tab left 600, tab width 200, root width 1000 gives 600 - 500 + 100 =
				// 200, so the tab's center (700) lands 500 px into the view, its middle.
				int distanceToScroll = selectedTabView.getLeft() - rootView.getWidth()/2 + selectedTabView.getWidth()/2;
				tabScroll.smoothScrollTo(distanceToScroll,0);
			}
		}
	};

	private void scheduleScroll() {
		try {
			// Each call posts again without removing earlier posts, so quick successive calls can
			// run the scroll several times.
			handler.postDelayed(scrollRunnable, 500);
		} catch(Exception e) {
		}
	}

	@Override
	public void onFlagChanged(boolean changeFlag) {
		// Fullscreen (true) always hides the icons; unlike onResume, the tab index is not checked.
		final boolean showTabIcons = !changeFlag && tabFragments.get(currentTab).isTimeVisible() && tabCount >= 2;
		setTabIconsVisibility(showTabIcons ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onMessage(String message) {
		if(message == null)
			return;
		// Unknown tag: re-sends the host's current tag through selectCurrentTab. Recursion stops
		// after one level, since that tag either is known or equals itself.
		if(!tabFragments.containsKey(message)) {
			if(!Objects.equals(message, tabHost.getCurrentTabTag()))
				selectCurrentTab();
			return;
		}
		// Already selected, so the host is not asked to select it again.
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
		// Runs even for tags not in tabFragments; showTabFragment only returns early on null.
		showTabFragment(tabName, controller.getDatePosition());
		// onMessage has set this already for known tags; this also records unknown ones.
		currentTab = tabName;
		scheduleScroll();
	}

	private void showTabFragment(String tabName, DatePosition datePosition) {
		if(tabName == null)
			return;
		final FragmentManager fm = getFragmentManager();
		// A fragment already added under this tag only receives the date; the return skips the
		// icon update below.
		if(fm.findFragmentByTag(tabName) != null) {
			tabFragments.get(tabName).setCurrentDate(datePosition, false);
			return;
		} else {
			try {
				final FragmentTransaction ft = fm.beginTransaction();
				// Tagged with the tab name so the findFragmentByTag check above finds it on the
				// next switch.
				ft.replace(R.id.realtabcontent, tabFragments.get(tabName), tabName);
				ft.commit();
			} catch(Exception e) {
			}
		}
		if(tabFragments.get(tabName).isTimeVisible() && tabCount > 1 && tabFragments.get(tabName).getTabIndex()==0)
			setTabIconsVisibility(View.VISIBLE);
		else
			setTabIconsVisibility(View.GONE);
	}

}
