/*
 * A page with a SunDataView and a grid of nine solar image tiles followed by two web page tiles.
 * onCreateView inflates the layout, then builds the menu and the GridAdapter. Each setCurrentDate
 * posts one SolarImageLoadTask per image tile; the task starts a TextureLoader, records it in
 * imageLoaders and attaches a click listener. ImageLoadCallback later swaps in the loaded image.
 * onPause stops the data view and cancels the recorded loaders, and onResume refreshes the
 * adapter.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.WebViewActivity;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;
import com.sollazo.mobileobservatoryfree.draw.MenuAction;
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder;
import com.sollazo.mobileobservatoryfree.draw.SunDataView;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView;
import com.sollazo.mobileobservatoryfree.tools.GridAdapter;

import java.util.ArrayList;

public class SolarFragment extends AbstractSubPageFragment {
    /**
     * SolarImageLoadTask adds to this list as each load starts, and it is emptied at the start of
     * every setCurrentDate, so onPause cancels only the latest round of loaders.
     */
    final ArrayList<TextureLoader> imageLoaders = new ArrayList<>();
    /**
     * solarItems and adapter are package-private because the load task, its callback and the click
     * listener reach them through the fragment.
     */
    MenuBuilder solarItems;
    GridAdapter adapter;

    private GridView gridView;
    private SunDataView sunDataView;

    private void setupItems() {
        solarItems = new MenuBuilder(getContext(), null);

        // Insertion order fixes grid positions. The nine image sources take 0 to 8, matching the
        // indices passed to loadImage in setCurrentDate, and the two web pages take 9 and 10.
        // Image tiles show the loading drawable until ImageLoadCallback replaces it.
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.SDOVisible.getTitleId(),
                ImageSource.SDOVisible.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.SDOMagnetogram.getTitleId(),
                ImageSource.SDOMagnetogram.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.SDOXRay.getTitleId(),
                ImageSource.SDOXRay.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.StereoA.getTitleId(),
                ImageSource.StereoA.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.LASCOC2.getTitleId(),
                ImageSource.LASCOC2.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.LASCOC3.getTitleId(),
                ImageSource.LASCOC3.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.SunspotDiagram.getTitleId(),
                ImageSource.SunspotDiagram.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.XRayDiagram.getTitleId(),
                ImageSource.XRayDiagram.getSubtitleId(), 4, "SolarActivity", null);
        solarItems.addItem(R.drawable.image_sun_loading, ImageSource.AuroralOval.getTitleId(),
                ImageSource.AuroralOval.getSubtitleId(), 4, "SolarActivity", null);
        // The trailing array is read as key/value pairs: the page address, then the screenshot
        // file name.
        solarItems.addItem(R.drawable.spaceweather, R.string.Spaceweather, R.string.SpaceweatherDescription,
                1, WebViewActivity.class, new String[]{"WebPageAddress", "http://www.spaceweather.com/",
                "WebPageScreenshot", "spaceweather.jpg"});
        solarItems.addItem(R.drawable.solarham, R.string.SolarHAM, R.string.SolarHAMDescription,
                1, WebViewActivity.class, new String[]{"WebPageAddress", "http://www.solarham.net/",
                "WebPageScreenshot", "solarham.jpg"});

        // Needs gridView, so setupItems may only run after onCreateView has looked it up.
        adapter = new GridAdapter(getContext(), solarItems, gridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu action runs only when the bounce animation on the tile's image ends, so
                // each tap first plays the animation.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        solarItems.onItemClick(view, position);
                    }
                });
                adapter.getItem(position).getImageView().startAnimation(animation);
            }
        });
    }

    private void setupHelp(Context context) {
        // Registers this page's tag, tab icon, title and raw help resource with the base class.
        super.init(context, "SolarActivity", R.drawable.ic_tab_moon,
                R.string.SolarActivity, R.raw.help_sun);
    }

    public static SolarFragment newInstance(Context context) {
        Bundle b = new Bundle();

        SolarFragment solarFragment = new SolarFragment();
        solarFragment.setArguments(b);
        solarFragment.setupHelp(context);

        return solarFragment;
    }

    @Override
    protected MenuItemData getActivePage() {
        // Sub-fragments have no active page, and any exception while building the Sun's entry also
        // yields null. The entry passes the page index as a string parameter, so pageIndex 2
        // becomes "2".
        if (isSubFragment)
            return null;
        try {
            SunPosition sunPosition = new SunPosition();
            return new MenuItemData(0L, sunPosition.getName(getContext()), sunPosition.getName(getContext()),
                    CelestialObjectInfoView.CelestialObjectInformationView, null,
                    FragmentKind.CelestialObjectInformationView,
                    ActionType.ChangeFragmentCelestialObjectInfo,
                    MenuAction.Object,
                    new String[]{"CelestialObjectId", sunPosition.getObjectId(), "InitialFragmentId", Integer.toString(pageIndex)}, null);
        } catch (Exception ex) {
            return null;
        }
    }

    private void loadImage(GridView gridView, MenuBuilder solarItems, int pos, ImageSource imageSource) {
        // The task runs through the Activity's UI thread, so the context must be an Activity;
        // runOnUiThread runs it at once when already on that thread.
        SolarImageLoadTask task = new SolarImageLoadTask(this, pos, imageSource, solarItems);
        ((Activity) getContext()).runOnUiThread(task);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_solar_activity, null);
        this.gridView = v.findViewById(R.id.GridView01);
        this.sunDataView = v.findViewById(R.id.sunDataView);

        setupItems();

        return v;
    }

    @Override
    public void setCurrentDate(DatePosition datePosition, boolean updateDate) {

        Handler refreshHandler = new Handler();

        // Posted after the nine image tasks below. runOnUiThread either runs immediately or queues
        // in call order, so the data view starts after the image tasks.
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                sunDataView.start();
            }
        };


        refreshHandler.removeCallbacks(refreshRunnable);

        imageLoaders.clear();
        loadImage(gridView, solarItems, 0, ImageSource.SDOVisible);
        loadImage(gridView, solarItems, 1, ImageSource.SDOMagnetogram);
        loadImage(gridView, solarItems, 2, ImageSource.SDOXRay);
        loadImage(gridView, solarItems, 3, ImageSource.StereoA);
        loadImage(gridView, solarItems, 4, ImageSource.LASCOC2);
        loadImage(gridView, solarItems, 5, ImageSource.LASCOC3);
        loadImage(gridView, solarItems, 6, ImageSource.SunspotDiagram);
        loadImage(gridView, solarItems, 7, ImageSource.XRayDiagram);
        loadImage(gridView, solarItems, 8, ImageSource.AuroralOval);
        ((Activity) getContext()).runOnUiThread(refreshRunnable);

        super.setCurrentDate(datePosition, updateDate);
    }

    @Override
    public void onPause() {
        // Stops the data view and cancels every loader recorded since the last setCurrentDate,
        // before the base pause.
        sunDataView.stop();
        for (TextureLoader textureLoader : imageLoaders) {
            textureLoader.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on the adapter created in onCreateView.
        adapter.refresh();
    }

}
