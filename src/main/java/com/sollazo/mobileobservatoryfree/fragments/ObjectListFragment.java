/*
 * Shows a sortable, filterable list of celestial objects for one ObjectListType, backed by the
 * favourites container. Companion.newInstance stores the type and calls initObjectListType, which
 * sets the tab id, container and filter before the fragment is attached. onCreateView binds the
 * list, filter label and add button. onActivityCreated configures the list view and then either
 * builds the adapter and starts the first load or, when an adapter already exists, rebinds it to
 * the new view and reloads. The add button opens the object search in AddToFavorites mode, and
 * onObjectSelected adds or removes adapter rows.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher.ObjectListType;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.ColumnSetDialogFragment;
import com.sollazo.mobileobservatoryfree.mylistview.MyListView;
import com.sollazo.mobileobservatoryfree.mylistview.ObjectListAdapter;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.SkyObjectFilter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ObjectListFragment extends AbstractObjectListFragment {

    /**
     * May be null, so clearCache checks it before clearing.
     */
    private HashMap viewCache;

    /**
     * Holds newInstance. It is built through the marker constructor, which delegates to the
     * private one.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // With the action bar menu hidden, nothing is added to the menu, not even the base class
        // items.
        if (!getShowActionBarMenu()) {
            return;
        }
        setupMenu(menu);
        inflater.inflate(R.menu.object_list_modifyable, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Looked up after the base class has added its items. A menu without DefaultSorting fails
        // the not-null check with an exception.
        MenuItem defaultSorting = menu.findItem(R.id.DefaultSorting);
        Intrinsics.checkExpressionValueIsNotNull(defaultSorting, "menu.findItem(R.id.DefaultSorting)");
        setMenuItemDefaultSorting(defaultSorting);

        // The list view comes from onCreateView, so the menu must not be built before the view
        // exists. After this, sort changes are reported to this fragment.
        MyListView myListView = getMyListView();
        if (myListView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        myListView.setSortListener(this);
        // The filter item gets a custom button in place of its plain icon. If the menu has no
        // FilterActive item, this throws NullPointerException.
        setActionMenuItem(menu.findItem(R.id.FilterActive));
        MenuItem it = getActionMenuItem();
        if (it == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        it.setActionView(R.layout.filter_button);

        MenuItem it2 = getActionMenuItem();
        if (it2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ImageButton imageButton = (ImageButton) it2.getActionView().findViewById(R.id.customActionItem);
        // A long press opens the filter settings directly.
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                ObjectListFragment.this.showFilterSettings();
                return true;
            }
        });
        // A tap forwards the filter item to onOptionsItemSelected, so tapping the custom view acts
        // like choosing the menu item itself.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AbstractObjectListFragment abstractObjectListFragment = ObjectListFragment.this;
                MenuItem actionMenuItem = abstractObjectListFragment.getActionMenuItem();
                if (actionMenuItem != null) {
                    abstractObjectListFragment.onOptionsItemSelected(actionMenuItem);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        });
        // Starts the button in the state that matches whether the filter is available in this
        // context.
        updateFilterView(getNewObjectListFilter().isAvailable(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Only the layout inflated next, with no parent, is returned; the base class's result is
        // not used.
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        Log.d("FavoriteObjectListFragment", "onCreateView");
        View view = inflater.inflate(R.layout.new_object_list_fragment, null);
        if (view != null) {
            setMyListView((MyListView) view.findViewById(R.id.myListView));
            setFilterTypeView((TextView) view.findViewById(R.id.textViewFilterType));
            // The floating button is made visible here. A tap opens the object search as a sub
            // page at position 0, with chosen objects going to favourites.
            View floatingActionButton = view.findViewById(R.id.floating_action_button);
            Intrinsics.checkExpressionValueIsNotNull(floatingActionButton, "mView!!.findViewById(R.id.floating_action_button)");
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ObjectListFragment objectListFragment = ObjectListFragment.this;
                    objectListFragment.fragmentManagerView.showSubPage(CelestialObjectSearchFragment.newInstance(objectListFragment.getContext(), CelestialObjectSearchFragment.ItemClickAction.AddToFavorites), 0);
                }
            });
            // A column dialog that survived recreation under the tag used by showSelectParameters
            // is pointed back at this new fragment instance. Whatever holds that tag must be a
            // ColumnSetDialogFragment.
            Fragment columnsDialog = getParentFragmentManager().findFragmentByTag("ColumnsSelectionDialogFragment");
            if (columnsDialog != null) {
                ((ColumnSetDialogFragment) columnsDialog).setListFragment(this);
            }
            return view;
        }
        // Reached only when inflate returned null, and it fails with NullPointerException.
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is dropped after the base class has torn down the view.
        clearCache();
    }

    @Override
    public void initObjectListType(Context context, ObjectListType objectListType) {
        // Runs from newInstance before attachment, so the context arrives as an argument. The tab
        // id is "FavoriteObjectListFragment" followed by the type's string, which gives each list
        // type its own id; that same id is passed to setSearchUnused.
        super.init(context, "FavoriteObjectListFragment" + objectListType.toString(), R.drawable.ic_tab_moon, objectListType.getTitleResId(), -1);
        setObjectListType(objectListType);
        Log.d("FavoriteObjectListFragment", objectListType.toString());
        String tabID = this.tabId;
        Intrinsics.checkExpressionValueIsNotNull(tabID, "tabID");
        setSearchUnused(tabID);
        setStatusHidden(true);
        // Every list type uses the favourites container, obtained for this fragment's date
        // position.
        setCelestialObjectsContainer(FavoritesList.getInstance(context, false, this.datePosition));
        // The filter is keyed by the prefix key, which onActivityCreated also uses for the adapter
        // query and the sort field name.
        setNewObjectListFilter(new SkyObjectFilter(getPrefixKey()));
    }

    @Override
    public void showSelectParameters() {
        // This tag must match the lookup in onCreateView so the dialog can be reattached after
        // recreation.
        ColumnSetDialogFragment.newInstance(this).show(getParentFragmentManager(), "ColumnsSelectionDialogFragment");
    }

    @Override
    public void onObjectSelected(CelestialObject celestialObject, boolean selected, int position) {

        Intrinsics.checkParameterIsNotNull(celestialObject, "celestialObject");

        // A selected object is added to the adapter and a deselected one is removed, then the list
        // is told to redraw. The adapter is only created in onActivityCreated, so an earlier call
        // throws NullPointerException.
        if (selected) {
            ArrayAdapter objectAdapter = getObjectAdapter();
            if (objectAdapter != null) {
                objectAdapter.add(celestialObject);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            ObjectListAdapter objectAdapter2 = getObjectAdapter();
            if (objectAdapter2 != null) {
                objectAdapter2.remove(celestialObject);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        ObjectListAdapter objectAdapter3 = getObjectAdapter();
        if (objectAdapter3 != null) {
            objectAdapter3.notifyDataSetChanged();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("NewObjectListFragment", "onActivityCreated");
        // A null adapter means the first creation, so everything is built and loaded. Otherwise
        // the adapter outlived the old view, and only the new list view is configured.
        if (getObjectAdapter() == null) {
            this.pageModel.stopLiveTime();
            // The column set is read from preferences only on this first path. Later views reuse
            // the value already held by the fragment.
            setColumnsSetIndex(preferences.getInt("ColumnsSetIndex", 0));
            MyListView myListView = getMyListView();
            if (myListView != null) {
                myListView.setColumnSetIndex(getColumnsSetIndex(), false);
            }
            MyListView myListView2 = getMyListView();
            if (myListView2 != null) {
                // Manual sorting is bound to the page model, and the sort field name uses the same
                // prefix key as the filter.
                myListView2.setManualSort(this.pageModel, false);
                if (myListView2 != null) {
                    myListView2.setSortFieldName(getPrefixKey());
                }
            }
            MyListView myListView3 = getMyListView();
            if (myListView3 != null) {
                ObjectListType it = getObjectListType();
                if (it == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                myListView3.setHeader(it.getHeaderText());
            }
            MyListView myListView4 = getMyListView();
            if (myListView4 != null) {
                myListView4.setColumnsEnabled(getShowColumnHeaders());
            }
            MyListView myListView5 = getMyListView();
            if (myListView5 != null) {
                // The saved sort field and direction are restored before the load task is started
                // below.
                myListView5.restoreSort(getSortField(), getSortDirection());
            }
            MyListView myListView6 = getMyListView();
            if (myListView6 != null) {
                myListView6.setInteractive(hasImageBitmapsFlag());
            }
            // The adapter's query is the prefix key; its only-visible flag follows
            // isColorBackground, and reporting is turned off.
            ObjectListAdapter objectListAdapter = new ObjectListAdapter(getContext(), this.pageModel, this.fragmentManagerView);
            objectListAdapter.setQuery(getPrefixKey());
            setObjectAdapter(objectListAdapter);
            ObjectListAdapter objectAdapter = getObjectAdapter();
            if (objectAdapter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            objectAdapter.setOnlyVisible(isColorBackground());
            ObjectListAdapter objectAdapter2 = getObjectAdapter();
            if (objectAdapter2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            objectAdapter2.setReportEnabled(false);
            ObjectListAdapter objectAdapter3 = getObjectAdapter();
            if (objectAdapter3 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            objectAdapter3.setSearchFilter(getNewObjectListFilter());
            setHasOptionsMenu(true);
            ObjectListType objectListType = getObjectListType();
            if (objectListType == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Type-specific list view settings are applied last, after the adapter and filter are
            // in place.
            ObjectListLauncher.forType(objectListType).applyTo(getMyListView());
            ObjectListType objectListType2 = getObjectListType();
            // Exactly one load task starts for every type. SEENIT, FAVORITES and PREVIOUS_OBJECTS
            // break out of the switch and reach the shared execute below. DEFAULT_OBJECTS,
            // TONIGHTS_BEST and COMETS first update the cached object positions for the current
            // date, start their own task, and leave the labelled block so the shared execute is
            // skipped.
            loading: {
                if (objectListType2 != null) {
                    switch (objectListType2) {
                        case SEENIT:
                        case FAVORITES:
                        case PREVIOUS_OBJECTS:
                            // the task loads these from their container, the user's list
                            break;
                        case DEFAULT_OBJECTS:
                        case TONIGHTS_BEST:
                        case COMETS:
                            ObjectCoordinatesManager.getInstance(getContext(), this.datePosition).updateCachedPosition(getContext(), this.datePosition);
                            new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
                            break loading;
                        default:
                            break;
                    }
                }
                new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
            }
            // Cleared only on this first path, after the load has been started.
            this.isFirstLoad = false;
            return;
        }
        // Rebuilt view, kept adapter: the same list view settings are applied to the new view.
        // Here interactivity is set before the sort is restored.
        MyListView myListView7 = getMyListView();
        if (myListView7 != null) {
            myListView7.setColumnSetIndex(getColumnsSetIndex(), false);
        }
        MyListView myListView8 = getMyListView();
        if (myListView8 != null) {
            myListView8.setManualSort(this.pageModel, false);
            if (myListView8 != null) {
                myListView8.setSortFieldName(getPrefixKey());
            }
        }
        MyListView myListView9 = getMyListView();
        if (myListView9 != null) {
            ObjectListType it2 = getObjectListType();
            if (it2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            myListView9.setHeader(it2.getHeaderText());
        }
        MyListView myListView10 = getMyListView();
        if (myListView10 != null) {
            myListView10.setColumnsEnabled(getShowColumnHeaders());
        }
        MyListView myListView11 = getMyListView();
        if (myListView11 != null) {
            myListView11.setInteractive(hasImageBitmapsFlag());
        }
        MyListView myListView12 = getMyListView();
        if (myListView12 != null) {
            myListView12.restoreSort(getSortField(), getSortDirection());
        }
        MyListView myListView13 = getMyListView();
        if (myListView13 != null) {
            // Clears the list's loading state before the kept adapter is attached.
            myListView13.setLoading(false);
        }
        ObjectListType objectListType3 = getObjectListType();
        if (objectListType3 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ObjectListLauncher.forType(objectListType3).applyTo(getMyListView());
        MyListView myListView14 = getMyListView();
        if (myListView14 != null) {
            // The existing adapter is reattached to the new list view before the reload is
            // started.
            myListView14.setDataAdapter(getObjectAdapter(), true);
        }
        // the page shown again (back from the search its add button opened): the rows of the favourites as they are now
        new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
        MyListView myListView15 = getMyListView();
        if (myListView15 != null) {
            myListView15.setGestureScanner(getGestureDetector());
        }
        DatePosition date = this.datePosition;
        Intrinsics.checkExpressionValueIsNotNull(date, "datePosition");
        // Finally applies the fragment's own date to the list, passing false as the second flag.
        setCurrentDate(date, false);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores the type as a serializable argument under "objectListType". It also initialises
         * the fragment directly, because that step needs the context and runs before attachment.
         */
        public static ObjectListFragment newInstance(Context context, ObjectListType objectListType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(objectListType, "objectListType");
            Bundle args = new Bundle();
            ObjectListFragment fragment = new ObjectListFragment();
            args.putSerializable("objectListType", objectListType);
            fragment.setArguments(args);
            fragment.initObjectListType(context, objectListType);
            return fragment;
        }

        /**
         * Public constructor taking the marker; it only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
