/*
 * Builds and drives the Sun tab: a rise/set view, an ephemeris image, a horizontal gallery of
 * eight solar images with a live data view, and a table of events for the chosen day and place.
 * Dates arrive through setCurrentDate, called from onObjectToggled when the shared page model
 * changes and once on resume; each call updates the rise/set fields and rebinds the images, and it
 * reloads events on a background AsyncTask only when shouldReload reports a new day, place or
 * empty cache. Images are loaded by SunImageLoadTask runnables posted to the UI thread, which
 * register their TextureLoader in imageLoaders so onPause can release them.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectRiseSetView;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.draw.HorizontalImageGallery;
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder;
import com.sollazo.mobileobservatoryfree.draw.SunDataView;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.ephemerisview.NewObjectImageView;
import com.sollazo.mobileobservatoryfree.events.EventInformationDialogFragment;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.EventList;

import java.util.ArrayList;
import java.util.List;

public class SunFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ObjectToggleListener {

    private final SunCalculator dataHelper = new SunCalculator();
    /**
     * Package-visible so SunImageLoadTask can add its loader; cleared at the start of each
     * refreshImages call and released in onPause.
     */
    final ArrayList<TextureLoader> imageLoaders = new ArrayList<>();
    /**
     * The running events load; it is cancelled before a new one starts.
     */
    private LoadSunDataTask loadTask;
    private CelestialObjectRiseSetView riseSetView;
    private TextProgressBar progressBar;
    private com.sollazo.mobileobservatoryfree.table.TableView eventsTable;
    private NewObjectImageView objectImageView;
    private MenuBuilder imageAdapter;
    private HorizontalImageGallery imageGallery;
    private SunDataView sunDataView;
    /**
     * Last loaded events; null before the first successful load and after a cancelled one, and a
     * null cache makes shouldReload return true.
     */
    private EventList cachedEvents;
    /**
     * Package-visible so SunImageLoadCallback can end the refresh button's loading state.
     */
    EphemerisInformationSectionView sunInfoSection;
    private EphemerisInformationSectionView eventsInfoSection;
    /**
     * Shown while an event dialog opens and hidden again by the dialog's callback.
     */
    private ProgressBar loadingIndicator;

    /**
     * Called from doInBackground, so it runs off the UI thread with the current datePosition and
     * the progress bar.
     */
    private EventList loadEventData() {
        return dataHelper.loadEvents(getContext(), datePosition, false, progressBar);
    }

    /**
     * Registers the tab's tag, icon, title and help resource with the base class; newInstance
     * calls it before returning the fragment.
     */
    private void configureTab(Context context) {
        super.init(context, "Sun", R.drawable.ic_tab_moon, R.string.Sun, R.raw.help_sun);
    }

    /**
     * The arguments bundle starts empty here; setCurrentDate later stores the datePosition entry
     * that onCreateView reads.
     */
    public static SunFragment newInstance(Context context) {
        Bundle args = new Bundle();
        SunFragment fragment = new SunFragment();
        fragment.setArguments(args);
        fragment.configureTab(context);
        return fragment;
    }

    /**
     * The task is posted with runOnUiThread because it binds gallery views; getContext must return
     * an Activity for the cast to succeed.
     */
    private void scheduleImageLoad(
            final HorizontalImageGallery gallery,
            final MenuBuilder adapter,
            final int index,
            final ImageSource source,
            final boolean refresh,
            final boolean stopRefreshOnLoad) {

        SunImageLoadTask task = new SunImageLoadTask(this,gallery, index, adapter, source, refresh, stopRefreshOnLoad);
        ((Activity) getContext()).runOnUiThread(task);
    }


    private void showEvents(EventList events) {
        // A null list leaves the table as it was.
        if (events == null) return;

        // After sorting, the cursor is reset so each next() call yields one event from the first,
        // giving one row header per event.
        events.sortAndReset();
        events.reset();
        TableColumns headers = new TableColumns(getContext());
        for (int i = 0; i < events.size(); i++) {
            headers.addDate(events.next().getDate());
        }

        // A single empty text column is used; its cells are filled with event titles in the loop
        // below.
        ArrayList<Object> objects = new ArrayList<>();
        events.collectObjects(objects);
        TableColumns columns = new TableColumns(getContext());
        columns.addText(getContext().getString(R.string.EmptyString));

        // Icons are read by index, so they line up with the row headers in sorted order.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            ids.add(events.getEvent(i).getIconResource());
        }

        eventsTable.clearTable();
        eventsTable.setCellGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        eventsTable.setVerticalFieldPadding(5);
        eventsTable.setBoldHeaders(false);
        eventsTable.setRowHeaderTopLeft(true);
        eventsTable.setStretchAllColumns(true);
        eventsTable.setScrollPaddingDp(8);
        eventsTable.setMaxRowHeightPixels((int) getContext().getResources().getDimension(R.dimen.ImageViewObjectListHeightEventsView));
        // The loops below address event i at row i + 1, leaving row 0 to the header.
        eventsTable.setTableWithTags(headers, columns, objects, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, ids, null);
        // Reset again because the header loop left the cursor at the end.
        events.reset();

        // getCurrent reads the event at the cursor and only the final next() advances it, so tags,
        // title and visibility in one pass all come from the same event; with three events the
        // passes fill rows 1, 2 and 3. Visible and not-visible events get different gradients but
        // the same text colour.
        for (int i = 0; i < events.size(); i++) {
            if (events.getCurrent().isVisible()) {
                eventsTable.rowViews[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event));
                eventsTable.cellViews[i + 1][0].setTextColor(0xFFCCCCCC);
            } else {
                eventsTable.rowViews[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event_notvisible));
                eventsTable.cellViews[i + 1][0].setTextColor(0xFFCCCCCC);
            }
            eventsTable.rowViews[i + 1].setTag(R.id.idCelestialObject, events.getCurrent().getCelestialObject());
            eventsTable.cellViews[i + 1][0].setText(events.getCurrent().getTitle());
            eventsTable.rowViews[i + 1].setTag(R.id.idEvent, events.next());
            eventsTable.cellViews[i + 1][0].setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.f));
        }

        // Starts at 1 to skip the header row; each click reads the event and its object back from
        // the row tags set above.
        for (int i = 1; i < eventsTable.getNumRows(); i++) {
            eventsTable.rowViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indicator stays visible until the dialog's callback hides it.
                    loadingIndicator.setVisibility(View.VISIBLE);
                    CelestialObject object = (CelestialObject) v.getTag(R.id.idCelestialObject);
                    EventItem event = (EventItem) v.getTag(R.id.idEvent);

                    EventInformationDialogFragment eventInformationDialogFragment = EventInformationDialogFragment.newInstance(event, object, pageModel, fragmentManagerView);
                    eventInformationDialogFragment.setCallback(() -> {
                        loadingIndicator.setVisibility(View.GONE);
                    });
                    eventInformationDialogFragment.withContext(getContext());
                    eventInformationDialogFragment.show(getFragmentManager(), "EventInformationDialogFragment");
                }
            });
        }

        eventsTable.setBoldHeaders(false);
        eventsTable.setRowHeaderTopLeft(false);
    }

    /**
     * Loads events off the UI thread and hands them back on it; the progress bar is visible from
     * onPreExecute until onPostExecute.
     */
    private class LoadSunDataTask extends AsyncTask<String, Void, EventList> {
        @Override
        protected EventList doInBackground(String... params) {
            return loadEventData();
        }

        @Override
        protected void onPostExecute(EventList events) {
            progressBar.setVisibility(View.GONE);
            // A cancelled task shows nothing; a null result keeps the previous cache, which is
            // shown again.
            if (!isCancelled()) {
                if (events != null) {
                    cachedEvents = events.copy();
                }

                showEvents(cachedEvents);
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the cache makes the next shouldReload call return true.
            cachedEvents = null;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sun_fragment, menu);
        // The Sun menu is inflated before the base class adds its entries.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Marks the refresh button busy and queues the eight gallery images at positions 0 to 7, the
     * same order onCreateView adds them; only position 7 passes stopRefreshOnLoad, so the button
     * leaves its loading state when that image arrives.
     */
    private void refreshImages(boolean refresh) {
        sunInfoSection.setRefreshButtonLoading(true);
        Handler handler = new Handler();
        Runnable startSunData = new Runnable() {
            @Override
            public void run() {
                sunDataView.start();
            }
        };
        handler.removeCallbacks(startSunData);

        // Only forgets the previous refresh's loaders; it does not release them.
        imageLoaders.clear();
        scheduleImageLoad(imageGallery, imageAdapter, 0, ImageSource.SDOMagnetogram, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 1, ImageSource.SDOXRay, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 2, ImageSource.StereoA, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 3, ImageSource.LASCOC2, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 4, ImageSource.LASCOC3, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 5, ImageSource.SunspotDiagram, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 6, ImageSource.XRayDiagram, refresh, false);
        scheduleImageLoad(imageGallery, imageAdapter, 7, ImageSource.AuroralOval, refresh, true);
        // The live data view is started only on a forced refresh; setCurrentDate passes false, so
        // a date change rebinds images without restarting it.
        if (refresh) {
            handler.post(startSunData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sun, null);
        // The date is read back from the arguments, where setCurrentDate stores it, and pushed
        // into the shared page model.
        datePosition = getArguments().getParcelable("datePosition");
        pageModel.setDatePosition(getContext(), datePosition, false, true);

        progressBar = (TextProgressBar) rootView.findViewById(R.id.progressBarLong);
        riseSetView = (CelestialObjectRiseSetView) rootView.findViewById(R.id.sunRiseSetView);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.progressBarOpenDialog);

        // After recreation, an event dialog still showing is rebound to this fragment's model and
        // host, and its callback now hides this view's loading indicator.
        Fragment fragment = getFragmentManager().findFragmentByTag("EventInformationDialogFragment");
        if (fragment != null) {
            EventInformationDialogFragment eventInformationDialogFragment = (EventInformationDialogFragment) fragment;
            eventInformationDialogFragment.withModel(fragmentManagerView);
            eventInformationDialogFragment.bindHost(pageModel);
            eventInformationDialogFragment.setCallback(() -> {
                loadingIndicator.setVisibility(View.GONE);
            });
        }

        eventsInfoSection = (EphemerisInformationSectionView) rootView.findViewById(R.id.ephemerisInformationSectionViewEvents);
        sunInfoSection = (EphemerisInformationSectionView) rootView.findViewById(R.id.ephemerisInformationSectionViewSunDataView);


        objectImageView = (NewObjectImageView) rootView.findViewById(R.id.newObjectImageView);
        objectImageView.showEphemeris(dataHelper, pageModel);
        objectImageView.showImage(pageModel.getDatePosition());

        // Each item starts with the loading drawable; its position must match the index
        // refreshImages uses for the same source, since loaded icons replace items by index.
        imageAdapter = new MenuBuilder(getContext(), null);

        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.SDOMagnetogram.getTitleId(), ImageSource.SDOMagnetogram.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.SDOXRay.getTitleId(), ImageSource.SDOXRay.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.StereoA.getTitleId(), ImageSource.StereoA.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.LASCOC2.getTitleId(), ImageSource.LASCOC2.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.LASCOC3.getTitleId(), ImageSource.LASCOC3.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.SunspotDiagram.getTitleId(), ImageSource.SunspotDiagram.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.XRayDiagram.getTitleId(), ImageSource.XRayDiagram.getSubtitleId(), 4, "Sun", null);
        imageAdapter.addItem(R.drawable.image_sun_loading, ImageSource.AuroralOval.getTitleId(), ImageSource.AuroralOval.getSubtitleId(), 4, "Sun", null);

        imageGallery = new HorizontalImageGallery(getContext(), null);
        imageGallery.setAdapter(imageAdapter);

        sunDataView = new SunDataView(getContext(), null);
        sunDataView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sunInfoSection.configureTitleResource(R.string.SolarActivity, true, -1, false, true);
        sunInfoSection.addToContent(imageGallery);
        sunInfoSection.addToContent(sunDataView);
        // A manual refresh forces the sources to reload and restarts the live data view.
        sunInfoSection.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshImages(true);
            }
        });

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        imageAdapter.clearClickListeners();
        super.onDestroy();
    }

    /**
     * Keeps the fragment's own date unless forceUpdate is set or it has none yet; for example,
     * with a stored date and forceUpdate false, a toggle to another date keeps the stored one, so
     * only the images rebind and the cached events are shown.
     */
    @Override
    public void setCurrentDate(DatePosition position, boolean forceUpdate) {
        DatePosition date = (datePosition != null) ? datePosition.copy() : null;

        if (forceUpdate || datePosition == null) {
            date = position.copy();
        }

        // The chosen date is saved in the arguments so onCreateView can restore it.
        Bundle args = getArguments();
        getArguments().putParcelable("datePosition", date);
        setArguments(args);

        riseSetView.updateFields(dataHelper, date);
        refreshImages(false);

        // Same day and place with a cache: the table is redrawn from cached events and both the
        // base update and the reload are skipped.
        if (!shouldReload(date)) {
            showEvents(cachedEvents);
            return;
        }

        super.setCurrentDate(date, forceUpdate);
        // cancel(true) also interrupts the old task's thread, and its onPostExecute then shows
        // nothing.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new LoadSunDataTask();
        loadTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        SharedPreferences.Editor ed = preferences.edit();

        // More information adds the Sun's object pages through the page factory; every other item
        // goes to the base class.
        if (item.getItemId() == R.id.MoreInformation) {
            CelestialPageFactory.instance.addObjectPages(getContext(), dataHelper, fragmentManagerView, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Stops the live data view, releases the loaders from the last refresh and stops listening to
     * the page model while paused.
     */
    @Override
    public void onPause() {
        sunDataView.stop();
        for (TextureLoader loader : imageLoaders)
            loader.release();
        pageModel.removeListener((ObjectToggleListener) this);

        super.onPause();
    }

    @Override
    public void onResume() {
        // Listens to the page model again, applies its current date, then forces an image refresh
        // that also restarts the live data view.
        super.onResume();
        pageModel.addListener((ObjectToggleListener) this);
        onObjectToggled(pageModel.getDatePosition(), false); // a new page (no date of its own) shows the model's time at once
        refreshImages(true);
    }

    /**
     * Runs before onResume, so the events table exists when the resume-time setCurrentDate reaches
     * showEvents.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        eventsTable = new com.sollazo.mobileobservatoryfree.table.TableView(getContext(), null);
        eventsInfoSection.configureTitleResource(R.string.Events, true, -1, false, true);
        eventsInfoSection.addToContent(eventsTable);
    }

    /**
     * Returns true on the first call, when the day or place differs from the stored date, or when
     * nothing is cached; the first-load flag is cleared whichever case fires. Example: a later
     * call with the same day and place and a cached list returns false.
     */
    @Override
    protected boolean shouldReload(DatePosition newPosition) {
        if (isFirstLoad || !datePosition.isSameDayAndPlace(newPosition) || cachedEvents == null) {
            isFirstLoad = false;
            return true;
        }
        return false;
    }


    // Preference changes are not handled by this tab.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }


    /**
     * Registers for preference changes, which the handler above ignores.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Page model notifications go straight to setCurrentDate with the same force flag.
     */
    @Override
    public void onObjectToggled(DatePosition datePosition, boolean forceUpdate) {
        setCurrentDate(datePosition, forceUpdate);
    }
}
