/*
 * Shows an augmented-reality sky page that draws a SkyViewAugmented rendering over the live
 * preview of the back camera, with menu toggles, direction shortcuts, settings dialogs and spoken
 * search. onActivityCreated wires the popup, overlay, time slider, touch handling and speech
 * recognizer to the shared pageModel; onResume opens the camera, registers listeners and sets the
 * zoom from the camera's field of view, and onPause undoes this in turn. Menu toggles only write
 * boolean preferences, and the preference listener then syncs the menu checkboxes. Spoken queries
 * flow from the recognizer to SpeechSearchTask, which searches the catalogs off the main thread
 * and selects the first hit.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.content.ContextCompat;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CameraPreview;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.database.CometCatalog;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.AugmentedRealityWarningDialog;
import com.sollazo.mobileobservatoryfree.draw.CatalogueListener;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.preferences.PreferencesSkyView;
import com.sollazo.mobileobservatoryfree.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatoryfree.search.CelestialSearch;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.skyview.DisplayInformationOverlay;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;
import com.sollazo.skyview.SkyViewAugmented;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the preference listener and a pageModel listener only between onResume and onPause,
 * which register and unregister it.
 */
public class SkyViewAugmentedFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CatalogueListener, ObjectToggleListener {
    private SkyViewAugmented skyView;
    private DisplayInformationOverlay skyViewInformation;
    private CelestialObjectPopup celestialObjectPopup;
    private TimeSliderView timeSlider;
    /**
     * Open only between onResume and onPause; null otherwise, and onResume reopens it only while
     * it is null.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private SpeechRecognizer speechRecognizer;
    View rootView;
    private Camera.Parameters cameraParameters;
    /**
     * Zoom ratios from the camera in hundredths, so 100 means 1x; indexed by the current zoom
     * level in computeFieldOfView.
     */
    private List<Integer> zoomRatios;
    /**
     * Kept from onCreateOptionsMenu so preference callbacks can update items later; stays null
     * until the menu is created.
     */
    private Menu menu;
    private SpeechSearchTask speechSearchTask;
    /**
     * Alternatives from the latest recognition, shared between SpeechResultListener and
     * SpeechSearchTask for retries.
     */
    ArrayList<String> recognitionResults;
    /**
     * Table index passed to pageModel in onActivityCreated when not negative; newInstance
     * overwrites this default of 1.
     */
    private int startIndex = 1;
    /**
     * Which recognition alternative is being searched; reset to 0 on each new listening session
     * and advanced when a search finds nothing.
     */
    private int resultIndex = 0;

