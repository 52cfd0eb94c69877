package com.sollazo.mobileobservatoryfree.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.draw.ColumnSetDialogFragment;
import com.sollazo.mobileobservatoryfree.mylistview.MyListView;
import com.sollazo.mobileobservatoryfree.mylistview.ObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectsContainer;
import com.sollazo.mobileobservatoryfree.tools.ChangeFilter;
import com.sollazo.mobileobservatoryfree.tools.ObjectListFilter;
import com.sollazo.mobileobservatoryfree.tools.ObjectSelectionListener;

import java.util.ArrayList;

/**
 * The base of the object list pages (favourites, seen-it, history, tonight's best, the catalogue lists):
 * a MyListView with its ObjectListAdapter, the list's type, the filter and sort state kept per list (under
 * the list's prefix key), the options menu of the lists and the task that loads the objects.
 */
public abstract class AbstractObjectListFragment extends AbstractSubPageFragment
		implements OnResultListener, ObjectSelectionListener {

	private static final String SORT_FIELD_KEY = "ObjectListSortField";
	private static final String SORT_DIRECTION_KEY = "ObjectListSortDirection";

	private ObjectListLauncher.ObjectListType objectListType;
	private MyListView myListView;
	private TextView filterTypeView;
	private MenuItem actionMenuItem;
	private MenuItem menuItemDefaultSorting;
	private ObjectListFilter newObjectListFilter;
	private ObjectListAdapter objectAdapter;
	private CelestialObjectsContainer celestialObjectsContainer;
	private GestureDetector gestureDetector;
	private String prefixKey;
	private String searchKey;
	private boolean tonightsBest;
	private boolean statusHidden;
	private boolean hasImageBitmaps = true;
	private boolean showColumnHeaders = true;
	private boolean showActionBarMenu = true;
	private boolean colorBackground;
	private int columnsSetIndex;
	protected boolean firstLoad = true;

	/** Names the page after its list type and sets the list's source and filter. */
	public abstract void initObjectListType(Context context, ObjectListLauncher.ObjectListType objectListType);

	/** Lets the user choose the set of columns. */
	public abstract void showSelectParameters();

	/** Forgets the views looked up for the current view hierarchy. */
	public abstract void clearCache();

	public ObjectListLauncher.ObjectListType getObjectListType() {
		return objectListType;
	}

	public void setObjectListType(ObjectListLauncher.ObjectListType objectListType) {
		this.objectListType = objectListType;
	}

	/** A page the fragment manager recreates (rotation, activity recreated) names itself again from its "objectListType" argument. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (objectListType == null && getArguments() != null && getArguments().getSerializable("objectListType") != null)
			initObjectListType(requireContext(), (ObjectListLauncher.ObjectListType) getArguments().getSerializable("objectListType"));
		if (celestialObjectsContainer == null && getArguments() != null && getArguments().getString("constellation") != null)
			setConstellationAbbreviation(getArguments().getString("constellation"));
	}

	/** The page's view: the list and its filter line (ObjectListFragment's own view adds the add button). */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_object_list_fragment, container, false);
		myListView = view.findViewById(R.id.myListView);
		filterTypeView = view.findViewById(R.id.textViewFilterType);
		Fragment columnsDialog = getParentFragmentManager().findFragmentByTag("ColumnsSelectionDialogFragment");
		if (columnsDialog != null)
			((ColumnSetDialogFragment) columnsDialog).setListFragment(this);
		return view;
	}

	public MyListView getMyListView() {
		return myListView;
	}

	public void setMyListView(MyListView myListView) {
		this.myListView = myListView;
	}

	public void setFilterTypeView(TextView filterTypeView) {
		this.filterTypeView = filterTypeView;
		if (filterTypeView != null && statusHidden) {
			filterTypeView.setVisibility(View.GONE);
		}
	}

	public MenuItem getActionMenuItem() {
		return actionMenuItem;
	}

	public void setActionMenuItem(MenuItem actionMenuItem) {
		this.actionMenuItem = actionMenuItem;
	}

	public void setMenuItemDefaultSorting(MenuItem menuItem) {
		this.menuItemDefaultSorting = menuItem;
		menuItem.setVisible(getSortField() != null);
	}

	public ObjectListFilter getNewObjectListFilter() {
		return newObjectListFilter;
	}

	public void setNewObjectListFilter(ObjectListFilter filter) {
		this.newObjectListFilter = filter;
		if (objectAdapter != null) {
			objectAdapter.setSearchFilter(filter);
		}
	}

	public ObjectListAdapter getObjectAdapter() {
		return objectAdapter;
	}

	public void setObjectAdapter(ObjectListAdapter objectAdapter) {
		this.objectAdapter = objectAdapter;
		// a new time or place may reach the adapter before its first load hands it to the list (its filter then ends the loading row)
		if (objectAdapter != null && myListView != null)
			objectAdapter.setLoadingView(myListView);
	}

	/** Where the objects of a user's list come from (favourites, seen-it, history). */
	public void setCelestialObjectsContainer(CelestialObjectsContainer container) {
		this.celestialObjectsContainer = container;
	}

	/** The key under which this list keeps its filter and sort settings. */
	public String getPrefixKey() {
		if (prefixKey == null && objectListType != null) {
			return objectListType.toString();
		}
		return prefixKey;
	}

	public void setPrefixKey(String prefixKey) {
		this.prefixKey = prefixKey;
	}

	/** The key of the list's own search (its tab id). */
	public void setSearchUnused(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setTonightsBest(boolean tonightsBest) {
		this.tonightsBest = tonightsBest;
	}

	/** Hides the line that names the active filter. */
	public void setStatusHidden(boolean statusHidden) {
		this.statusHidden = statusHidden;
		if (filterTypeView != null) {
			filterTypeView.setVisibility(statusHidden ? View.GONE : View.VISIBLE);
		}
	}

	public boolean hasImageBitmapsFlag() {
		return hasImageBitmaps;
	}

	public void setHasImageBitmaps(boolean hasImageBitmaps) {
		this.hasImageBitmaps = hasImageBitmaps;
	}

	public boolean getShowColumnHeaders() {
		return showColumnHeaders;
	}

	public boolean getShowActionBarMenu() {
		return showActionBarMenu;
	}

	public boolean isColorBackground() {
		return colorBackground;
	}

	public int getColumnsSetIndex() {
		return columnsSetIndex;
	}

	/** The chosen set of columns, kept for the next start (tonight's best lists keep their own). */
	public void setColumnsSetIndex(int index) {
		this.columnsSetIndex = index;
		if (preferences != null) {
			preferences.edit().putInt(tonightsBest ? "TonightsBestColumnsSetIndex" : "ColumnsSetIndex", index).apply();
		}
	}

	/** The name of the column the list is sorted by, or null for the list's own order. */
	public String getSortField() {
		return preferences == null ? null : preferences.getString(SORT_FIELD_KEY + getPrefixKey(), null);
	}

	public int getSortDirection() {
		return preferences == null ? 0 : preferences.getInt(SORT_DIRECTION_KEY + getPrefixKey(), 0);
	}

	/** A plain detector for the list rows; the list view hands it its touches. */
	public GestureDetector getGestureDetector() {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener());
		}
		return gestureDetector;
	}

	/** The list's sorting changed (MyListView): keep it for the list and offer "default sorting". */
	@Override
	public void onResult(boolean sorted, String sortFieldName, int sortOrder) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (sorted) {
				editor.putString(SORT_FIELD_KEY + getPrefixKey(), sortFieldName);
				editor.putInt(SORT_DIRECTION_KEY + getPrefixKey(), sortOrder);
			} else {
				editor.remove(SORT_FIELD_KEY + getPrefixKey());
				editor.remove(SORT_DIRECTION_KEY + getPrefixKey());
			}
			editor.apply();
		}
		if (menuItemDefaultSorting != null) {
			menuItemDefaultSorting.setVisible(sorted);
		}
	}

	/** An object was added to or removed from the list's container. */
	@Override
	public void onObjectSelected(CelestialObject celestialObject, boolean added, int position) {
		if (objectAdapter == null || celestialObject == null) {
			return;
		}
		if (added) {
			objectAdapter.add(celestialObject);
		} else {
			objectAdapter.remove(celestialObject);
		}
		objectAdapter.notifyDataSetChanged();
	}

	/** Removes the other pages' entries before the list adds its own. */
	public void setupMenu(Menu menu) {
		menu.clear();
	}

	/** Shows whether a filter is on: the filter button's state and the filter's name. */
	public void updateFilterView(boolean filterActive) {
		if (actionMenuItem != null) {
			actionMenuItem.setChecked(filterActive);
			if (actionMenuItem.getActionView() != null) {
				actionMenuItem.getActionView().setActivated(filterActive);
			}
		}
		if (filterTypeView != null && newObjectListFilter != null && getContext() != null) {
			filterTypeView.setText(filterActive ? newObjectListFilter.getTitle(getContext()) : "");
			filterTypeView.setVisibility(filterActive && !statusHidden ? View.VISIBLE : View.GONE);
		}
	}

	/** Chooses one of the prepared filters of the list. */
	protected void showFilterSettings() {
		final Context context = requireContext();
		final String[] choices = {
				context.getString(R.string.ShowObjectsAboveHorizon),
				context.getString(R.string.ShowObjectsVisibleNow),
				context.getString(R.string.ShowObjectsVisibleAbove10),
				context.getString(R.string.ShowObjectsVisibleUnaided) + " (" + context.getString(R.string.ShowObjectsVisibleNow) + ")",
				context.getString(R.string.ShowObjectsVisibleUnaided)};
		new AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
				.setItems(choices, (dialog, which) -> {
					applyFilter(which);
					refreshList();
				})
				.setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
				.show();
	}

	/** Writes one of the prepared filters under the list's keys. */
	private void applyFilter(int which) {
		String suffix = getPrefixKey();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(ObjectListFilter.getUseFilterKey() + suffix, true);
		switch (which) {
			case 0: // above the horizon
				editor.putInt(ObjectListFilter.getFilterTypeKey() + suffix, 0);
				editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, false);
				editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, true);
				editor.putFloat(ObjectListFilter.getAltitudeKey() + suffix, 0.0f);
				break;
			case 1: // visible now
				editor.putInt(ObjectListFilter.getFilterTypeKey() + suffix, 1);
				editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, false);
				editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, false);
				break;
			case 2: // higher than 10 degrees
				editor.putInt(ObjectListFilter.getFilterTypeKey() + suffix, 0);
				editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, false);
				editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, true);
				editor.putFloat(ObjectListFilter.getAltitudeKey() + suffix, 10.0f);
				break;
			case 3: // to the unaided eye, now
				editor.putInt(ObjectListFilter.getFilterTypeKey() + suffix, 1);
				editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, true);
				editor.putFloat(ObjectListFilter.getMaxMagnitudeKey() + suffix, 6.0f);
				editor.putFloat(ObjectListFilter.getMinMagnitudeKey() + suffix, -30.0f);
				editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, false);
				break;
			default: // to the unaided eye
				editor.putInt(ObjectListFilter.getFilterTypeKey() + suffix, 0);
				editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, true);
				editor.putFloat(ObjectListFilter.getMaxMagnitudeKey() + suffix, 6.0f);
				editor.putFloat(ObjectListFilter.getMinMagnitudeKey() + suffix, -30.0f);
				editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, false);
				break;
		}
		editor.commit();
	}

	private void refreshList() {
		if (newObjectListFilter != null && getContext() != null) {
			updateFilterView(newObjectListFilter.isAvailable(getContext()));
		}
		if (objectAdapter != null) {
			objectAdapter.refresh();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.DefaultSorting) {
			if (myListView != null) {
				myListView.clearSort(true, true);
			}
			return true;
		} else if (id == R.id.FilterActive) {
			String suffix = getPrefixKey();
			if (preferences.getInt(ObjectListFilter.getFilterTypeKey() + suffix, 0) == 0
					&& !preferences.getBoolean(ObjectListFilter.getUseMagnitudeKey() + suffix, false)
					&& !preferences.getBoolean(ObjectListFilter.getUseAltitudeKey() + suffix, false)) {
				// a filter can only be switched on once a criterion is chosen
				Toast.makeText(getContext(), R.string.PleaseSelectFilterFirst, Toast.LENGTH_LONG).show();
			} else {
				boolean filterActive = newObjectListFilter.isAvailable(getContext());
				preferences.edit().putBoolean(ObjectListFilter.getUseFilterKey() + suffix, !filterActive).commit();
				refreshList();
			}
			return true;
		} else if (id == R.id.FilterSettings) {
			showFilterSettings();
			return true;
		} else if (id == R.id.SelectParameters) {
			showSelectParameters();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (celestialObjectsContainer != null) {
			celestialObjectsContainer.setObject(this);
		}
		// the list follows the filter and column settings the menus and dialogs write
		if (myListView != null) {
			myListView.registerPreferences();
		}
	}

	@Override
	public void onDestroyView() {
		if (myListView != null) {
			myListView.unregisterPreferences();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (celestialObjectsContainer != null) {
			celestialObjectsContainer.updateObject(this);
		}
		super.onPause();
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		boolean reload = shouldReload(datePosition);
		super.setCurrentDate(datePosition, repaint);
		if (objectAdapter != null) {
			objectAdapter.setObserverState(datePosition);
			if (reload && celestialObjectsContainer == null && isResumed()) {
				new LoadObjectsTask(null, tonightsBest).execute();
			}
		}
	}

	/**
	 * Loads the list's objects in the background: those of its container (the user's lists) or those
	 * that the list type collects for the page's time and place, and hands them to the list view.
	 */
	protected class LoadObjectsTask extends AsyncTask<Void, Void, ArrayList<CelestialObject>> {
		private final Bundle savedInstanceState;
		private final boolean showReport;
		private final Context appContext;
		private final DatePosition position;

		public LoadObjectsTask(Bundle savedInstanceState, boolean showReport) {
			this.savedInstanceState = savedInstanceState;
			this.showReport = showReport;
			this.appContext = requireContext().getApplicationContext();
			this.position = getDatePosition() == null ? null : getDatePosition().copy();
		}

		@Override
		protected void onPreExecute() {
			if (myListView != null) {
				myListView.setLoading(true);
			}
		}

		@Override
		protected ArrayList<CelestialObject> doInBackground(Void... voids) {
			ObjectList list;
			if (celestialObjectsContainer != null) {
				list = celestialObjectsContainer.getObjects();
			} else {
				list = ObjectListLauncher.forType(objectListType).createList(appContext, pageModel);
				if (list instanceof ChangeFilter && position != null) {
					((ChangeFilter) list).updateIfChanged(position, true);
				}
			}
			ArrayList<CelestialObject> objects = new ArrayList<>();
			if (list != null) {
				for (Object item : list.getItems()) {
					if (item instanceof CelestialObject) {
						objects.add((CelestialObject) item);
					}
				}
			}
			return objects;
		}

		@Override
		protected void onPostExecute(ArrayList<CelestialObject> objects) {
			if (!isAdded() || objectAdapter == null) {
				return;
			}
			objectAdapter.clear();
			objectAdapter.addAll(objects);
			if (myListView != null) {
				myListView.setDataAdapter(objectAdapter, true);
				myListView.setGestureScanner(getGestureDetector());
				if (savedInstanceState == null) {
					myListView.restoreSort(getSortField(), getSortDirection());
				}
				myListView.setLoading(false);
			}
			// after the list view is handed to the adapter: its filter may publish at once and refresh the visible rows
			if (position != null) {
				objectAdapter.setObserverState(position);
			}
			if (showReport) {
				objectAdapter.showCompleteReport(true);
			}
			if (newObjectListFilter != null) {
				updateFilterView(newObjectListFilter.isAvailable(appContext));
			}
			firstLoad = false;
		}
	}

	// --- added for shell ---
	/** The constellation pages (CelestialPageFactory) list the stars or the deep sky objects of one constellation. */
	public void setConstellationAbbreviation(String abbreviation) {
		setCelestialObjectsContainer(new ConstellationObjects(abbreviation));
		if (getArguments() != null) // kept for the page the fragment manager recreates (onCreate)
			getArguments().putString("constellation", abbreviation);
	}

	// The objects of one constellation, read for the page's time: its stars from the star catalogue (to the
	// catalogue's limit, magnitude 6.5) or, for the deep sky list, its objects from the deep sky table
	private class ConstellationObjects extends CelestialObjectsContainer {
		private final String abbreviation;

		ConstellationObjects(String abbreviation) {
			this.abbreviation = abbreviation;
		}

		@Override
		public ObjectList getObjects() {
			ObjectList objects = new ObjectList();
			Context context = getContext();
			if (context == null || abbreviation == null)
				return objects;
			if (getObjectListType() == ObjectListLauncher.ObjectListType.CONSTELLATION_DEEPSKY)
				com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog.getInstance(context)
						.fillConstellation(abbreviation, objects, getDatePosition());
			else
				com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper.Companion.getInstance(context)
						.getConstellationStars(abbreviation, 6.5f, objects, getDatePosition());
			return objects;
		}

		@Override
		public int getPosition() {
			return getObjectListType() == null ? R.string.Stars : getObjectListType().getTitleResId();
		}

		// the catalogues are read only: nothing is kept that could be reset, and the lists never change
		@Override
		public void reset() {
		}

		@Override
		public void setObject(ObjectSelectionListener item) {
		}

		@Override
		public void updateObject(ObjectSelectionListener item) {
		}

		// no store of its own: nothing to back up or restore
		@Override
		public boolean isVisibleInMode(Context context, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f) {
			return false;
		}

		@Override
		public boolean isVisibleAtNight(Context context, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f) {
			return false;
		}
	}
	// --- end shell ---
}
