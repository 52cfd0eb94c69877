/*
 * Lists celestial objects of one ObjectListType, such as seen-it, previous, favourite or tonight's
 * best objects, with sorting, column sets and a filter button. Companion.create stores the type in
 * the fragment arguments and calls initObjectListType, which sets the tab and filter and, for
 * seen-it and previous lists, the object container. When the activity is created, the first pass
 * with no adapter configures the list view, builds the adapter and starts one LoadObjectsTask. A
 * later pass, with an adapter already present, configures the list view again and reattaches that
 * adapter without loading. onCreateOptionsMenu builds the menu, wires the filter button and
 * registers this fragment as the list's sort listener.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher.ObjectListType;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.ColumnSetDialogFragment;
import com.sollazo.mobileobservatoryfree.mylistview.MyListView;
import com.sollazo.mobileobservatoryfree.mylistview.ObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectsContainer;
import com.sollazo.mobileobservatoryfree.tools.PreviousObjectsList;
import com.sollazo.mobileobservatoryfree.tools.SeenItList;
import com.sollazo.mobileobservatoryfree.tools.SkyObjectFilter;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class NewObjectListFragment extends AbstractObjectListFragment
{
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(menuInflater, "inflater");
        // With the action bar menu turned off nothing is added, so the filter button and the sort
        // listener are not set up.
        if (!getShowActionBarMenu())
            return;
        setupMenu(menu);
        // Seen-it lists get the modifiable menu variant; other lists get the plain list menu.
        // Inflation must come before the findItem calls below, which throw if their items are
        // missing.
        menuInflater.inflate(
                getObjectListType() == ObjectListType.SEENIT ? R.menu.object_list_modifyable
                        : R.menu.object_list, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem menuItem = menu.findItem(R.id.DefaultSorting);
        Intrinsics.checkExpressionValueIsNotNull(menuItem, "menu.findItem(R.id.DefaultSorting)");
        setMenuItemDefaultSorting(menuItem);
        MyListView myListView = getMyListView();
        if (myListView == null)
            Intrinsics.throwNpe();
        // Sort changes on the list are reported back to this fragment; the list view must exist
        // here or a NullPointerException is thrown.
        myListView.setSortListener(this);
        setActionMenuItem(menu.findItem(R.id.FilterActive));
        menuItem = getActionMenuItem();
        if (menuItem == null)
            Intrinsics.throwNpe();
        // Replaces the filter item with a custom button layout; the button is then looked up
        // inside that action view.
        menuItem.setActionView(R.layout.filter_button);
        menuItem = getActionMenuItem();
        if (menuItem == null)
            Intrinsics.throwNpe();
        ImageButton button = (ImageButton)menuItem.getActionView().findViewById(R.id.customActionItem);
        // A long press opens the filter settings. A tap is routed through onOptionsItemSelected
        // with the filter item, as if the menu item itself had been chosen.
        button.setOnLongClickListener(new View.OnLongClickListener() {
                    public final boolean onLongClick(View view)
                    {
                        showFilterSettings();
                        return true;
                    }
                });
        button.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view)
                    {
                        NewObjectListFragment newObjectListFragment = NewObjectListFragment.this;
                        MenuItem actionMenuItem = newObjectListFragment.getActionMenuItem();
                        if (actionMenuItem == null)
                            Intrinsics.throwNpe();
                        newObjectListFragment.onOptionsItemSelected(actionMenuItem);
                    }
                });
        // Sets the filter button state from whether the filter is available in the current
        // context.
        updateFilterView(getNewObjectListFilter().isAvailable(getContext()));
    }

    @Override
    public void clearCache()
    {
        // The cache may be null; it is only emptied when it exists.
        if (viewCache != null)
            viewCache.clear();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void initObjectListType(Context context, ObjectListType objectListType)
    {
        // A null type fails here, before any setup is done.
        if (objectListType == null)
            Intrinsics.throwNpe();
        // The tab id is the class name followed by the type's string form, so each type gets its
        // own tab id.
        super.init(context, (new StringBuilder("NewObjectListFragment")).append(objectListType)
                .toString(), R.drawable.ic_tab_moon, objectListType.getHeaderText(), -1);
        setObjectListType(objectListType);
        // The filter and search settings are set only after super.init and setObjectListType; the
        // filter is keyed by the prefix key.
        setNewObjectListFilter(new SkyObjectFilter(getPrefixKey()));
        String s = tabId;
        Intrinsics.checkExpressionValueIsNotNull(s, "tabID");
        setSearchUnused(s);
        CelestialObjectsContainer container;
        // Seen-it and previous lists are marked tonight's best and get a container loaded for
        // datePosition. Every other type returns here without a container.
        switch (objectListType) {
            case SEENIT:
                setTonightsBest(true);
                container = SeenItList.load(context, false, datePosition);
                break;
            case PREVIOUS_OBJECTS:
                setTonightsBest(true);
                container = PreviousObjectsList.load(context, false, datePosition);
                break;
            default:
                return;
        }
        setCelestialObjectsContainer(container);
    }

    @Override
    public void showSelectParameters()
    {
        // Opens the column set chooser built for this fragment, under the tag
        // ColumnsSelectionDialogFragment.
        ColumnSetDialogFragment.newInstance(this).show(getParentFragmentManager(), "ColumnsSelectionDialogFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d("NewObjectListFragment", "onActivityCreated");
        // No adapter yet means the first pass: set up the list view, build the adapter and load
        // the objects. Each list view call is skipped when getMyListView returns null.
        if (getObjectAdapter() == null) {
            pageModel.stopLiveTime();
            // The column set index comes from preferences, or 0 when none was saved.
            setColumnsSetIndex(preferences.getInt("ColumnsSetIndex", 0));
            MyListView myListView = getMyListView();
            MyListView myListView1 = myListView;
            if (myListView != null)
                myListView1.setColumnSetIndex(getColumnsSetIndex(), false);
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null) {
                myListView1.setManualSort(pageModel, false);
                myListView = myListView1;
                if (myListView1 != null)
                    myListView.setSortFieldName(getPrefixKey());
            }
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null) {
                ObjectListType objectListType = getObjectListType();
                if (objectListType == null)
                    Intrinsics.throwNpe();
                myListView.setHeader(objectListType.getHeaderText());
            }
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null)
                myListView.setColumnsEnabled(getShowColumnHeaders());
            myListView = getMyListView();
            if (myListView != null)
                myListView.setInteractive(hasImageBitmapsFlag());
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null)
                myListView1.restoreSort(getSortField(), getSortDirection());
            // The adapter is configured right after creation: its query comes from the prefix key,
            // it shows only visible objects when isColorBackground is true, reports are off, and
            // it uses the shared filter.
            ObjectListAdapter objectListAdapter = new ObjectListAdapter(getContext(), pageModel, fragmentManagerView);
            objectListAdapter.setQuery(getPrefixKey());
            setObjectAdapter(objectListAdapter);
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                Intrinsics.throwNpe();
            objectListAdapter.setOnlyVisible(isColorBackground());
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                Intrinsics.throwNpe();
            objectListAdapter.setReportEnabled(false);
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                Intrinsics.throwNpe();
            objectListAdapter.setSearchFilter(getNewObjectListFilter());
            // Needed so that onCreateOptionsMenu is called for this fragment.
            setHasOptionsMenu(true);
            ObjectListType t1 = getObjectListType();
            if (t1 == null)
                Intrinsics.throwNpe();
            ObjectListLauncher.forType(t1).configureListView(getMyListView());
            t1 = getObjectListType();
            // seen-it, favorite and previous lists load from their container
            loadObjects:
            {
                // Every path starts exactly one LoadObjectsTask. Default, tonight's best and comet
                // lists first update the cached positions for the page's date, then leave the
                // block through the labelled break. Container lists, other types and a null type
                // fall through to the task after the switch.
                if (t1 != null)
                    switch (t1) {
                        case SEENIT:
                        case FAVORITES:
                        case PREVIOUS_OBJECTS:
                            break;
                        case DEFAULT_OBJECTS:
                        case TONIGHTS_BEST:
                        case COMETS:
                            ObjectCoordinatesManager objectCoordinatesManager = ObjectCoordinatesManager.getInstance(getContext(), pageModel.getDatePosition());
                            objectCoordinatesManager.updateCachedPosition(getContext(), pageModel.getDatePosition());
                            new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
                            break loadObjects;
                        default:
                            break;
                    }
                new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
            }
            // Marks the first load as started; the task may still be running.
            firstLoad = false;
        } else {
            // The adapter already exists: show the loading state, repeat the list view setup and
            // reattach that adapter without starting a task.
            MyListView myListView = getMyListView();
            MyListView myListView2 = myListView;
            if (myListView != null)
                myListView2.setLoading(true);
            myListView = getMyListView();
            myListView2 = myListView;
            if (myListView != null)
                myListView2.setColumnSetIndex(getColumnsSetIndex(), false);
            myListView = getMyListView();
            myListView2 = myListView;
            if (myListView != null) {
                myListView2.setManualSort(pageModel, false);
                myListView = myListView2;
                if (myListView2 != null)
                    myListView.setSortFieldName(getPrefixKey());
            }
            myListView = getMyListView();
            myListView2 = myListView;
            if (myListView != null) {
                ObjectListType t2 = getObjectListType();
                if (t2 == null)
                    Intrinsics.throwNpe();
                myListView.setHeader(t2.getHeaderText());
            }
            myListView = getMyListView();
            myListView2 = myListView;
            if (myListView != null)
                myListView.setColumnsEnabled(getShowColumnHeaders());
            myListView = getMyListView();
            MyListView myListView3 = myListView;
            if (myListView != null)
                myListView3.setInteractive(hasImageBitmapsFlag());
            ObjectListType t3 = getObjectListType();
            if (t3 == null)
                Intrinsics.throwNpe();

            // Here the type-specific setup runs before the sort is restored, the reverse of the
            // order in the first pass.
            ObjectListLauncher.forType(t3).configureListView(getMyListView());
            myListView3 = getMyListView();
            myListView = myListView3;
            if (myListView3 != null)
                myListView.restoreSort(getSortField(), getSortDirection());
            myListView = getMyListView();
            myListView3 = myListView;
            // The existing adapter is reattached, and the gesture detector is set again on the
            // list view.
            if (myListView != null)
                myListView.setDataAdapter(getObjectAdapter(), true);
            myListView = getMyListView();
            myListView3 = myListView;
            if (myListView != null)
                myListView.setGestureScanner(getGestureDetector());
        }
    }

    /**
     * Holds the factory. The instance in the Companion field is made through the marker
     * constructor with a null argument, which only delegates to the private one.
     */
    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        public static NewObjectListFragment create(Context context, ObjectListType objectListType)
        {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(objectListType, "objectListType");
            // The type goes into the arguments under the key objectListType and is also applied at
            // once through initObjectListType.
            Bundle arguments = new Bundle();
            NewObjectListFragment newObjectListFragment = new NewObjectListFragment();
            arguments.putSerializable("objectListType", objectListType);
            newObjectListFragment.setArguments(arguments);
            newObjectListFragment.initObjectListType(context, objectListType);
            return newObjectListFragment;
        }
    }
}