    /**
     * Request code 123 must match the check in onRequestPermissionsResult, which starts
     * recognition once the permission is granted.
     */
    private void requestAudioPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};

        if (!hasPermissions(getContext(), permissions)) {
            requestPermissions(permissions, 123);
        } else {
            startVoiceRecognition();
        }
    }

    /**
     * Looks up the shared preferences dialog by the same tag the menu handlers use, so whichever
     * of those dialogs is open gets closed.
     */
    private void dismissPreferencesDialog() {
        try {
            String preferencesDialogTag = "SkyViewPreferencesDialogFragment";
            androidx.fragment.app.DialogFragment preferencesDialog = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag(preferencesDialogTag);
            if (preferencesDialog != null) {
                preferencesDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none; onResume uses
     * -1 to skip opening a camera.
     */
    private int findBackCameraId() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Fills one adapter from every catalog when objectCategory is null, or only from the catalog
     * matching that category; e.g. Comet searches only cometCatalog.
     */
    private GroupedAdapter searchCelestialObjects(String query, CelestialObjectFactory.ObjectType objectCategory) {
        // Runs on a worker thread from SpeechSearchTask.doInBackground, so each catalog search
        // blocks only that thread.
        CelestialObjectListAdapter adapter = new CelestialObjectListAdapter(getContext(), pageModel.getDatePosition());
        DataBaseStarsHelper starCatalog = DataBaseStarsHelper.Companion.getInstance(getContext());
        DeepSkyCatalog deepSkyCatalog = DeepSkyCatalog.getInstance(getContext());
        CometCatalog cometCatalog = CometCatalog.getInstance(getContext());
        MinorPlanetCatalog minorPlanetCatalog = MinorPlanetCatalog.getInstance(getContext());
        MeteorShowerDatabase meteorShowers = MeteorShowerDatabase.getInstance(getContext());
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.SolarSystem)
            CelestialSearch.searchSolarSystem(getContext(), query, adapter, true);
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.Star)
            starCatalog.searchStars(query, adapter, datePosition);
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.Constellation)
            starCatalog.searchConstellations(query, adapter);
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.DeepSky)
            deepSkyCatalog.search(query, adapter, datePosition);
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.Comet)
            cometCatalog.search(query, adapter, getContext());
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.MinorPlanet)
            minorPlanetCatalog.search(query, adapter, getContext());
        if (objectCategory == null || objectCategory == CelestialObjectFactory.ObjectType.MeteorShower)
            meteorShowers.searchByName(query, adapter);
        return adapter;
    }

    /**
     * Resets zoom to level 0, then divides the camera's view angles by that level's ratio and
     * returns the wider one. Example: ratio 100 gives factor 1.0, so angles of 48 and 62 degrees
     * return 62, and onResume then sets zoom 127/62, about 2.05.
     */
    private float computeFieldOfView() {
        try {
            // Any failure while changing zoom is ignored, and the angle is still computed from
            // whatever zoom level the parameters report.
            if (cameraParameters.isZoomSupported()) {
                cameraParameters.setZoom(0);//minimal zoom
                camera.setParameters(cameraParameters);
            }
        } catch (Exception ex) {

        }

        // Ratios are in hundredths, hence the division by 100: a ratio of 200 halves both view
        // angles.
        double factor = zoomRatios.get(cameraParameters.getZoom()) / 100.0;
        double verticalViewAngle = cameraParameters.getVerticalViewAngle() / factor;
        double horizontalViewAngle = cameraParameters.getHorizontalViewAngle() / factor;
        return (float) Math.max(horizontalViewAngle, verticalViewAngle);
    }

    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    private boolean hasCamera(Context context) {
        //check if the device has camera
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Check if the app has permission to use the specified permission.
     *
     * @param context     Context.
     * @param permissions list of permissions.
     * @return true, if list if permissions is null, or all permissions are granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores startIndex and builds the popup before any view exists; the title and icon set here
     * are repeated in onActivityCreated with a help resource.
     */
    private void initFragment(Context context, ObjectList celestialObjectList, int startIndex) {
        super.init(context, "SkyViewAugmented", R.drawable.ic_tab_overview, R.string.AugmentedSkyView, -1);
        this.startIndex = startIndex;
        celestialObjectPopup = new CelestialObjectPopup();
    }

    /**
     * Used when the menu is built: besides syncing the check state it copies the title onto the
     * action-view checkbox and routes checkbox taps to onOptionsItemSelected, so a tap toggles the
     * same preference as selecting the item.
     */
    private void setCheckableMenuItem(Menu menu, int menuItemId, boolean isChecked) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null)
            return;
        menuItem.setChecked(isChecked);
        CheckBox checkBox = ((CheckBox) menuItem.getActionView().findViewById(R.id.action_item_checkbox));
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
            checkBox.setText(menuItem.getTitle());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });
        }
    }

    /**
     * Variant of setMenuItemTitleByState that takes the menu directly, for use inside
     * onCreateOptionsMenu.
     */
    private void setMenuItemTitle(Menu menu, int menuItemId, int titleIfActive, int titleIfInactive, boolean isActive) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null)
            return;
        if (isActive) {
            menuItem.setTitle(titleIfActive);
        } else {
            menuItem.setTitle(titleIfInactive);
        }
    }

    /**
     * The \b boundaries match whole words only, so "comet" is found in "the comet" but not in
     * "comets".
     */
    private static boolean containsWord(String inputString, String word) {
        Pattern pattern = Pattern.compile("\\b" + word + "\\b");
        Matcher matcher = pattern.matcher(inputString);
        return matcher.find();
    }

    /**
     * The arguments Bundle stays empty; startIndex and the popup are set directly on the instance
     * by initFragment.
     */
    public static SkyViewAugmentedFragment newInstance(Context context, ObjectList celestialObjectList, int startIndex) {
        SkyViewAugmentedFragment fragment = new SkyViewAugmentedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.initFragment(context, celestialObjectList, startIndex);
        return fragment;
    }

    /**
     * Nulling the field lets onResume reopen the camera after a pause.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }

    /**
     * Only onResults acts; the other callbacks just log progress and errors.
     */
    private class SpeechResultListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle bundle) {
            Log.d(TAG, "onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float v) {
            Log.d(TAG, "onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
            Log.d(TAG, "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndofSpeech");
        }

        @Override
        public void onError(int i) {
            Log.d(TAG, "error " + i);
        }

        @Override
        public void onResults(Bundle bundle) {
            Log.d(TAG, "onResults " + bundle);
            // Up to five alternatives come back, as EXTRA_MAX_RESULTS asks, with resultIndex
            // choosing which one to search.
            recognitionResults = bundle
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (recognitionResults.size() > 0 && resultIndex < recognitionResults.size()) {
                String item = recognitionResults.get(resultIndex);
                // A task still running from an earlier result is cancelled so that only the newest
                // search can select an object.
                if (speechSearchTask != null) {
                    speechSearchTask.cancel(true);
                }
                speechSearchTask = new SpeechSearchTask(item);
                speechSearchTask.execute();
            }
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            Log.d(TAG, "onPartialResults");
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
            Log.d(TAG, "onEvent " + i);
        }
    }

    /**
     * Removes whole-word matches only and leaves the surrounding spaces, so "the planet mars"
     * becomes "the  mars"; SpeechSearchTask trims only the ends afterwards.
     */
    private static String removeWord(String inputString, String word) {
        Pattern pattern = Pattern.compile("\\b" + word + "\\b");
        Matcher matcher = pattern.matcher(inputString);
        return matcher.replaceAll("");
    }

    /**
     * Returns quietly when the menu does not exist yet, which is the case when onResume fires the
     * preference callback before onCreateOptionsMenu.
     */
    private void setMenuItemChecked(int menuItemId, boolean isChecked) {
        if (menu == null)
            return;
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null)
            return;
        menuItem.setChecked(isChecked);
        CheckBox checkBox = ((CheckBox) menuItem.getActionView().findViewById(R.id.action_item_checkbox));
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    private void setMenuItemTitleByState(int menuItemId, int titleIfActive, int titleIfInactive, boolean isActive) {
        if (menu == null)
            return;
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null)
            return;
        if (isActive) {
            menuItem.setTitle(titleIfActive);
        } else {
            menuItem.setTitle(titleIfInactive);
        }
    }

    /**
     * Marks the information overlay dirty before invalidating, so the next draw rebuilds the
     * overlay as well as the sky.
     */
    private void refreshSkyView() {
        skyViewInformation.setDirty(true);
        skyView.invalidate();
    }

    /**
     * Requires speechRecognizer, which onActivityCreated creates; results arrive in
     * SpeechResultListener.onResults.
     */
    private void startVoiceRecognition() {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageSetting.getLanguage());
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Each new listening session starts again with the first alternative.
        resultIndex = 0;
        speechRecognizer.startListening(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The super call comes after inflating, and this.menu is kept so later preference changes
        // can reach the items.
        inflater.inflate(R.menu.skyview_augumented_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        // Check states and titles come from the same preference keys and defaults that
        // onOptionsItemSelected flips and onSharedPreferenceChanged reads.
        setMenuItemTitle(menu, R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
        setCheckableMenuItem(menu, R.id.ToggleConstellationLines, preferences.getBoolean("preferenceShowConstellationLinesAugumented", true));
        setCheckableMenuItem(menu, R.id.ToggleDeepSky, preferences.getBoolean("preferenceShowDeepSkyAugumented", true));
        setCheckableMenuItem(menu, R.id.ToggleConstellationArts, preferences.getBoolean("preferenceShowConstellationArtsAugumented", false));

        MenuItem menuItem = menu.findItem(R.id.Search);
        // Replaces the item with a custom button so short and long presses can do different
        // things.
        menuItem.setActionView(R.layout.search_button);
        ImageButton button = (ImageButton) menuItem.getActionView().findViewById(R.id.customActionItem);
        // A long press starts spoken search, asking for the microphone permission first when
        // needed.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                requestAudioPermission();
                return true;
            }
        });
        // A short press opens the text search page, which centers on the chosen object and shows a
        // tip about spoken search.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutHost myFragmentManager = fragmentManagerView;
                CelestialObjectSearchFragment celestialObjectSearch = CelestialObjectSearchFragment.newInstance(getContext(), CelestialObjectSearchFragment.ItemClickAction.JustCenterObject);
                celestialObjectSearch.setShowSpeechSearchTip(true);
                myFragmentManager.showFragment(celestialObjectSearch, 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the three child views are looked up here; the overlay and listeners are set up
        // later in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_sky_augumented, null);

        cameraPreview = (CameraPreview) rootView.findViewById(R.id.camera_preview);
        skyView = (SkyViewAugmented) rootView.findViewById(R.id.skyView);
        timeSlider = (TimeSliderView) rootView.findViewById(R.id.timeSliderView);
        // Moves the model to the current time only on a fresh creation, so a restored page keeps
        // its date.
        if (savedInstanceState == null) {
            pageModel.setToNow(getContext(), false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setCurrentDate(DatePosition datePosition, boolean retainCelestialObject) {
        // Skips the base update entirely when shouldReload reports that nothing needs reloading.
        if (!shouldReload(datePosition)){
            return;
        }
        super.setCurrentDate(datePosition, retainCelestialObject);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Toggle cases only write the flipped preference; the registered preference listener then
        // updates the matching menu checkbox.
        SharedPreferences.Editor editor = preferences.edit();
        switch (item.getItemId()) {
            case R.id.LiveMode:
                pageModel.toggleLive(getContext());
                Drawable icon = item.getIcon();
                if (icon != null) {
                    // mutate gives this item its own drawable state, so the red tint in live mode
                    // does not spread to other users of the same icon.
                    icon.mutate();
                    if (pageModel.isLiveMode()) {
                        icon.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        icon.setColorFilter(null);
                    }
                }
                return true;
            case R.id.ToggleLabels:
                editor.putBoolean("ShowLabels", !preferences.getBoolean("ShowLabels", true));
                editor.commit();
                return true;
            case R.id.ToggleConstellationLines:
                editor.putBoolean("preferenceShowConstellationLinesAugumented", !preferences.getBoolean("preferenceShowConstellationLinesAugumented", true));
                editor.commit();
                return true;
            case R.id.ToggleConstellationArts:
                editor.putBoolean("preferenceShowConstellationArtsAugumented", !preferences.getBoolean("preferenceShowConstellationArtsAugumented", false));
                editor.commit();
                return true;
            case R.id.TogglePlaySoundScape:
                editor.putBoolean("preferenceSoundScape", !preferences.getBoolean("preferenceSoundScape", false));
                editor.commit();
                return true;
            case R.id.ToggleDeepSky:
                editor.putBoolean("preferenceShowDeepSkyAugumented", !preferences.getBoolean("preferenceShowDeepSkyAugumented", true));
                editor.commit();
                return true;
            case R.id.AugmentedRealityWarning:
                AugmentedRealityWarningDialog.Companion.newInstance(null).show(getFragmentManager(), "augmentedRealityWarningDialog");
                return true;
            // Any open dialog under the shared tag is dismissed first, so only one settings dialog
            // exists under that tag at a time.
            case R.id.ArtificialSatellites: {
                String dialogTag = "SkyViewPreferencesDialogFragment";
                androidx.fragment.app.DialogFragment preferencesDialog = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
                if (preferencesDialog != null) {
                    preferencesDialog.dismiss();
                }
                ObjectListDialogFragment f = ObjectListDialogFragment.newInstance(getContext());
                f.setDatePosition(pageModel.getDatePosition());
                // Passes the satellite slider with its on/off keys for all satellites and for each
                // group.
                f.setPreferences(PreferenceSlider.ArtificialSatellites, SettingKey.ShowArtificialSatellites, SettingKey.ShowArtificialSatellitesISS, SettingKey.ShowArtificialSatellitesHST, SettingKey.ShowArtificialSatellitesStarlink, SettingKey.ShowArtificialSatellitesOthers);
                f.setModelController(pageModel);
                f.show(getFragmentManager(), dialogTag);
                return true;
            }
            case R.id.Telrad: {
                String dialogTag = "SkyViewPreferencesDialogFragment";
                androidx.fragment.app.DialogFragment preferencesDialog = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
                if (preferencesDialog != null) {
                    preferencesDialog.dismiss();
                }
                ObjectListDialogFragment f = ObjectListDialogFragment.newInstance(getContext());
                f.setDatePosition(pageModel.getDatePosition());
                f.setModelController(pageModel);
                // Passes the Telrad slider, its show key and the three circle settings for the
                // augmented view.
                f.setPreferences(PreferenceSlider.Telrad, SettingKey.ShowTelradCirclesAugmented, PreferenceSlider.TelradCircle1Augmented, PreferenceSlider.TelradCircle2Augmented, PreferenceSlider.TelradCircle3Augmented);
                f.show(getFragmentManager(), dialogTag);
                return true;
            }
            case R.id.ObjectInfo:
                editor.putBoolean("preferenceShowQuickPopupSkyMap", !preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
                editor.commit();
                return true;
            case R.id.ToggleLandscape:
                editor.putBoolean("PREFERENCE_SHOW_LANDSCAPE", !preferences.getBoolean("PREFERENCE_SHOW_LANDSCAPE", false));
                editor.commit();
                return true;
            // The compass items step the first centerOn argument by a quarter turn in radians:
            // north 0, east π/2, south π, west 3π/2, all with a second argument of 0.
            case R.id.DirectionE:
                pageModel.centerOn(Math.PI / 2, 0, true);
                return true;
            case R.id.DirectionN:
                pageModel.centerOn(0, 0, true);
                return true;
            case R.id.DirectionS:
                pageModel.centerOn(Math.PI, 0, true);
                return true;
            case R.id.DirectionW:
                pageModel.centerOn(3.0 * Math.PI / 2, 0, true);
                return true;
            // The zenith item keeps the first argument at 0 and raises the second to π/2.
            case R.id.Zenith:
                pageModel.centerOn(0, Math.PI / 2, true);
                return true;
            // Acts as a toggle: shows the settings dialog when none is open under the tag,
            // otherwise dismisses the open one.
            case R.id.SkyViewPreferences:
                String dialogTag = "SkyViewPreferencesDialogFragment";
                androidx.fragment.app.DialogFragment preferencesDialog = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
                if (preferencesDialog == null) {
                    ObjectListDialogFragment f = ObjectListDialogFragment.newInstance(getContext());
                    f.setDatePosition(pageModel.getDatePosition());
                    f.setModelController(pageModel);
                    f.show(getFragmentManager(), dialogTag);
                } else {
                    preferencesDialog.dismiss();
                }
                return true;
            case R.id.MoreSkyViewPreferences:
                Intent i = new Intent(getContext(), PreferencesSkyView.class);
                getContext().startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Releases the camera first so other apps can use it, then stops updates, sensors and
     * rendering and detaches the listeners that onResume attached.
     */
    @Override
    public void onPause() {
        releaseCamera();
        pageModel.stopUpdates();
        skyView.pauseSensors();
        celestialObjectPopup.stop();
        skyView.pauseRendering();
        skyViewInformation.stop();
        pageModel.removeListener(this);
        timeSlider.stop();
        timeSlider.unregisterSkyView(skyView);
        // Undoes the transparent toolbar that setFragmentManager turned on.
        fragmentManagerView.setToolbarTransparent(false);
        pageModel.storeState();
        // Unregistering keeps preference changes made while paused from touching the menu;
        // onResume resyncs it.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the code sent by requestAudioPermission is handled; empty results, as when the
        // request is interrupted, do nothing.
        if (requestCode == 123 && grantResults.length > 0) {
            boolean permissionGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.ExplainPermissionsRecordAudioDoNotShowAgain)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.OpenSettings),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    @SuppressWarnings("unused") final int id) {
                                                // Opens the general application settings, where the
                                                // user can grant the permission by hand.
                                                Intent appDetailsActivity = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                                startActivity(appDetailsActivity);
                                            }
                                        })
                                .setNegativeButton(getString(R.string.NoThanks),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    @SuppressWarnings("unused") final int id) {
                                            }
                                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                    if (permission
                            .equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.e("msg", "ACCESS_RECORD_AUDIO granted");
                        } else {
                            permissionGranted = false;
                        }
                    }
                }
            }
            // Permission granted starts listening; otherwise an explanation dialog lets the user
            // try the request again.
            if (permissionGranted) {
                startVoiceRecognition();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.ExplainPermissionsRecordAudio)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                                        dialog.cancel();
                                        // Asking again goes back through requestAudioPermission,
                                        // so a grant then leads to onRequestPermissionsResult
                                        // again.
                                        requestAudioPermission();
                                    }
                                })
                        .setNegativeButton(getString(R.string.NoThanks),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int backCameraId = findBackCameraId();
        // Shows a toast when no usable camera is found but still resumes the sky rendering without
        // a preview.
        if (!hasCamera(getContext()) || backCameraId < 0) {
            Toast.makeText(getContext(), "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG).show();
        }
        // The camera is opened only when none is held and a back camera exists; the preview and
        // sky view get the same instance.
        if (camera == null && backCameraId >= 0) {
            camera = Camera.open(backCameraId);
            cameraPreview.setCamera(camera);
            cameraPreview.startPreview(camera);
            cameraParameters = camera.getParameters();

            // Read once per opening; computeFieldOfView needs this list to turn a zoom level into
            // a ratio.
            zoomRatios = cameraParameters.getZoomRatios();

            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            skyView.setCamera(camera);
        }

        preferences.registerOnSharedPreferenceChangeListener(this);

        // A selected object whose event kind is 10 is cleared before this page becomes a model
        // listener.
        if (pageModel.getSelectedObject() != null && pageModel.getSelectedObject().getEventKind() == 10) {
            pageModel.setSelectedObject(null, null);
        }

        pageModel.addListener(this);
        skyView.resumeSensors();
        skyViewInformation.start();
        celestialObjectPopup.start();
        skyView.resumeRendering();
        timeSlider.start();
        timeSlider.registerSkyView(skyView);
        // The null key makes the callback refresh every menu item from the current preferences.
        onSharedPreferenceChanged(preferences, null);
        pageModel.resume(getContext(), false);
        // The zoom is set only when a camera is open, since computeFieldOfView reads its
        // parameters and ratios.
        if (camera != null) {
            pageModel.setZoom(127f / computeFieldOfView(), true, false, true);
        }
    }

    /**
     * Closes the popup and any settings dialog left open so the page starts clean when it becomes
     * visible again.
     */
    @Override
    public void onPageShown() {
        celestialObjectPopup.hide(false, true);
        dismissPreferencesDialog();
        skyView.updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops updates again in case onPause did not run before the stop.
        pageModel.stopUpdates();
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initializes again, this time with the help resource, after the activity exists.
        super.init(getContext(), "SkyViewAugmented", R.drawable.ic_tab_overview, R.string.AugmentedSkyView, R.raw.help_skyview_stereo);

        skyViewInformation = new DisplayInformationOverlay(getContext(), pageModel);
        timeSlider.setShowTimeForTimeStepS(true);
        setHasOptionsMenu(true);
        // The popup can be null here when the fragment was rebuilt by the system without
        // newInstance and so without initFragment.
        if (celestialObjectPopup == null) {
            celestialObjectPopup = new CelestialObjectPopup();
        }
        celestialObjectPopup.setContext(getContext());
        celestialObjectPopup.setLayoutHost(fragmentManagerView);
        celestialObjectPopup.setDrawerLayout(drawerLayout);
        skyView.setCelestialObjectPopupWindow(celestialObjectPopup);
        skyView.setMyFragmentManager(fragmentManagerView);
        skyView.setOnResumeAction(null);

        celestialObjectPopup.setModel(pageModel);
        // Shows the tip of the day under the given key unless the user turned it off; the context
        // must be an AppCompatActivity for the cast.
        TipOfTheDayDialogFragment.newInstance(R.string.AugmentedSkyView, R.string.AugmentedSkyViewHelp, "AUGUMENTED_SKY_VIEW").showIfEnabled(((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "AUGUMENTED_SKY_VIEW", getContext(), "AUGUMENTED_SKY_VIEW");
        // Created here, so spoken search works only after this method has run.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(new SpeechResultListener());

        // Touches go to the sky view and then force a redraw with a fresh overlay; returning true
        // consumes every touch.
        skyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                skyView.onTouchEvent(event);
                refreshSkyView();
                return true;
            }
        });
        skyView.setModel(pageModel, null);
        // A negative startIndex leaves the model's table index unchanged.
        if (startIndex >= 0) {
            pageModel.setInitialTableIndex(startIndex);
        }
        celestialObjectPopup.setModel(pageModel);
        celestialObjectPopup.setCenterClickListener(new CelestialObjectPopup.CenterClickListener() {
            @Override
            public void onCenterClicked(CelestialObject celestialObject) {
                pageModel.refreshSelectedPosition(getContext(), true, true);
            }
        });
        timeSlider.setModelController(pageModel);
        timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");
        skyView.setSkyViewInformationText(skyViewInformation);
        refreshSkyView();

        // The database snackbar is offered only on a fresh creation and only until the user picks
        // never show again.
        if (savedInstanceState == null) {
            if (!preferences.getBoolean("NEVER_SHOW_AGAIN", false)) {
                MobileObservatoryNew.Companion.showDatabaseSnackbar(getContext(), rootView, fragmentManagerView, preferences);
            }
        }
    }

    @Override
    public boolean isTimeBarEnabled() {
        // Returns true only when it closed an open popup, and false otherwise.
        if (celestialObjectPopup.isShowing()) {
            celestialObjectPopup.close();
            return true;
        }
        return false;
    }

    @Override
    public void onPageHidden() {
        pageModel.stopLiveTime();
    }

    @Override
    public void onDateSelected(Context context, DatePosition datePosition) {
        // Stores a copy so later changes to the caller's DatePosition do not alter this page's
        // date.
        this.datePosition = datePosition.copy();
        updateTitle(datePosition);
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        super.setDrawerLayout(drawerLayout);
        // The popup may not exist yet, in which case onActivityCreated passes the drawer later.
        if (celestialObjectPopup != null)
            celestialObjectPopup.setDrawerLayout(drawerLayout);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String s) {
        // Ignores which key changed and resyncs every toggle, so one callback covers all menu
        // items.
        setMenuItemChecked(R.id.ToggleLabels, preferences.getBoolean("ShowLabels", true));
        setMenuItemChecked(R.id.ToggleConstellationLines, preferences.getBoolean("preferenceShowConstellationLinesAugumented", true));
        setMenuItemChecked(R.id.ToggleConstellationArts, preferences.getBoolean("preferenceShowConstellationArtsAugumented", false));
        // The landscape default here is true, while the menu toggle reads the same key with a
        // default of false.
        setMenuItemChecked(R.id.ToggleLandscape, preferences.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
        setMenuItemChecked(R.id.ToggleTelrad, preferences.getBoolean(SkyViewAugmented.TELRAD_PREFERENCE_KEY, false));
        setMenuItemChecked(R.id.ToggleDeepSky, preferences.getBoolean("preferenceShowDeepSkyAugumented", true));
        setMenuItemChecked(R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));
        setMenuItemTitleByState(R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
    }

    @Override
    public AbstractSubPageFragment setModel(DatePositionModel datePositionController) {
        super.setModel(datePositionController);
        return this;
    }

    @Override
    public AbstractSubPageFragment setFragmentManager(LayoutHost myFragmentManager) {
        super.setFragmentManager(myFragmentManager);
        // Turns the toolbar transparent over the camera preview; onPause turns it back.
        myFragmentManager.setToolbarTransparent(true);
        if (celestialObjectPopup != null)
            celestialObjectPopup.setLayoutHost(myFragmentManager);
        return this;
    }

    /**
     * Strips category and filler words from one recognition alternative, searches on a worker
     * thread, and on the main thread selects the first hit or retries with the next alternative.
     */
    private class SpeechSearchTask extends AsyncTask<Void, Void, GroupedAdapter> {
        private String query;
        /**
         * Stays null, meaning all catalogs, unless a category word is heard; checks run in order
         * and each match overwrites, so a query naming both comet and asteroid ends as
         * MinorPlanet.
         */
        private CelestialObjectFactory.ObjectType searchType = null;

        private SpeechSearchTask(String speechInputResult) {
            // Lowercased so it can match the lowercased category words; every match is removed
            // from the query, so only the object name is searched.
            query = speechInputResult.toLowerCase();
            Log.d("suggestion", query + "");
            String planetString = getContext().getString(R.string.Planet).toLowerCase();
            if (containsWord(query, planetString)) {
                searchType = CelestialObjectFactory.ObjectType.SolarSystem;
                query = removeWord(query, planetString);
            }
            String cometString = getContext().getString(R.string.Comet).toLowerCase();
            if (containsWord(query, cometString)) {
                searchType = CelestialObjectFactory.ObjectType.Comet;
                query = removeWord(query, cometString);
            }
            String minorPlanetString = getContext().getString(R.string.MinorPlanet).toLowerCase();
            if (containsWord(query, minorPlanetString)) {
                searchType = CelestialObjectFactory.ObjectType.MinorPlanet;
                query = removeWord(query, minorPlanetString);
            }
            String asteroidString = getContext().getString(R.string.Asteroid).toLowerCase();
            if (containsWord(query, asteroidString)) {
                searchType = CelestialObjectFactory.ObjectType.MinorPlanet;
                query = removeWord(query, asteroidString);
            }
            // strip filler words of the spoken question
            query = removeWord(query, getContext().getString(R.string.Where));
            query = removeWord(query, getContext().getString(R.string.Is));
            query = removeWord(query, getContext().getString(R.string.Are));
            query = removeWord(query, getContext().getString(R.string.The));
            query = removeWord(query, getContext().getString(R.string.The2));
            query = removeWord(query, getContext().getString(R.string.The3));
            query = removeWord(query, getContext().getString(R.string.The4));
            query = removeWord(query, getContext().getString(R.string.Show));
            query = removeWord(query, getContext().getString(R.string.Me));
            // Trim removes only outer spaces; inner gaps left by removals stay in the query.
            query = query.trim();
            Log.d("suggestion after", query + " " + searchType);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected GroupedAdapter doInBackground(Void... voids) {
            // Runs off the main thread; searchType null searches every catalog.
            return searchCelestialObjects(query, searchType);
        }

        @Override
        protected void onPostExecute(GroupedAdapter groupedAdapter) {
            // A cancelled task, already replaced by a newer search, must not change the selection.
            if (!isCancelled()) {
                if (groupedAdapter != null) {
                    ArrayList<CelestialObject> celestialObjectList = groupedAdapter.getOrderedItems();
                    if (celestialObjectList.size() > 0) {
                        for (CelestialObject celestialObject : celestialObjectList) {
                            Log.d("CelestialObject", celestialObject.getName(getContext()));
                        }
                        if (celestialObjectList.size() > 0) {
                            Log.d("selected celestialObject", celestialObjectList.get(0).getName(getContext()));
                            // The first ordered result becomes the model's selected object.
                            pageModel.setSelectedObject(celestialObjectList.get(0), null);
                        }
                    } else {
                        // nothing found: try the next recognition alternative
                        resultIndex++;
                        if (recognitionResults.size() > 0 && resultIndex < recognitionResults.size()) {
                            String item = recognitionResults.get(resultIndex);
                            // Cancels the task field before starting the next alternative, so
                            // onResults and this retry path both keep only one search live.
                            if (speechSearchTask != null) {
                                speechSearchTask.cancel(true);
                            }
                            speechSearchTask = new SpeechSearchTask(item);
                            speechSearchTask.execute();
                        }
                    }
                }
            }
        }
    }
}
