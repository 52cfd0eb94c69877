package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.OverlayListener;
import com.sollazo.mobileobservatoryfree.draw.TimeChangeButtonsView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

/**
 * A page of the shell: it is shown in the main frame (or as a tab of SlidingTabsFragment), gets the
 * shared time/place model and the host it calls back through, and names itself for the toolbar and the
 * back stack.
 */
public abstract class AbstractSubPageFragment extends Fragment {

	protected LayoutHost fragmentManagerView;
	protected DatePositionModel pageModel;
	protected DatePosition datePosition;
	protected SharedPreferences preferences;
	protected DrawerLayout drawerLayout;
	protected TimeChangeButtonsView timeChangeButtonsView;
	protected OverlayListener modelListener;
	protected View actionBarView;
	protected Context context;

	protected String fragmentTag;
	protected String tabName = "";
	protected String titleOverride = "";
	protected int tabIcon;
	protected String tabId;
	protected int helpResId = -1;
	protected int tabIndex;
	protected int pageIndex;
	protected boolean isSubFragment;
	protected boolean isPagingEnabled = true;
	protected boolean isLiveTimeActivated;
	protected boolean hasOwnActionBar;
	protected boolean active = true;
	protected boolean updatesPaused;
	protected boolean isFirstLoad = true;
	protected boolean hideActivePage;
	/** Whether the page shows the time, so that the holder shows its time controls and tab icons. */
	protected boolean showsTime = true;
	protected boolean pageAddonDisabled;
	protected int savedTabIndex;

