/*
 * An ArrayAdapter that lists celestial objects. It keeps every added object in allItems and serves
 * the displayed, filtered and sorted subset from filteredItems. Filtering runs through
 * ObjectFilter, which re-prepares all objects when the observer's date and position change and
 * optionally applies the search filter. It then publishes the result and re-sorts it by
 * pendingMode through applyListMode before redrawing the visible rows. getView binds rows from two
 * per-object caches (parsed title, note and image in htmlCache; computed column values in
 * infoCache), and on a miss starts RowBindTask or InfoLoadTask in the background. setListView,
 * setLoadingView, setSearchFilter and setRowLayout must run before refresh, filtering or getView,
 * because those use the fields without null checks.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper;
import com.sollazo.mobileobservatoryfree.draw.DateSelectionDialog2;
import com.sollazo.mobileobservatoryfree.draw.MenuAction;
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObjectListFilter;
import com.sollazo.mobileobservatoryfree.tools.SeenItList;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Custom array adapter for generic celestial objects
public class ObjectListAdapter extends ArrayAdapter<CelestialObject> implements Filterable {
    /**
     * Every object passed to addAll, in insertion order. It is the source for each filter pass and
     * for resetting filteredItems before a re-sort.
     */
    private final ArrayList<CelestialObject> allItems = new ArrayList<>();  // holds all items in the list
    /**
     * Column fields the rows display. The same list instance is handed to every row builder and to
     * each InfoLoadTask's ListItem.update, so addSortMode and clearSortModes affect rows computed
     * afterwards.
     */
    private final ArrayList<ColumnField> sortModes = new ArrayList<>();
    private final ObjectFilter objectFilter;
    /**
     * Shared date/position model. Its current value feeds the row menus and dialogs, while
     * computations use the adapter's own snapshot in observerState.
     */
    private final com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel observerContext;
    private final Context context;
    /**
     * Computed column values keyed by object key. While an InfoLoadTask runs, the entry is a
     * placeholder with computing set; afterwards it holds the finished copy. It is emptied when
     * the observer state or the column set changes.
     */
    private final LinkedHashMap<String, ListItem> infoCache;
    /**
     * Per-object RowState keyed by object key, holding the parsed title and note plus the image.
     * It is created on the first bind of that object and survives observer-state changes.
     */
    private final LinkedHashMap<String, RowState> htmlCache;
    /**
     * Running info tasks keyed by list position rather than by object, so binding a row at the
     * same position cancels whatever task was started for it before.
     */
    private final HashMap<Integer, InfoLoadTask> pendingInfo;
    private final Bitmap placeholder;
    private final IntBuffer pixelBuffer;
    /**
     * The list that getCount and getItem read. Each filter publish or refresh replaces it with a
     * new ArrayList, so a reference held elsewhere goes stale.
     */
    private ArrayList<CelestialObject> filteredItems = new ArrayList<>();  // holds the items in the current list after filtering
    private ObjectListFilter searchFilter;
    private com.sollazo.mobileobservatoryfree.newlayout.LayoutHost layoutHost;
    private ListItemFactory rowLayout;
    private boolean simpleMode;
    private boolean onlyVisible;
    private ColumnField listMode;
    /**
     * Result of searchFilter.isApplied at the last refresh. A change between refreshes forces a
     * re-sort even when the list mode is unchanged.
     */
    private boolean filterOnSearch;
    /**
     * Checked on each iteration of the visibility sort loop in applyListMode. volatile makes a
     * value set on another thread visible to that loop; notifyDataSetChanged resets it to false.
     */
    private volatile boolean abortLoad;
    private MyListView loadingView;
    private ListView listView;
    private boolean reportEnabled;
    /**
     * The adapter's own copy of the observer's date and position, used for preparing, sorting,
     * rendering and computing rows. It is replaced only through setObserverState.
     */
    private DatePosition observerState;
    /**
     * When true, every object gets an image row and a rendered thumbnail, regardless of its event
     * kind.
     */
    private boolean forceImages;
    /**
     * Mode applied by the next filter publish or refresh. applyListMode keeps it equal to listMode
     * once a mode is applied.
     */
    private ColumnField pendingMode;

    public ObjectListAdapter(Context context, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel observerContext, com.sollazo.mobileobservatoryfree.newlayout.LayoutHost layoutHost) {
        // Resource id 0 is passed because getView builds rows itself through the row builder and
        // never uses ArrayAdapter's inflation.
        super(context, 0);

        this.simpleMode = false;
        this.objectFilter = new ObjectFilter();
        this.infoCache = new LinkedHashMap<>();
        this.htmlCache = new LinkedHashMap<>();
        this.placeholder = null;
        this.pixelBuffer = null;
        this.listMode = ColumnField.Default;
        this.filterOnSearch = false;
        this.onlyVisible = true;
        this.abortLoad = false;
        this.loadingView = null;
        this.reportEnabled = false;
        this.forceImages = false;
        this.pendingMode = ColumnField.Default;
        this.pendingInfo = new HashMap<>();

        this.context = context;
        this.observerContext = observerContext;
        this.layoutHost = layoutHost;
        // Kept as a copy so that setObserverState can detect a change by comparing the model's
        // later value against this snapshot.
        observerState = observerContext.getDatePosition().copy();
    }

    private boolean isHighlighted(int position) {
        return false;
    }

    /**
     * Rebinds one on-screen row in place by handing its existing child view back to getView. The
     * child index is relative to the first visible row, so item 12 with first visible position 10
     * is child 2. The returned view is discarded because getView fills the one it was given.
     */
    private void refreshRow(int itemPosition) {
        int first = listView.getFirstVisiblePosition();
        int rowIndex = itemPosition - first;
        View view = listView.getChildAt(rowIndex);
        getView(itemPosition, view, listView);
    }

    /**
     * A null info is ignored, so the entry already cached for that key, such as a computing
     * placeholder, stays.
     */
    private void cacheInfo(String objectId, ListItem info) {
        if (info == null)
            return;
        synchronized (info) {
            infoCache.put(objectId, info);
        }
    }

    /**
     * Returns null when nothing is cached for the key.
     */
    private ListItem getCachedInfo(String objectId) {
        synchronized (infoCache) {
            ListItem result = infoCache.get(objectId);
            if (result != null)
                return result;
            else
                return null;
        }
    }

    /**
     * Event kinds 1 to 9, or any kind when forceImages is set, get a thumbnail rendered at the
     * height given by the ImageViewCelestialObjectHeight dimension. Others, e.g. kind 0 or 10
     * without forceImages, return the object's icon resource. The return type is Object because it
     * carries either that icon value or a Bitmap.
     */
    private Object getImageFor(CelestialObject item) {
        if (!forceImages && (item.getEventKind() <= 0 || item.getEventKind() > 9))
            return item.getIconResource(context);
        final int defaultThumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.ImageViewCelestialObjectHeight);
        return createThumbnail(item, defaultThumbnailSize);
    }

    /**
     * Kinds up to 9 are rendered for observerState into a size-by-size bitmap. Higher kinds are
     * decoded from the resource id returned by getSortRank. Called from getImageFor, the second
     * branch is reached only when forceImages is set and the kind is above 9.
     */
    private Bitmap createThumbnail(CelestialObject item, int size) {
        if (item == null)
            return null;
        if (item.getEventKind() <= 9)
            return item.renderImage(context, observerState, placeholder, pixelBuffer, size, size, 0.0f, 1.0f, true, false);
        else
            return BitmapUtils.decodeSampledResource(context.getResources(), item.getSortRank(observerState, context), size, size);
    }

    /**
     * Uses the same kind test as getImageFor, so an image row state is chosen exactly when a
     * thumbnail, not an icon, will be produced.
     */
    private RowState createRowState(CelestialObject item) {
        if (forceImages || (item.getEventKind() > 0 && item.getEventKind() <= 9))
            return new ImageRowState();
        return new TextRowState();
    }

    public void setSimpleMode(boolean value) {
        simpleMode = value;
    }

    public boolean isCompleteReportShown() {
        // True only when reports are enabled and the complete report is the applied mode, not
        // merely the pending one.
        return reportEnabled && listMode == ColumnField.CompleteReport;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public void remove(CelestialObject object) {
        // allItems and the base ArrayAdapter storage are updated only if the object is present.
        // filteredItems is checked on its own, because an object can be in allItems while filtered
        // out.
        if (allItems.indexOf(object) >= 0) {
            allItems.remove(object);
            super.remove(object);
        }
        if (filteredItems.indexOf(object) >= 0)
            filteredItems.remove(object);
    }

    public void clearInfoCache() {
        infoCache.clear();
    }

    public ObjectListAdapter setOnlyVisible(boolean onlyVisible) {
        // Affects only the belowHorizon flag computed by later InfoLoadTasks; info already in
        // infoCache keeps its old flag.
        this.onlyVisible = onlyVisible;
        return this;
    }

    public void setRowLayout(ColumnSet layout) {
        setColumnsChanged(rowLayout != null); // rows computed meanwhile for the old holders' columns
        layout.attach(this);
        // Each builder shares sortModes and observerContext. A ColumnSet value not listed below
        // leaves the previous builder in place.
        switch (layout) {
            case VisibilityReport:
            case DefaultSorting:
            case MeteorShower:
            case NaturalSatellite:
            case ObjectType:
            case RiseSet:
            case Description:
            case Binary:
            case AltitudeVelocity:
            case RADecMagConstellation:
            case RADecConstellation:
            case AzAltMag:
            case ElonDistance:
            case AzAltRADec:
            case ElonPhaseDiameterDistance:
                rowLayout = new DefaultRowBuilder(context, sortModes, observerContext);
                break;
            case ShortReport:
            case CompleteReport:
                rowLayout = new ReportRowBuilder(context, sortModes, observerContext);
                break;
            case Variable:
                rowLayout = new VariableRowBuilder(context, sortModes, observerContext);
                break;
            case CompactReport:
                rowLayout = new CompactRowBuilder(context, sortModes, observerContext);
                break;
            case DayVisibilityBar:
                rowLayout = new DayBarRowBuilder(context, sortModes, observerContext);
                break;
            case YearVisibilityBar:
                rowLayout = new YearVisibilityBarFactory(context, sortModes, observerContext);
                break;
            case FavoriteToggler:
                rowLayout = new FavoriteRowBuilder(context, sortModes, observerContext);
                break;
        }
    }

    public ObjectListAdapter setPendingMode(ColumnField pendingMode) {
        this.pendingMode = pendingMode;
        return this;
    }

    public void setObserverState(DatePosition newState) {
        // An equal state does nothing. A changed state drops the computed info, which depends on
        // time and place, and reruns the filter, which re-prepares every object and re-sorts.
        // htmlCache is kept; images are refreshed by the expiry check in getView.
        if (!Objects.equals(observerState, newState)) {
            observerState = newState.copy();
            if (infoCache != null)
                infoCache.clear();
            getFilter().filter("");
        }
    }

    public void refresh() {
        // forced is true when the search filter was switched on or off since the previous refresh.
        final boolean forced;
        if (filterOnSearch != searchFilter.isApplied(context))
            forced = true;
        else
            forced = false;
        filterOnSearch = searchFilter.isApplied(context);
        // With a search active, all work goes through the asynchronous filter, whose publish
        // re-sorts and redraws.
        if (filterOnSearch) {
            getFilter().filter("");
        } else {
            // shouldReload must be asked before applyListMode, since applyListMode overwrites
            // listMode. Without a search the list is reset to all items and re-sorted without a
            // filter pass. The pending tasks are only dropped from the map, not cancelled, so they
            // can still finish and fill infoCache.
            if (shouldReload(pendingMode, forced, false)) {
                filteredItems = new ArrayList<>(allItems);
                applyListMode(pendingMode, forced, false);
                pendingInfo.clear();
            }
            refreshVisibleRows();
        }
    }

    public ObjectListAdapter setForceImages(boolean value) {
        forceImages = value;
        return this;
    }

    public void setAbortLoad(boolean value) {
        abortLoad = value;
    }

    public void setListView(ListView view) {
        this.listView = view;
    }

    public ObjectListAdapter setLayoutHost(com.sollazo.mobileobservatoryfree.newlayout.LayoutHost menuHost) {
        layoutHost = menuHost;
        return this;
    }

    public void setLoadingView(MyListView view) {
        loadingView = view;
    }

    public ObjectListAdapter setSearchFilter(ObjectListFilter filter) {
        searchFilter = filter;
        return this;
    }

    public ObjectListAdapter setQuery(String query) {
        return this;
    }

    public ObjectListAdapter setReportEnabled(boolean value) {
        reportEnabled = value;
        return this;
    }

    /**
     * Returns false without doing anything when the mode is unchanged and force is false;
     * otherwise records the mode and returns true. A sort axis of 0 means no comparator sort: the
     * complete report is shown if reports are enabled, or the filter is rerun when applyFilter is
     * set. Other modes sort filteredItems in place with the comparator for their column, given
     * axis c; modes not listed keep the current order.
     */
    public boolean applyListMode(ColumnField newListMode, boolean force, boolean applyFilter) {
        if (!force && listMode == newListMode)
            return false;
        listMode = newListMode;
        pendingMode = newListMode;
        // The axis value is passed on to each comparator.
        final int c = newListMode.getSortAxis();
        if (c == 0) {
            if (reportEnabled)
                showCompleteReport(applyFilter);
            else if (applyFilter)
                getFilter().filter("");
            return true;
        }
        // each mode sorts by the value its column shows
        switch (newListMode) {
            case Constellation:
                Collections.sort(filteredItems, new SortByConstellation(context, c, observerState));
                break;
            case Name:
                Collections.sort(filteredItems, new SortByName(context, c, observerState));
                break;
            case Type:
                Collections.sort(filteredItems, new SortByType(context, c, observerState));
                break;
            case VarMagAmp:
                Collections.sort(filteredItems, new SortByVariability(context, c, observerState));
                break;
            case Description:
                Collections.sort(filteredItems, new SortByDescription(context, c, observerState));
                break;
            case IlluminatedFraction:
                Collections.sort(filteredItems, new SortByPhase(context, c, observerState));
                break;
            case DeepSkySubType:
                Collections.sort(filteredItems, new StringSortComparator(context, c, observerState));
                break;
            case Azimuth:
                Collections.sort(filteredItems, new SortByAzimuth(context, c, observerState));
                break;
            case DeclinationTopo:
                Collections.sort(filteredItems, new SortByDeclination(context, c, observerState));
                break;
            case RATopo:
                Collections.sort(filteredItems, new SortByRightAscension(context, c, observerState));
                break;
            case Magnitude:
                Collections.sort(filteredItems, new SortByMagnitude(context, c, observerState));
                break;
            case Elongation:
                Collections.sort(filteredItems, new SortByElongation(context, c, observerState));
                break;
            case Distance:
                Collections.sort(filteredItems, new SortByDistance(context, c, observerState));
                break;
            case AngularVelocity:
                Collections.sort(filteredItems, new SortByVelocity(context, c, observerState));
                break;
            case Visibility:
                Collections.sort(filteredItems, new SortByVisibility(context, c, observerState));
                break;
            case Altitude:
                Collections.sort(filteredItems, new SortByAltitude(context, c, observerState));
                break;
            case Transit:
                Collections.sort(filteredItems, new NumericSortComparator(context, c, observerState));
                break;
            case AngularDiameter:
                Collections.sort(filteredItems, new SortByDiameter(context, c, observerState));
                break;
            case DayVisibility:
            case YearVisibility:
            case CompactReport:
                // Visibility-bar and compact modes sort by transit time. Altitude samples are
                // filled once for the observer's date at 12:00:00.0 and reused for every object,
                // rather than searched per object.
                final DatePosition dateToSearch = observerState.copy();
                dateToSearch.setTimeFields(12, 0, 0, 0);
                final ArrayList<Double> buffer = new ArrayList<>();
                final RiseSetFinder search = new RiseSetFinder(dateToSearch);
                search.fillAltitudes(dateToSearch, 10, buffer);
                // fill overriding sort value
                final ArrayList<CelestialObject> orig = new ArrayList<>(filteredItems);
                for (CelestialObject item : orig) {
                    if (abortLoad) // aborted: leave the list unsorted
                        return true;
                    // When a transit is found, its time converted by getHoursAfter(13.0f) becomes
                    // the override value that SortByMeteorShower orders by. An object without a
                    // transit keeps whatever override value it had before.
                    final DatePosition displayedTransitTime = RiseSetFinder.findTransitInList(observerState, item, item.getSearchStep(), buffer);
                    if (displayedTransitTime != null)
                        item.setOverrideValue(displayedTransitTime.getHoursAfter(13.0f));
                }
                Collections.sort(filteredItems, new SortByMeteorShower(c));
                break;
            case CompleteReport:
                if (applyFilter) // the report starts from all objects before filtering; a filtered result keeps its rows
                    filteredItems = new ArrayList<>(allItems);
                break;
        }
        // A filter pass ends in publishResults, which calls applyListMode again with applyFilter
        // false, so the chain stops there.
        if (applyFilter)
            getFilter().filter("");
        return true;
    }

    /**
     * Hides the loading indicator. With no items, or before the ListView has laid out any row
     * (last visible position below 0), it falls back to a full notifyDataSetChanged. Otherwise it
     * rebinds only the rows on screen, which leaves the scroll position and the other views
     * untouched.
     */
    public void refreshVisibleRows() {
        this.loadingView.setLoading(false);
        if (getCount() == 0 || listView.getLastVisiblePosition() < 0) {
            notifyDataSetChanged();
            return;
        }
        for (int itemPosition = listView.getFirstVisiblePosition(); itemPosition <= listView.getLastVisiblePosition(); ++itemPosition)
            refreshRow(itemPosition);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return objectFilter;
    }

    @Override
    public void addAll(Collection<? extends CelestialObject> collection) {
        // The base ArrayAdapter storage is not filled here; count and items come from
        // filteredItems. While a search filter is applied, new objects reach the display only on
        // the next filter pass. No change notification is sent.
        allItems.addAll(collection);
        if (!searchFilter.isApplied(context))
            filteredItems.addAll(collection);
    }

    @Override
    public void clear() {
        // All three lists are emptied; allItems and filteredItems are what getCount, getItem and
        // the filter read.
        super.clear();
        allItems.clear();
        filteredItems.clear();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (filteredItems.size() < position)
            return convertView;
        // A new view gets its holder from the row builder and stored as the view's tag; a recycled
        // view's holder is looked up through the builder.
        ListViewHolder holder;
        if (convertView == null) {
            // row layout does construct a view for us (could be a view with optional children)
            convertView = rowLayout.createView();
            holder = rowLayout.createViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = this.rowLayout.getViewHolder(convertView);
        // Set before anything else so that a RowBindTask finishing later can tell whether this
        // holder still shows its position.
        holder.position = position;
        if (position < 0)
            return convertView;
        final CelestialObject item = getItem(position);
        holder.clear();
        // title and note are cached per object
        RowState state = htmlCache.get(item.getKey());
        final ListItem info = getCachedInfo(item.getKey());
        // On the first bind of an object its RowState is created and its title and note are parsed
        // as HTML; a null note stays null.
        if (state == null) {
            state = createRowState(item);
            state.setTitle(Html.fromHtml(item.getTitle(context)));
            final String noteText = item.getNote(context);
            state.setNote(noteText == null ? null : Html.fromHtml(noteText));
            htmlCache.put(item.getKey(), state);
        }
        holder.setRowState(state);
        // Simple mode shows only the cached info. It starts no image or info tasks and sets no
        // click or menu handlers.
        if (simpleMode) {
            if (info == null)
                holder.showNoInfo();
            else
                holder.setInfo(info, isHighlighted(position));
            return convertView;
        }
        // The RowState is shared with htmlCache, so an image set by the task is seen by every
        // later bind of the object. A present image is re-rendered synchronously when the state
        // reports it expired for the current observer time.
        if (!state.hasImage()) {
            // load the image in the background
            RowBindTask task = new RowBindTask(item, state, position, holder);
            task.execute();
        } else {
            // check for image expiration on the actual state
            if ((forceImages || (item.getEventKind() > 0 && item.getEventKind() <= 9)) && state.isImageExpired(observerState.getMillis()))
                state.setImage(getImageFor(item), observerState.getMillis());
            holder.setRowState(state);
        }
        // A computing placeholder counts as cached info, so a row bound again while its task runs
        // shows the placeholder rather than starting a second task. Only a true miss cancels the
        // task previously started at this position and starts a new one.
        if (info != null)
            holder.setInfo(info, isHighlighted(position));
        else if (info == null && !simpleMode) {
            // restart the info computation for this position
            if (pendingInfo.get(position) != null)
                pendingInfo.get(position).cancel(true);
            pendingInfo.put(position, new InfoLoadTask(position, item, holder, state));
            pendingInfo.get(position).execute();
        }
        // The position is captured at bind time; a recycled view gets a new listener on every
        // bind.
        convertView.setOnClickListener(v -> openObjectInfo(position));
        final ImageView button = holder.menuButton;
        if (button != null) {
            button.setOnClickListener(view -> {
                // show the additional menu dialog
                final CelestialObject item1 = getItem(position);
                // The seven labels line up with the cases of the selection switch below, by index.
                // Entries 4 to 6 are worded from the object's favorite, seen-list and menu
                // membership at the moment the menu opens.
                final String[] items = new String[7];
                // fill the defaults
                items[0] = getContext().getString(R.string.MoreInformation);
                items[1] = getContext().getString(R.string.CenterInMap);
                items[2] = getContext().getString(R.string.LiveView);
                items[3] = getContext().getString(R.string.AugmentedSkyView);
                // either add or remove from favorites...
                final FavoritesList favorites1 = FavoritesList.getInstance(getContext(), false, observerContext.getDatePosition());
                if (favorites1.isFavorite(item1))
                    items[4] = getContext().getString(R.string.RemoveFromFavorites);
                else
                    items[4] = getContext().getString(R.string.AddToFavorites);
                // ...and seen list
                final SeenItList seenItList = SeenItList.getInstance(getContext(), false, observerContext.getDatePosition());
                if (seenItList.isInList(item1))
                    items[5] = getContext().getString(R.string.RemoveFromSeenItList);
                else
                    items[5] = getContext().getString(R.string.AddToSeenItList);
                final DataBaseMenuItemsHelper menuDB = DataBaseMenuItemsHelper.Companion.getInstance(getContext());
                // Built with the object's name as both labels and its key under
                // "CelestialObjectId". The same value serves to test menu membership and, in entry
                // 6, to add or remove the item.
                final MenuItemData menuItemData = new MenuItemData(0L, item1.getName(getContext()), item1.getName(getContext()), CelestialObjectInfoView.CelestialObjectInformationView, null, FragmentKind.CelestialObjectInformationView, ActionType.ChangeFragmentCelestialObjectInfo, MenuAction.Object, new String[]{"CelestialObjectId", item1.getKey()}, null);
                if (menuDB.containsMenuItem(menuItemData))
                    items[6] = getContext().getString(R.string.RemoveFromMenu);
                else
                    items[6] = getContext().getString(R.string.AddToMenu);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(item1.getName(context));
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            openObjectInfo(position);
                            break;
                        case 1:
                            // Map, live view and augmented view open the same dialog with the same
                            // fragment tag, differing only in the final argument 0, 1 or 2. The
                            // cast requires the context to be an AppCompatActivity.
                            final DateSelectionDialog2 dialog2 = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 0);
                            dialog2.setLayoutHost(layoutHost);
                            dialog2.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 2:
                            final DateSelectionDialog2 liveViewDialog = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 1);
                            liveViewDialog.setLayoutHost(layoutHost);
                            liveViewDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 3:
                            final DateSelectionDialog2 augmentedReality = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 2);
                            augmentedReality.setLayoutHost(layoutHost);
                            augmentedReality.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 4:
                            favorites1.removeFavorite(getContext(), item1);
                            break;
                        case 5:
                            seenItList.toggle(getContext(), item1);
                            break;
                        case 6:
                            // Membership is tested again at selection time rather than reusing the
                            // label's test, since the menu database can change while the dialog is
                            // open.
                            if (menuDB.containsMenuItem(menuItemData)) {
                                menuDB.removeMenuItem(menuItemData);
                                android.widget.Toast.makeText(getContext(), R.string.MenuItemRemoved, android.widget.Toast.LENGTH_LONG).show();
                            } else {
                                menuDB.addMenuItem(menuItemData);
                                android.widget.Toast.makeText(getContext(), R.string.MenuItemAdded, android.widget.Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                });
                final AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                new NightLayout(getContext(), null).showOverDialog(alert);
            });
        }
        // otherwise default long click action pops up sub-menu
        else {
            // Without a menu button the same seven-entry menu is opened by a long press on the
            // row.
            convertView.setOnLongClickListener(v -> {
                final CelestialObject item1 = getItem(position);
                final String[] items = new String[7];
                // fill the defaults
                items[0] = getContext().getString(R.string.MoreInformation);
                items[1] = getContext().getString(R.string.CenterInMap);
                items[2] = getContext().getString(R.string.LiveView);
                items[3] = getContext().getString(R.string.AugmentedSkyView);
                // either add or remove from favorites...
                final FavoritesList favorites1 = FavoritesList.getInstance(getContext(), false, observerContext.getDatePosition());
                if (favorites1.isFavorite(item1))
                    items[4] = getContext().getString(R.string.RemoveFromFavorites);
                else
                    items[4] = getContext().getString(R.string.AddToFavorites);
                // ...and seen list
                final SeenItList seenItList = SeenItList.getInstance(getContext(), false, observerContext.getDatePosition());
                if (seenItList.isInList(item1))
                    items[5] = getContext().getString(R.string.RemoveFromSeenItList);
                else
                    items[5] = getContext().getString(R.string.AddToSeenItList);
                final DataBaseMenuItemsHelper menuDB = DataBaseMenuItemsHelper.Companion.getInstance(getContext());
                final MenuItemData menuItemData = new MenuItemData(0L, item1.getName(getContext()), item1.getName(getContext()), CelestialObjectInfoView.CelestialObjectInformationView, null, FragmentKind.CelestialObjectInformationView, ActionType.ChangeFragmentCelestialObjectInfo, MenuAction.Object, new String[]{"CelestialObjectId", item1.getKey()}, null);
                if (menuDB.containsMenuItem(menuItemData))
                    items[6] = getContext().getString(R.string.RemoveFromMenu);
                else
                    items[6] = getContext().getString(R.string.AddToMenu);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(item1.getName(context));
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            openObjectInfo(position);
                            break;
                        case 1:
                            final DateSelectionDialog2 dialog2 = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 0);
                            dialog2.setLayoutHost(layoutHost);
                            dialog2.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 2:
                            final DateSelectionDialog2 liveViewDialog = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 1);
                            liveViewDialog.setLayoutHost(layoutHost);
                            liveViewDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 3:
                            final DateSelectionDialog2 augmentedReality = DateSelectionDialog2.newInstance(getContext(), observerContext.getDatePosition(), observerContext.getDatePosition(), observerContext.getDatePosition(), item1, item1, "", 1, 0, observerContext, null, 2);
                            augmentedReality.setLayoutHost(layoutHost);
                            augmentedReality.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                            break;
                        case 4:
                            favorites1.removeFavorite(getContext(), item1);
                            break;
                        case 5:
                            seenItList.toggle(getContext(), item1);
                            break;
                        case 6:
                            if (menuDB.containsMenuItem(menuItemData)) {
                                menuDB.removeMenuItem(menuItemData);
                                android.widget.Toast.makeText(getContext(), R.string.MenuItemRemoved, android.widget.Toast.LENGTH_LONG).show();
                            } else {
                                menuDB.addMenuItem(menuItemData);
                                android.widget.Toast.makeText(getContext(), R.string.MenuItemAdded, android.widget.Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                });
                final AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                new NightLayout(getContext(), null).showOverDialog(alert);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            });
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Applies the same test as the first line of applyListMode, but changes no state, so refresh
     * can decide whether to reset the list before applyListMode updates listMode.
     */
    public boolean shouldReload(ColumnField newListMode, boolean force, boolean applyFilter) {
        if (!force && listMode == newListMode)
            return false;
        newListMode.getSortAxis();
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Besides redrawing, hides the loading indicator and clears abortLoad, so the next
        // visibility sort runs to the end.
        if (loadingView != null) {
            loadingView.setLoading(false);
        }
        abortLoad = false;
        super.notifyDataSetChanged();
    }

    public void addSortMode(ColumnField mode) {
        // Rows computed from now on include the mode; info already in infoCache is not recomputed.
        sortModes.add(mode);
    }

    public void cancelPendingInfo() {
        // Entries are left in the map; setColumnsChanged clears it right after calling this.
        for (InfoLoadTask infoLoadTask : pendingInfo.values()) {
            infoLoadTask.cancel(true);
        }
    }

    public void clearSortModes() {
        sortModes.clear();
    }

    public void showCompleteReport(boolean applyFilter) {
        // ColumnField.CompleteReport is an enum constant, so whatever setSortAscending changes
        // applies to every user of that constant. Without reports enabled, the list is only reset
        // to all items and refiltered, and only when applyFilter is set.
        if (reportEnabled) {
            ColumnField mode = ColumnField.CompleteReport;
            mode.setSortAscending();
            applyListMode(mode, true, true);
        } else {
            if (applyFilter) {
                filteredItems = new ArrayList<>(allItems);
                getFilter().filter("");
            }
        }
    }

    @Override
    public CelestialObject getItem(int position) {
        // Positions at or past the end return the last item; with 5 items, position 7 yields the
        // item at index 4.
        return position < getCount() ? filteredItems.get(position) : filteredItems.get(getCount() - 1);
    }

    public void openObjectInfo(int position) {
        // The item is looked up through whatever adapter the ListView currently holds, so the
        // position is read in that adapter's terms.
        final CelestialObject item = (CelestialObject) listView.getAdapter().getItem(position);
        CelestialPageFactory.instance.addObjectPages(context, item, layoutHost, 0);
    }

    public List<ColumnField> getSortModes() {
        return sortModes;
    }

    /**
     * The constraint is ignored; every call site passes an empty string, and the result depends
     * only on observerState, the search filter and allItems. performFiltering runs on the Filter
     * worker thread and publishResults on the main thread.
     */
    private class ObjectFilter extends Filter {
        private DatePosition lastState;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            // reprepare all items on first load or if state has changed
            if (lastState == null || !lastState.equals(observerState)) {
                for (CelestialObject nextItem : allItems)
                    nextItem.prepare(observerState);
                lastState = observerState.copy();
            }
            List<CelestialObject> values;
            if (filterOnSearch) {
                values = searchFilter.filter(context, allItems, observerState);
                filterResults.values = values;
                filterResults.count = values.size();
            } else {
                // Without a search the result is allItems itself; publishResults copies it into a
                // new list, so the later in-place sort never reorders allItems.
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            loadingView.setLoading(false);
            if (results.values == null)
                return;
            filteredItems = new ArrayList<>((Collection<? extends CelestialObject>) results.values);
            // The pending mode is forced so the fresh list is always sorted. applyFilter is false
            // because this is already the end of a filter pass.
            applyListMode(pendingMode, true, false);
            pendingInfo.clear();
            refreshVisibleRows();
        }
    }

    /**
     * Computes one object's column values. The work runs on the task's own cached thread pool, and
     * doInBackground waits up to 30 seconds for it. It finds the object's coordinates for
     * observerState, converts them to horizontal coordinates, marks whether the object is always
     * below the horizon, and lets ListItem.update fill the columns. belowHorizon is set only when
     * onlyVisible holds and the altitude is below the object's getTimeOffset value.
     */
    class InfoLoadTask extends AsyncTask<Void, Void, ListItem> {
        final ExecutorService executor;
		private final CelestialObject item;
		private final ListViewHolder rowHolder;
        Future<ListItem> pendingFuture;
        private Vector3 startInfo;
        private Vector3 extraInfo;
        /**
         * Set inside the submitted job; an exception from update makes the job return null with
         * this false.
         */
        private boolean succeeded;

        InfoLoadTask(int position, CelestialObject item, ListViewHolder rowHolder, RowState rowState) {
            this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
            this.succeeded = true;
            this.item = item;
            this.rowHolder = rowHolder;
        }

        @Override
        protected ListItem doInBackground(Void... voids) {
            final ListItem result;
            pendingFuture = executor.submit(() -> {
                final ListItem newInfo = rowHolder.createItem();
                startInfo = item.getCoordinates(observerState);
                extraInfo = new Vector3();
                AstroMath.computeHorizontal(observerState, startInfo, extraInfo, ObjectCoordinatesManager.ephemerisSourceB);
                newInfo.alwaysBelowHorizon = AstroMath.isAlwaysBelowHorizon(observerState.getPlaceRef(), startInfo, 0.0D);
                try {
                    newInfo.update(observerState, sortModes, rowHolder, item, startInfo, extraInfo);
                } catch (Exception e) {
                    succeeded = false;
                    return null;
                }
                newInfo.objectId = item.getKey();
                newInfo.belowHorizon = onlyVisible && extraInfo.getAltitude() < item.getTimeOffset();
                succeeded = true;
                return newInfo;
            });
            try {
                // A timeout, interruption or exception in the job yields null, which onPostExecute
                // ignores.
                result = pendingFuture.get(30, TimeUnit.SECONDS); // don't block forever!
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ListItem _item) {
            if (_item != null) {
                final ListItem item = _item.copy();
                item.computing = false;
                if (succeeded) {
                    cacheInfo(this.item.getKey(), item);
                    refreshVisibleRows();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling the task also cancels the future, interrupting the job on the executor
            // thread as well as the wait in doInBackground.
            super.onCancelled();
            if (pendingFuture != null)
                pendingFuture.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            final ListItem newInfo = rowHolder.createItem();
            // just indicate that this info is currently being computed
            newInfo.computing = true;
            cacheInfo(item.getKey(), newInfo);
        }
    }

    /**
     * Renders or loads one object's row image in the background and stores it in the RowState
     * shared with htmlCache.
     */
    class RowBindTask extends AsyncTask<Void, Void, RowState> {
		private final CelestialObject item;
        private final int position;
        private final ListViewHolder rowHolder;
        private RowState rowState;

        RowBindTask(CelestialObject item, RowState rowState, int positon, ListViewHolder rowHolder) {
            this.position = positon;
            this.item = item;
            this.rowState = rowState;
            this.rowHolder = rowHolder;
        }

        @Override
        protected RowState doInBackground(Void... voids) {
            rowState.setImage(getImageFor(item), observerState.getMillis());
            return rowState;
        }

        @Override
        protected void onPostExecute(RowState _rowState) {
            // Applied only if the holder still shows the position it was started for. If the view
            // was recycled, e.g. reused for position 30 while the task for 3 ran, the copy is
            // skipped, and position 3 finds the image in htmlCache when it is bound again.
            if (_rowState != null) {
                if (rowHolder.position == position) {
                    final RowState result = _rowState.copy();
                    rowHolder.setRowState(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    // The list shows tonight's best objects (its filter is the tonight's-best one); its column set is stored
    // under its own key.
    public boolean isTonightsBest() {
        return searchFilter instanceof com.sollazo.mobileobservatoryfree.tools.TonightsBestFilter;
    }

    // Another column set was chosen: the cached row contents were built for the old columns.
    public void setColumnsChanged(boolean changed) {
        if (changed) {
            // Running tasks are cancelled before the caches are emptied, so their results are not
            // stored under the old columns.
            cancelPendingInfo();
            infoCache.clear();
            htmlCache.clear();
            pendingInfo.clear();
        }
    }
}
