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
import f.m.b.b_2;
import f.m.b.d_2;

import java.util.HashMap;

public final class NewObjectListFragment extends AbstractObjectListFragment
{
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        d_2.c(menu, "menu");
        d_2.c(menuInflater, "inflater");
        if (!getShowActionBarMenu())
            return;
        setupMenu(menu);
        menuInflater.inflate(
                getObjectListType() == ObjectListType.SEENIT ? R.menu.object_list_modifyable
                        : R.menu.object_list, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem menuItem = menu.findItem(R.id.DefaultSorting);
        d_2.b(menuItem, "menu.findItem(R.id.DefaultSorting)");
        setMenuItemDefaultSorting(menuItem);
        MyListView myListView = getMyListView();
        if (myListView == null)
            d_2.f();
        myListView.setSortListener(this);
        setActionMenuItem(menu.findItem(R.id.FilterActive));
        menuItem = getActionMenuItem();
        if (menuItem == null)
            d_2.f();
        menuItem.setActionView(R.layout.filter_button);
        menuItem = getActionMenuItem();
        if (menuItem == null)
            d_2.f();
        ImageButton button = (ImageButton)menuItem.getActionView().findViewById(R.id.customActionItem);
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
                            d_2.f();
                        newObjectListFragment.onOptionsItemSelected(actionMenuItem);
                    }
                });
        updateFilterView(getNewObjectListFilter().isAvailable(F()));
    }

    @Override
    public void clearCache()
    {
        if (viewCache != null)
            viewCache.clear();
    }

    @Override
    public void E0()
    {
        super.E0();
        clearCache();
    }

    @Override
    public void X0(Bundle savedInstanceState)
    {
        super.X0(savedInstanceState);
    }

    @Override
    public void initObjectListType(Context context, ObjectListType objectListType)
    {
        if (objectListType == null)
            d_2.f();
        super.init(context, (new StringBuilder("NewObjectListFragment")).append(objectListType)
                .toString(), R.drawable.ic_tab_moon, objectListType.getDescriptionResId(), -1);
        setObjectListType(objectListType);
        setNewObjectListFilter(new SkyObjectFilter(getPrefixKey()));
        String s = tabId;
        d_2.b(s, "tabID");
        setSearchUnused(s);
        CelestialObjectsContainer container;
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
        ColumnSetDialogFragment.newInstance(this).e2(S(), "ColumnsSelectionDialogFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d("NewObjectListFragment", "onActivityCreated");
        if (getObjectAdapter() == null) {
            model.setAutoRefresh(false);
            setColumnsSetIndex(preferences.getInt("ColumnsSetIndex", 0));
            MyListView myListView = getMyListView();
            MyListView myListView1 = myListView;
            if (myListView != null)
                myListView1.setColumnSetIndex(getColumnsSetIndex(), false);
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null) {
                myListView1.setManualSort(model, false);
                myListView = myListView1;
                if (myListView1 != null)
                    myListView.setSortFieldName(getPrefixKey());
            }
            myListView = getMyListView();
            myListView1 = myListView;
            if (myListView != null) {
                ObjectListType objectListType = getObjectListType();
                if (objectListType == null)
                    d_2.f();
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
            ObjectListAdapter objectListAdapter = new ObjectListAdapter(F(), model, fragmentManagerView);
            objectListAdapter.setQuery(getPrefixKey());
            setObjectAdapter(objectListAdapter);
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                d_2.f();
            objectListAdapter.setOnlyVisible(isColorBackground());
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                d_2.f();
            objectListAdapter.setReportEnabled(false);
            objectListAdapter = getObjectAdapter();
            if (objectListAdapter == null)
                d_2.f();
            objectListAdapter.setSearchFilter(getNewObjectListFilter());
            F1(true);
            ObjectListType t1 = getObjectListType();
            if (t1 == null)
                d_2.f();
            ObjectListLauncher.forType(t1).configureListView(getMyListView());
            t1 = getObjectListType();
            // seen-it, favorite and previous lists start no load task here
            loadObjects:
            {
                if (t1 != null)
                    switch (t1) {
                        case SEENIT:
                        case FAVORITES:
                        case PREVIOUS_OBJECTS:
                            break loadObjects;
                        case DEFAULT_OBJECTS:
                        case TONIGHTS_BEST:
                        case COMETS:
                            ObjectCoordinatesManager objectCoordinatesManager = ObjectCoordinatesManager.getInstance(F(), model.getDatePosition());
                            objectCoordinatesManager.updateCachedPosition(F(), model.getDatePosition());
                            new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
                            break loadObjects;
                        default:
                            break;
                    }
                new LoadObjectsTask(savedInstanceState, false).execute(new Void[0]);
            }
            firstLoad = false;
        } else {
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
                myListView2.setManualSort(model, false);
                myListView = myListView2;
                if (myListView2 != null)
                    myListView.setSortFieldName(getPrefixKey());
            }
            myListView = getMyListView();
            myListView2 = myListView;
            if (myListView != null) {
                ObjectListType t2 = getObjectListType();
                if (t2 == null)
                    d_2.f();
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
                d_2.f();

            ObjectListLauncher.forType(t3).configureListView(getMyListView());
            myListView3 = getMyListView();
            myListView = myListView3;
            if (myListView3 != null)
                myListView.restoreSort(getSortField(), getSortDirection());
            myListView = getMyListView();
            myListView3 = myListView;
            if (myListView != null)
                myListView.setDataAdapter(getObjectAdapter(), true);
            myListView = getMyListView();
            myListView3 = myListView;
            if (myListView != null)
                myListView.setGestureScanner(getGestureDetector());
        }
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(b_2 marker)
        {
            this();
        }

        public final NewObjectListFragment create(Context context, ObjectListType objectListType)
        {
            d_2.c(context, "context");
            d_2.c(objectListType, "objectListType");
            Bundle arguments = new Bundle();
            NewObjectListFragment newObjectListFragment = new NewObjectListFragment();
            arguments.putSerializable("objectListType", objectListType);
            newObjectListFragment.E1(arguments);
            newObjectListFragment.initObjectListType(context, objectListType);
            return newObjectListFragment;
        }
    }
}
