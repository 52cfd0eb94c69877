package com.sollazo.mobileobservatoryfree.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.CometCatalog;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;

/**
 * The object search page: while a name is typed, the solar system bodies, stars, constellations, deep
 * sky objects, comets, minor planets and meteor showers whose names match are listed by group. What a
 * tap does depends on where the search was opened ([ItemClickAction]).
 */
public class CelestialObjectSearchFragment extends AbstractSubPageFragment {

	/** What happens with the object the user taps. */
	public enum ItemClickAction {
		/** select it and show it centred in the sky map */
		CenterObjectSkyMap,
		/** select it in the sky map that follows the device (the view is not turned) */
		CenterObjectSkyMapLiveMode,
		/** select it and return to the zenith view */
		CenterObjectZenithView,
		/** select it and return to the page that opened the search */
		JustCenterObject,
		/** add it to the favourite objects */
		AddToFavorites
	}

	private ItemClickAction itemClickAction = ItemClickAction.CenterObjectSkyMap;
	private boolean skyMapMode;
	private boolean showSpeechSearchTip;
	private EditText searchField;
	private CelestialObjectListAdapter adapter;
	private ExpandableListView listView;
	private SearchTask searchTask;

	public static CelestialObjectSearchFragment newInstance(Context context, ItemClickAction itemClickAction) {
		CelestialObjectSearchFragment fragment = new CelestialObjectSearchFragment();
		Bundle args = new Bundle();
		args.putSerializable("itemClickAction", itemClickAction);
		fragment.setArguments(args);
		fragment.itemClickAction = itemClickAction;
		// opened with the shell (or a page of it) as context: the host a picked object returns through
		// (the shell's showFragment, which the sky views open the search with, hands none over)
		fragment.setFragmentManager((LayoutHost) context);
		fragment.init(context, "CelestialObjectSearch" + itemClickAction, R.drawable.ic_tab_menu, 0, -1);
		return fragment;
	}

	public void setSkyMapMode(boolean skyMapMode) {
		this.skyMapMode = skyMapMode;
	}

	public void setShowSpeechSearchTip(boolean showSpeechSearchTip) {
		this.showSpeechSearchTip = showSpeechSearchTip;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().getSerializable("itemClickAction") != null) {
			itemClickAction = (ItemClickAction) getArguments().getSerializable("itemClickAction");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		searchField = new EditText(context);
		searchField.setSingleLine(true);
		searchField.setHint(R.string.SelectObject);
		layout.addView(searchField);
		listView = new ExpandableListView(context);
		adapter = new CelestialObjectListAdapter(context, getDatePosition());
		listView.setAdapter(adapter);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				startSearch(s.toString());
			}
		});
		listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			onObjectClicked((CelestialObject) adapter.getChild(groupPosition, childPosition));
			return true;
		});
		if (showSpeechSearchTip) {
			Toast.makeText(context, R.string.SelectObject, Toast.LENGTH_SHORT).show();
		}
		return layout;
	}

	@Override
	public void onPause() {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		super.onPause();
	}

	private void startSearch(String query) {
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		if (query.trim().length() == 0) {
			adapter.clear();
			return;
		}
		searchTask = new SearchTask(requireContext().getApplicationContext(), query.trim(), getDatePosition());
		searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onObjectClicked(CelestialObject object) {
		if (object == null) {
			return;
		}
		Context context = requireContext();
		switch (itemClickAction) {
			case AddToFavorites:
				FavoritesList.getInstance(context, false, getDatePosition()).addFavorite(context, object);
				getParentFragmentManager().popBackStack();
				break;
			case CenterObjectSkyMap:
				if (pageModel != null) {
					pageModel.setSelectedObject(object, null);
				}
				if (fragmentManagerView != null) {
					fragmentManagerView.onSkyViewRequestedDone();
				}
				if (pageModel != null) {
					// after the page change: the sky view listens to the model again once it is shown (it stops as it leaves)
					final com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model = pageModel;
					new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> model.refreshSelectedPosition(context, false, true));
				}
				break;
			case CenterObjectSkyMapLiveMode:
				if (pageModel != null) {
					pageModel.setSelectedObject(object, null);
				}
				if (fragmentManagerView != null) {
					fragmentManagerView.onDrawerItemSelected(R.id.SkyView, 0);
				}
				break;
			case CenterObjectZenithView:
				if (pageModel != null) {
					pageModel.setSelectedObject(object, null);
				}
				if (fragmentManagerView != null) {
					fragmentManagerView.onZenithClicked();
				}
				break;
			case JustCenterObject:
			default:
				if (pageModel != null) {
					pageModel.setSelectedObject(object, null);
				}
				getParentFragmentManager().popBackStack();
				break;
		}
	}

	/** Searches the catalogues off the main thread. */
	private class SearchTask extends AsyncTask<Void, Void, GroupedAdapter> {
		private final Context context;
		private final String query;
		private final DatePosition datePosition;

		SearchTask(Context context, String query, DatePosition datePosition) {
			this.context = context;
			this.query = query;
			this.datePosition = datePosition;
		}

		@Override
		protected GroupedAdapter doInBackground(Void... voids) {
			CelestialObjectListAdapter found = new CelestialObjectListAdapter(context, datePosition);
			CelestialSearch.searchSolarSystem(context, query, found, true);
			if (isCancelled()) {
				return null;
			}
			DataBaseStarsHelper stars = DataBaseStarsHelper.Companion.getInstance(context);
			stars.searchStars(query, found, datePosition);
			stars.searchConstellations(query, found);
			DeepSkyCatalog.getInstance(context).search(query, found, datePosition);
			CometCatalog.getInstance(context).search(query, found, context);
			MinorPlanetCatalog.getInstance(context).search(query, found, context);
			MeteorShowerDatabase.getInstance(context).searchByName(query, found);
			return found;
		}

		@Override
		protected void onPostExecute(GroupedAdapter result) {
			searchTask = null;
			if (result == null || adapter == null) {
				return;
			}
			adapter.clear();
			adapter.addAllFrom(result);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}
}