	/** Names the page: its tag, tab icon, title and help page (-1: none). */
	public void init(Context context, String fragmentTag, int tabIcon, int titleResId, int helpResId) {
		if (context != null) {
			this.context = context;
			// A title id of 0 or less gives an empty name.
			this.tabName = titleResId > 0 ? context.getString(titleResId) : "";
			// Preferences are opened only once; ones already set are kept.
			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}
		}
		this.fragmentTag = fragmentTag;
		this.tabIcon = tabIcon;
		// The tab id is always the fragment tag, here and in setTabInfo.
		this.tabId = fragmentTag;
		this.helpResId = helpResId;
	}

	public void setTabInfo(String fragmentTag, int tabIcon, String tabName, int helpResId) {
		this.fragmentTag = fragmentTag;
		this.tabIcon = tabIcon;
		this.tabName = tabName == null ? "" : tabName;
		this.tabId = fragmentTag;
		this.helpResId = helpResId;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public String getTabName() {
		return tabName;
	}

	public String getTabId() {
		return tabId;
	}

	public int getTabIcon() {
		return tabIcon;
	}

	public int getHelpResId() {
		return helpResId;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean isSubFragment() {
		return isSubFragment;
	}

	public void setSubFragment(boolean subFragment) {
		isSubFragment = subFragment;
	}

	public boolean isPagingEnabled() {
		return isPagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		isPagingEnabled = pagingEnabled;
	}

	public boolean isLiveTimeActivated() {
		return isLiveTimeActivated;
	}

	public DatePosition getDatePosition() {
		// The model's time and place stand in while the page has none of its own; the field itself
		// stays null.
		if (datePosition == null && pageModel != null) {
			return pageModel.getDatePosition();
		}
		return datePosition;
	}

	public DatePositionModel getModel() {
		return pageModel;
	}

	public LayoutHost getFragmentManagerView() {
		return fragmentManagerView;
	}

	public AbstractSubPageFragment setFragmentManager(LayoutHost fragmentManager) {
		this.fragmentManagerView = fragmentManager;
		return this;
	}

	public AbstractSubPageFragment setModel(DatePositionModel model) {
		this.pageModel = model;
		if (model != null) {
			// The listener is attached whichever of setModel and setModelListener comes first.
			this.datePosition = model.getDatePosition();
			if (modelListener != null) {
				model.setOverlayListener(modelListener);
			}
		}
		return this;
	}

	/** The shell listens to the overlay of the page's model (it shows the banner again). */
	public void setModelListener(OverlayListener listener) {
		this.modelListener = listener;
		if (pageModel != null) {
			pageModel.setOverlayListener(listener);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	public void setTimeChangeButtonsView(TimeChangeButtonsView timeChangeButtonsView) {
		this.timeChangeButtonsView = timeChangeButtonsView;
	}

	public void setTitleOverride(String pageTitle) {
		this.titleOverride = pageTitle == null ? "" : pageTitle;
	}

	public String getTitleOverride() {
		return titleOverride;
	}

	/** Called by the model when time or place change. */
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		this.datePosition = datePosition;
	}

	/** Whether a new time or place needs the page's data computed again (another day or place). */
	protected boolean shouldReload(DatePosition newPosition) {
		// The first call always reloads and clears isFirstLoad. After that, a new time on the same
		// day and place does not reload.
		if (isFirstLoad || datePosition == null || !datePosition.isSameDayAndPlace(newPosition)) {
			isFirstLoad = false;
			return true;
		}
		return false;
	}

	/** Puts the time and place into the arguments, so that a recreated page starts from them. */
	public void setDatePositionArgs(DatePosition datePosition) {
		this.datePosition = datePosition;
		Bundle args = getArguments();
		// The arguments are left as they are once the fragment's state is saved.
		if (args != null && datePosition != null && !isStateSaved()) {
			args.putParcelable("datePosition", datePosition);
		}
	}

	/** Whether this page is the visible tab of its holder. */
	public void setActive(boolean active) {
		// The callbacks run only on a real change and only while resumed. A change while paused is
		// recorded without a callback.
		boolean changed = this.active != active;
		this.active = active;
		if (changed && isResumed()) {
			if (active) {
				onPageShown();
			} else {
				onPageHidden();
			}
		}
	}

	/** The page became the visible tab. */
	public void onPageShown() {
	}

	/** The page is no longer the visible tab: stop its work. */
	public void onPageHidden() {
	}

	public boolean isActive() {
		return active;
	}

	public void onTabChanged(int position) {
	}

	/** The menu tile that reopens this page, or null. */
	protected MenuItemData getActivePage() {
		return null;
	}

	public boolean isTimeVisible() {
		return showsTime;
	}

	public boolean isTimeBarEnabled() {
		return true;
	}

	/** Returns true when the page used the back key itself. */
	public boolean onBackKeyPressed() {
		return false;
	}

	/** The drawer slides over the page: stop redrawing until it closes. */
	public void pauseUpdates() {
		updatesPaused = true;
	}

	public void resumeUpdates() {
		updatesPaused = false;
	}

	protected ActionBar getSupportActionBar() {
		if (getActivity() instanceof AppCompatActivity) {
			return ((AppCompatActivity) getActivity()).getSupportActionBar();
		}
		return null;
	}

	/** Shows the page's own title view in the toolbar, with the date and time of the page's model from the start. */
	public void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (actionBarView != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionBarView);
		}
		// A null or empty override falls back to the tab name.
		setSubTitle(titleOverride == null || titleOverride.equals("") ? tabName : titleOverride);
		updateTitle(getDatePosition());
	}

	public void setSubTitle(String subTitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (actionBarView != null) {
			TextView title = actionBarView.findViewById(R.id.title);
			if (title != null) {
				title.setText(subTitle);
				return;
			}
		}
		// Without the page's own title view, the action bar's subtitle is used.
		actionBar.setSubtitle(subTitle);
	}

	/** Refreshes the toolbar title for a new time or place: the page's name, the model's date and time under it. */
	public void updateTitle(DatePosition datePosition) {
		this.datePosition = datePosition;
		// Pages with their own bar, or not the visible tab, leave the title alone, but the date
		// and time are still updated.
		if (!hasOwnActionBar && active) {
			setSubTitle(titleOverride == null || titleOverride.equals("") ? tabName : titleOverride);
		}
		if (actionBarView != null && datePosition != null) {
			// actionBarView must contain textViewDate and textViewTime.
			ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(actionBarView.getContext(), datePosition);
			((TextView) actionBarView.findViewById(R.id.textViewDate)).setText(formatters.formatWeekdayAndDate(datePosition.getDateTime()));
			((TextView) actionBarView.findViewById(R.id.textViewTime)).setText(formatters.formatTime(datePosition.getDateTime()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A context given through init or setContext is kept.
		if (context == null) {
			context = getContext();
		}
		if (preferences == null && getContext() != null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		}
		if (datePosition == null && getArguments() != null) {
			// Reads what setDatePositionArgs stored, so a recreated page starts from the same time
			// and place.
			datePosition = getArguments().getParcelable("datePosition");
		}
	}

	// --- added for fragments ---
	/** A page that steps its tables by days, weeks or months applies the saved step here; the base has none. */
	public void savePageIndex() {
	}

	/** The model's time or place changed: the page shows them (setCurrentDate). */
	public void onObjectToggled(DatePosition datePosition, boolean repaint) {
		setCurrentDate(datePosition, repaint);
	}

	// hands the model's changes of time and place to the page while it is resumed; a page that is an
	// ObjectToggleListener itself registers on its own
	private final ObjectToggleListener dateListener = new ObjectToggleListener() {
		@Override
		public void onObjectToggled(DatePosition datePosition, boolean repaint) {
			AbstractSubPageFragment.this.onObjectToggled(datePosition, repaint);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Added on every resume and removed on every pause, so a paused page gets no changes of
		// time or place.
		if (pageModel != null && !(this instanceof ObjectToggleListener))
			pageModel.addListener(dateListener);
	}

	@Override
	public void onPause() {
		// The listener is removed even when it was never added, e.g. for pages that listen on
		// their own.
		if (pageModel != null)
			pageModel.removeListener(dateListener);
		super.onPause();
	}
	// --- end fragments ---
}
