/*
 * Hosts a sky view centred on the zenith, together with a time slider, an information overlay, an
 * object popup, an options menu of display settings and a spoken object search. newInstance and
 * initFragment set the start position and create the popup. onViewStateRestored wires the overlay,
 * popup, speech recognizer and time slider to the shared pageModel. onResume registers listeners
 * and starts rendering, and onPause removes them again. A long press on the search button runs
 * checkAudioPermission, then startVoiceRecognition, then SpeechResultListener.onResults, then
 * CelestialSearchTask, which selects the first matching object in pageModel or retries with the
 * next recognition alternative, sharing recognizedTexts, resultIndex and searchTask across those
 * steps.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.database.CometCatalog;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.CatalogueListener;
import com.sollazo.mobileobservatoryfree.draw.DialogFactory;
import com.sollazo.mobileobservatoryfree.draw.MenuItemType;
import com.sollazo.mobileobservatoryfree.draw.RewardedAdDialog;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatoryfree.search.CelestialSearch;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.skyview.DisplayInformationOverlay;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;
import com.sollazo.skyview.SkyViewInitializer;
import com.sollazo.skyview.SkyViewZenith;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides its menu and lifecycle duties, the fragment listens to pageModel (added in onResume
 * through addListener and addDualBooleanListener, removed in onPause) and to SharedPreferences
 * changes, registered for the same span.
 */
public class ZenithSkyViewFragment extends AbstractSubPageFragment implements DualBooleanListener, SharedPreferences.OnSharedPreferenceChangeListener, CatalogueListener, ObjectToggleListener {

    /**
     * Defaults to 1; onViewStateRestored passes it to pageModel.setInitialTableIndex, but only
     * when it is zero or more.
     */
    private int startPosition = 1;
    private SkyViewZenith skyView;
    private DisplayInformationOverlay skyInformation;
    private CelestialObjectPopup celestialPopup;
    private TimeSliderView timeSlider;
    private View rootView;
    private SpeechRecognizer speechRecognizer;
    private CelestialSearchTask searchTask;
    /**
     * Alternatives from the latest speech result, filled in SpeechResultListener.onResults;
     * resultIndex below is the alternative currently being searched.
     */
    ArrayList<String> recognizedTexts;
    /**
     * Reset to 0 in startVoiceRecognition and advanced in CelestialSearchTask.onPostExecute each
     * time an alternative yields no object, until it reaches the list size.
     */
    private int resultIndex = 0;

    public ZenithSkyViewFragment() {
        new SkyViewInitializer();
    }

    private void clearPendingState() {

    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ZenithSkyViewFragment.
     */
    public static ZenithSkyViewFragment newInstance(final Context context,
                                                    ObjectList celestialObjects, int startPosition) {
        // The arguments bundle stays empty; the context, list and start position reach the
        // instance only through initFragment on this object.
        Bundle args = new Bundle();

        ZenithSkyViewFragment fragment = new ZenithSkyViewFragment();
        fragment.setArguments(args);
        // initFragment runs before the fragment is attached, so it only stores plain fields and
        // creates the popup; view wiring waits for onViewStateRestored.
        fragment.initFragment(context, celestialObjects, startPosition);
        return fragment;
    }

    /**
     * Registered on the support action bar in onResume and removed in onPause, so it only acts
     * while the page is resumed.
     */
    private final androidx.appcompat.app.ActionBar.OnMenuVisibilityListener backStackListener = new androidx.appcompat.app.ActionBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean atRoot) {
            // The flag reports whether the action bar menu is showing: rendering pauses while it
            // is open and resumes once it closes, through the null-guarded helpers below.
            if (atRoot) {
                pauseSkyView();
            } else {
                resumeSkyView();
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is kept in optionsMenu3 after inflation so that later preference changes can
        // update the deep sky checkbox through setMenuItemChecked.
        inflater.inflate(R.menu.skyview_zenith_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu3 = menu;
        // The deep sky toggle uses a checkbox action view; its state is read from
        // preferenceShowDeepSkyZenith with true as the default, the same key and default used in
        // onOptionsItemSelected and onSharedPreferenceChanged.
        setMenuToggleChecked(menu, R.id.ToggleDeepSky,
                preferences.getBoolean("preferenceShowDeepSkyZenith", true));

        // The search entry is replaced by a custom button so that it can tell a plain tap from a
        // long press.
        MenuItem item = menu.findItem(R.id.Search);
        item.setActionView(R.layout.search_button);
        ImageButton imageButton = item.getActionView().findViewById(R.id.customActionItem);
        // A long press starts the spoken search, asking for the microphone permission first if
        // needed.
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                checkAudioPermission();
                return true;
            }
        });
        // A tap opens the typed search page, whose item clicks centre the picked object in the
        // zenith view.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CelestialObjectSearchFragment search = CelestialObjectSearchFragment.newInstance(getContext(), CelestialObjectSearchFragment.ItemClickAction.CenterObjectZenithView);
                search.setShowSpeechSearchTip(true);
                fragmentManagerView.showSubPage(search, 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SkyViewFragment", "onCreateView");
        // Inflated without a parent; the other views and models are wired later in
        // onViewStateRestored, after pageModel and fragmentManagerView are available to the base
        // class.
        rootView = inflater.inflate(R.layout.fragment_sky_zenith, null);
        skyView = rootView.findViewById(R.id.skyView);
        timeSlider = rootView.findViewById(R.id.timeSliderView);
        return rootView;
    }

    @Override
    public void setCurrentDate(DatePosition datePosition, boolean byUserGesture) {
        // The title is updated even when datePosition is null, but a null value leaves the stored
        // datePosition as it was.
        updateTitle(datePosition);
        if (datePosition != null) {
            this.datePosition = datePosition.copy();
        }
    }

    @Override
    public void onBothFlagsChanged(boolean a_flag, boolean b_flag) {

    }

    /**
     * Most settings entries follow one pattern: dismiss any dialog already shown under the tag
     * SkyViewPreferencesDialogFragment, then show a new ObjectListDialogFragment under the same
     * tag, fed with pageModel as listener, the current date position and a PreferenceSlider
     * followed by the settings it groups.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final SharedPreferences.Editor editor = preferences.edit();

        switch (item.getItemId()) {
            case R.id.Atmosphere:
                // Dismissing first means a second tap replaces the open settings dialog instead of
                // stacking another one with the same tag.
                androidx.fragment.app.DialogFragment fragment4 = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (fragment4 != null) {
                    fragment4.dismiss();
                }

                ObjectListDialogFragment settingsFragment4 = ObjectListDialogFragment
                        .newInstance(getContext());
                settingsFragment4.setDatePosition(pageModel.getDatePosition());
                settingsFragment4.setListener(pageModel);
                settingsFragment4.setItems(
                        PreferenceSlider.AtmosphereZenith,
                        SettingKey.ShowAtmosphereZenith,
                        PreferenceSlider.LightPollutionZenith,
                        PreferenceSlider.HazeBrightnessZenith,
                        SettingKey.SetElevationFromLocationZenith,
                        PreferenceSlider.ObserverElevationZenith);
                settingsFragment4
                        .show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.LabelSize:
                androidx.fragment.app.DialogFragment LabelSizedialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (LabelSizedialog != null) {
                    LabelSizedialog.dismiss();
                }

                ObjectListDialogFragment LabelSizepreferenceFragment = ObjectListDialogFragment.newInstance(getContext());
                LabelSizepreferenceFragment.setListener(pageModel);
                LabelSizepreferenceFragment.setDatePosition(pageModel.getDatePosition());
                LabelSizepreferenceFragment.setItems(
                        PreferenceSlider.LabelSizeZenith,
                        PreferenceSlider.LabelSizeObjectsZenith,
                        PreferenceSlider.LabelSizeConstellationsZenith,
                        PreferenceSlider.LabelSizeDirectionsZenith);
                LabelSizepreferenceFragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            // Flips the stored flag, default true, and commit writes it synchronously; the
            // registered preference listener then calls onSharedPreferenceChanged, which updates
            // the checkbox, so no view is touched here.
            case R.id.ToggleDeepSky:
                editor.putBoolean("preferenceShowDeepSkyZenith", !preferences.getBoolean("preferenceShowDeepSkyZenith", true));
                editor.commit();
                return true;
            case R.id.ToggleConstellationLines:
                androidx.fragment.app.DialogFragment lineDialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");

                if (lineDialog != null) {
                    lineDialog.dismiss();
                }
                ObjectListDialogFragment preferenceFragment2 = ObjectListDialogFragment.newInstance(getContext());
                preferenceFragment2.setDatePosition(pageModel.getDatePosition());
                preferenceFragment2.setListener(pageModel);
                preferenceFragment2.setItems(PreferenceSlider.ConstellationLines, SettingKey.ShowConstellationLinesZenith, PreferenceSlider.ConstellationLinesAlphaZenith);
                preferenceFragment2.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.ToggleConstellationArts:
                androidx.fragment.app.DialogFragment artDialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (artDialog != null) {
                    artDialog.dismiss();
                }

                ObjectListDialogFragment preferenceFragment8 = ObjectListDialogFragment.newInstance(getContext());
                preferenceFragment8.setDatePosition(pageModel.getDatePosition());
                preferenceFragment8.setListener(pageModel);
                preferenceFragment8.setItems(PreferenceSlider.ConstellationArts, SettingKey.ShowConstellationArtsZenith, PreferenceSlider.ConstellationArtsBrightnessZenith);
                preferenceFragment8.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.DisplaySettings:
                androidx.fragment.app.DialogFragment fragment7 = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");

                if (fragment7 != null) {
                    fragment7.dismiss();
                }

                ObjectListDialogFragment settingsFragment7 = ObjectListDialogFragment.newInstance(getContext());
                settingsFragment7.setDatePosition(pageModel.getDatePosition());
                settingsFragment7.setListener(pageModel);
                settingsFragment7.setItems(PreferenceSlider.DisplaySettings, SettingKey.RealisticSunMoonBrightnessZenith, SettingKey.ShowStarsDuringDayZenith, PreferenceSlider.AbsoluteStarSizeZenith);
                settingsFragment7.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.ToggleLabels:
                androidx.fragment.app.DialogFragment labelsDialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");

                if (labelsDialog != null) {
                    labelsDialog.dismiss();
                }

                ObjectListDialogFragment preferenceFragment = ObjectListDialogFragment.newInstance(getContext());
                preferenceFragment.setDatePosition(pageModel.getDatePosition());
                preferenceFragment.setListener(pageModel);
                preferenceFragment.setItems(PreferenceSlider.Labels, SettingKey.ShowLabelsZenith,
                        PreferenceSlider.LabelsAlphaZenith);
                preferenceFragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.Brightness:
                androidx.fragment.app.DialogFragment brightnessDialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");

                if (brightnessDialog != null) {
                    brightnessDialog.dismiss();
                }

                ObjectListDialogFragment brightnessPreferenceFragment = ObjectListDialogFragment.newInstance(getContext());
                brightnessPreferenceFragment.setDatePosition(pageModel.getDatePosition());
                brightnessPreferenceFragment.setListener(pageModel);
                // This dialog reuses alpha and brightness sliders that also appear in the labels,
                // constellation line and constellation art dialogs, so both places edit the same
                // settings.
                brightnessPreferenceFragment.setItems(PreferenceSlider.BrightnessZenith,
                        PreferenceSlider.LabelsAlphaZenith,
                        PreferenceSlider.ConstellationLinesAlphaZenith,
                        PreferenceSlider.ConstellationArtsBrightnessZenith,
                        PreferenceSlider.MilkyWayBrightnessZenith);
                brightnessPreferenceFragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.ArtificialSatellites:
                // Satellite settings are offered only while hasRewardActive(preferences, 1) is
                // true; otherwise the rewarded ad prompt is shown instead, wired to the layout
                // host and pageModel.
                if (!MobileObservatoryNew.Companion.hasRewardActive(preferences, 1)) {
                    RewardedAdDialog rewardedAdDialog = RewardedAdDialog.Companion.newInstance(-1, false);
                    rewardedAdDialog.setLayoutHost(fragmentManagerView);
                    rewardedAdDialog.setModel(this.pageModel);
                    rewardedAdDialog.show(getParentFragmentManager(), "AskToShowRewardedAdDialogFragment");
                } else {
                    androidx.fragment.app.DialogFragment satDialog = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");

                    if (satDialog != null) {
                        satDialog.dismiss();
                    }

                    ObjectListDialogFragment preferenceFragment3 = ObjectListDialogFragment.newInstance(getContext());
                    preferenceFragment3.setDatePosition(pageModel.getDatePosition());
                    preferenceFragment3.setListener(pageModel);
                    preferenceFragment3.setItems(PreferenceSlider.ArtificialSatellites, SettingKey.ShowArtificialSatellites, SettingKey.ShowArtificialSatellitesISS, SettingKey.ShowArtificialSatellitesHST, SettingKey.ShowArtificialSatellitesStarlink, SettingKey.ShowArtificialSatellitesOthers);
                    preferenceFragment3.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                }
                return true;
            case R.id.ResetView:
                // Restarts the sky view the same way onResume does, without touching the stored
                // preferences.
                skyView.startSky();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Undoes onResume: removes the menu visibility listener, stops the overlay and time slider,
     * detaches from pageModel and the preference listener, and makes the toolbar opaque again,
     * which setFragmentManager had made transparent.
     */
    @Override
    public void onPause() {
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(backStackListener);
        onPageShown();
        skyView.release();
        celestialPopup.registerControllerCallbacks();
        skyView.unregisterAllListeners();
        skyInformation.stop();
        pageModel.removeListener(this);
        timeSlider.stop();
        // Pairs with registerSkyView in onResume, so the slider holds no reference to the view
        // while the page is paused.
        timeSlider.unregisterSkyView(skyView);
        fragmentManagerView.setToolbarTransparent(false);
        pageModel.removeDualBooleanListener(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    public void initFragment(final Context context,
                             final ObjectList celestialObjects, int startPosition) {

        // Registers the page's tag, icon, title and help resource with the base class;
        // onViewStateRestored calls init again, with -1 in place of the help resource.
        super.init(context, "SkyViewZenithFragment", R.drawable.ic_tab_overview,
                R.string.Planisphere, R.raw.help_skyview_stereo);
        this.startPosition = startPosition;
        // The popup exists from this point, so setDrawerLayout and setFragmentManager can forward
        // to it before any view is created; both still check it for null.
        celestialPopup = new CelestialObjectPopup();
    }


    /**
     * Handles the RECORD_AUDIO request from checkAudioPermission. When grantResults is empty, as
     * for an interrupted request, nothing happens and voice search does not start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays true unless a denied RECORD_AUDIO entry is found whose rationale may still be
        // shown; only then does the explanation dialog replace voice recognition.
        boolean isPermitted = true;

        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // user rejected the permission
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);

                        // A denial with no rationale to show means the system will not ask again,
                        // so the user is sent to the application settings screen and the method
                        // returns without starting recognition.
                        if (!showRationale) {
                            // user also CHECKED "never ask again"
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.ExplainPermissionsRecordAudioDoNotShowAgain)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OpenSettings), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                            startActivity(i);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.NoThanks), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {

                                        }
                                    });
                            AlertDialog exitDialog = builder.create();
                            exitDialog.show();
                            return;
                        }
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_RECORD_AUDIO granted");
                            } else {
                                isPermitted = false;
                            }
                        }
                    }
                }
                // For example, a first denial without the do-not-ask-again choice leaves
                // showRationale true, sets isPermitted false and shows the explanation, whose OK
                // button calls checkAudioPermission to request again.
                if (isPermitted) {
                    startVoiceRecognition();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.ExplainPermissionsRecordAudio)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    checkAudioPermission();
                                }
                            })
                            .setNegativeButton(getString(R.string.NoThanks), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                }
                            });
                    AlertDialog exitDialog = builder.create();
                    exitDialog.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The order below mirrors onPause in reverse: the preference listener goes first, then the
        // model listener, rendering, the overlay, the popup, the slider and the menu visibility
        // listener.
        Log.d("SkyViewZenithFragment", "onResume" + hashCode());
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
        // A selected object whose event kind is 10 is cleared before this page starts listening to
        // the model.
        if (pageModel.getSelectedObject() != null && pageModel.getSelectedObject().getEventKind() == 10) {
            pageModel.setSelectedObject(null, null);
        }

        pageModel.addListener(this);
        skyView.resumeRendering();
        skyInformation.start();
        celestialPopup.registerListeners();
        // startSky runs before resetView2, and the time slider is started before the sky view is
        // registered with it.
        skyView.startSky();
        skyView.resetView2();
        timeSlider.start();
        timeSlider.registerSkyView(skyView);
        pageModel.addDualBooleanListener(this);
        // Both flags are passed as false each time the page resumes, so a live mode left on by
        // another page does not carry over here.
        pageModel.setLiveMode(false, false);

        // The preference listener was unregistered while paused, so the deep sky checkbox is
        // synced once here with a null key; the handler ignores the key.
        onSharedPreferenceChanged(preferences, null);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().addOnMenuVisibilityListener(this.backStackListener);
    }

    @Override
    public void onPageShown() {
        // Also called from onPause; it sets the popup flags, runs clearPendingState and clears the
        // sky view's render state.
        celestialPopup.setFlags(false, true);
        clearPendingState();
        skyView.clearRenderState();
    }

    @Override
    protected MenuItemData getActivePage() {
        // Returns null when the page add-on is disabled; otherwise builds the PlanispherePhoto
        // menu entry.
        if (pageAddonDisabled) {
            return null;
        }
        return DialogFactory.create(getContext(), MenuItemType.PlanispherePhoto);
    }

    public void resumeSkyView() {
        if (skyView != null) {
            skyView.resumeRendering();
        }
    }

    @Override
    public void onStop() {
        // Model updates are stopped here, a step later than the listener removal in onPause.
        pageModel.stopUpdates();
        super.onStop();
    }

    /**
     * Most wiring lives here instead of onCreateView because it needs the base class state that
     * init sets up; it runs each time the view is rebuilt.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        super.init(getContext(), "SkyViewZenithFragment", R.drawable.ic_tab_overview,
                R.string.Planisphere, -1);
        // A new overlay is built on each call and bound to pageModel; onResume and onPause start
        // and stop it.
        skyInformation = new DisplayInformationOverlay(getContext(), pageModel);
        timeSlider.setShowTimeForTimeStepS(true);
        setHasOptionsMenu(true);

        // The popup is normally made in initFragment; it is created here only when this instance
        // never ran that method.
        if (celestialPopup == null)
            celestialPopup = new CelestialObjectPopup();
        celestialPopup.setContext(getContext());
        celestialPopup.setLayoutInfo(fragmentManagerView);
        celestialPopup.setDrawerLayout(drawerLayout);
        celestialPopup.setQuickPopupEnabled(false);
        skyView.setCelestialObjectPopupWindow(celestialPopup);

        skyView.setMyFragmentManager(fragmentManagerView);

        skyInformation.setShowFov(false);
        celestialPopup.setController(pageModel);
        // A new recognizer is created each time the view is restored; its results reach
        // SpeechResultListener, which drives the search chain.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());

        speechRecognizer.setRecognitionListener(new SpeechResultListener());
        // Binds the sky view to pageModel before the initial table index is set.
        skyView.attachState(pageModel, null);

        if (startPosition >= 0) {
            pageModel.setInitialTableIndex(startPosition);
        }

        // Centring an object from the popup triggers a model refresh with both flags true.
        celestialPopup.setCenterListener(new CelestialObjectPopup.CenterClickListener() {
            @Override
            public void onCenterClicked(CelestialObject obj) {
                pageModel.refreshView(getContext(), true, true);
            }

        });

        timeSlider.setModelController(pageModel);
        // The slider stores its time step under this key, shared with the other sky view pages
        // that use it.
        timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");

        this.skyView.setSkyViewInformationText(skyInformation);

        // The database snackbar appears only on a fresh creation, not after a configuration
        // change, and only while NEVER_SHOW_AGAIN is false.
        if (savedInstanceState == null) {

            if (!preferences.getBoolean("NEVER_SHOW_AGAIN", false)) {
                MobileObservatoryNew.Companion.showDatabaseSnackbar(getContext(), rootView, fragmentManagerView, preferences);
            }
        }
    }

    @Override
    public boolean isTimeBarEnabled() {
        // When the popup's enlarged image is showing, the call hides it and returns true;
        // otherwise it returns false and changes nothing.
        if (celestialPopup.isLargeImageShown()) {
            celestialPopup.hideLargeImage();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageHidden() {
        // Live time stops before rendering pauses, so hidden pages do not keep advancing or
        // drawing.
        pageModel.stopLiveTime();
        pauseSkyView();
    }

    @Override
    public void onDateSelected(Context context, DatePosition datePosition) {
        // Unlike setCurrentDate there is no null check here: copy() is called on datePosition
        // directly.
        this.datePosition = datePosition.copy();
        updateTitle(datePosition);
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        super.setDrawerLayout(drawerLayout);

        // The popup may not exist yet, so the layout is forwarded only when it does;
        // onViewStateRestored hands it over again in any case.
        if (celestialPopup != null)
            celestialPopup.setDrawerLayout(drawerLayout);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any changed key, or the null key sent from onResume, rereads the deep sky flag; this
        // does nothing until the options menu exists.
        setMenuItemChecked(R.id.ToggleDeepSky,
                preferences.getBoolean("preferenceShowDeepSkyZenith", true));
    }

    @Override
    public AbstractSubPageFragment setModel(DatePositionModel model) {
        Log.d("SkyViewZenithFragment", "setModel" + hashCode());
        super.setModel(model);
        return this;
    }

    @Override
    public AbstractSubPageFragment setFragmentManager(LayoutHost layoutInformation) {
        Log.d("SkyViewZenithFragment", "setMyFragmentManager");
        super.setFragmentManager(layoutInformation);
        // The toolbar is made transparent as soon as a host is attached; onPause sets it back to
        // opaque.
        layoutInformation.setToolbarTransparent(true);
        if (celestialPopup != null)
            celestialPopup.setLayoutInfo(layoutInformation);

        return this;
    }

    @Override
    public void onObjectToggled(DatePosition datePosition, boolean temperaturePossiblyChanged) {
        // The temperature flag is ignored; only the date is applied, through the null-tolerant
        // setCurrentDate.
        setCurrentDate(datePosition, false);
    }

    private void checkAudioPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        // With the permission already held, recognition starts at once; otherwise the result
        // arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_RECORD_AUDIO.
        if (!hasPermissions(getContext(), permissions)) {
            requestPermissions(permissions, PERMISSIONS_REQUEST_RECORD_AUDIO);

        } else {
            startVoiceRecognition();
        }
    }


    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others sent by the
     * fragment.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 123;

    private static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array skips the loop and yields true, as does an empty array;
        // one ungranted entry is enough to return false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The word must stand on its own between word boundaries, and case matters:
     * containsWord("comet halley", "comet") is true, while "comets halley" gives false because the
     * s is a word character. Callers lowercase both sides first.
     */
    private static boolean containsWord(String inputString, String word) {
        Pattern pattern = Pattern.compile("\\b" + word + "\\b");
        Matcher matcher = pattern.matcher(inputString);
        return matcher.find();
    }

    /**
     * Removes every standalone occurrence but keeps the surrounding spaces: removing "comet" from
     * "show comet halley" gives "show  halley" with two spaces, so callers trim the result.
     */
    private static String removeWord(String inputString, String word) {
        String patternString = "\\b" + word + "\\b";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(inputString);
        return matcher.replaceAll("");
    }

    /**
     * Collects results from every source into one adapter when category is null, or from just the
     * one matching source otherwise. It runs on the AsyncTask worker thread from doInBackground.
     */
    private GroupedAdapter searchCelestialObjects(String query, CelestialObjectFactory.ObjectType catergory) {
        // The adapter takes the model's date position, while the star and deep sky searches below
        // use this fragment's own datePosition field.
        CelestialObjectListAdapter adapter = new CelestialObjectListAdapter(getContext(), pageModel.getDatePosition());

        DataBaseStarsHelper dbStars = DataBaseStarsHelper.Companion.getInstance(getContext());
        DeepSkyCatalog deepSkyCatalog = DeepSkyCatalog.getInstance(getContext());
        CometCatalog cometCatalog = CometCatalog.getInstance(getContext());
        MinorPlanetCatalog minorPlanetCatalog = MinorPlanetCatalog.getInstance(getContext());
        MeteorShowerDatabase meteorShowerDatabase = MeteorShowerDatabase.getInstance(getContext());

        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.SolarSystem) {
            CelestialSearch.searchSolarSystem(getContext(), query, adapter, true);
        }

        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.Star) {
            dbStars.searchStars(query, adapter, this.datePosition);
        }
        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.Constellation) {
            dbStars.searchConstellations(query, adapter);
        }
        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.DeepSky) {
            deepSkyCatalog.search(query, adapter, this.datePosition);
        }

        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.Comet) {
            cometCatalog.search(query, adapter, getContext());
        }

        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.MinorPlanet) {
            minorPlanetCatalog.search(query, adapter, getContext());
        }

        if (catergory == null || catergory == CelestialObjectFactory.ObjectType.MeteorShower) {
            meteorShowerDatabase.searchByName(query, adapter);
        }


        return adapter;
    }


    /**
     * The constructor cleans the query on the thread that creates the task, since it needs
     * getContext; the search runs in the background and its result is applied on the main thread
     * in onPostExecute.
     */
    private class CelestialSearchTask extends AsyncTask<Void, Void, GroupedAdapter> {

        String query;
        /**
         * Stays null, meaning all sources are searched, unless a category word is found in the
         * query.
         */
        CelestialObjectFactory.ObjectType category = null;

        private CelestialSearchTask(String text) {

            // The query is lowercased, and so are the category words, so that containsWord can
            // match them regardless of the case the recognizer returns.
            query = text.toLowerCase();
            Log.d("suggestion", "" + query);

            String plantString = getContext().getString(R.string.Planet).toLowerCase();


            // Each category word that is found sets the category and is removed from the query.
            // The checks run in order and later ones overwrite earlier ones, so a query holding
            // both the Comet and Asteroid words ends with MinorPlanet.
            if (containsWord(query, plantString)) {
                category = CelestialObjectFactory.ObjectType.SolarSystem;
                query = ZenithSkyViewFragment.removeWord(query, plantString);
            }
            plantString = getContext().getString(R.string.Comet).toLowerCase();
            if (containsWord(query, plantString)) {
                category = CelestialObjectFactory.ObjectType.Comet;
                query = ZenithSkyViewFragment.removeWord(query, plantString);
            }
            plantString = getContext().getString(R.string.MinorPlanet).toLowerCase();
            if (containsWord(query, plantString)) {
                category = CelestialObjectFactory.ObjectType.MinorPlanet;
                query = ZenithSkyViewFragment.removeWord(query, plantString);
            }

            plantString = getContext().getString(R.string.Asteroid).toLowerCase();
            if (containsWord(query, plantString)) {
                category = CelestialObjectFactory.ObjectType.MinorPlanet;
                query = ZenithSkyViewFragment.removeWord(query, plantString);
            }
            // These filler words are removed without being lowercased, so they match the
            // lowercased query only where the resource text is already lowercase.
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.Where));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.Is));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.Are));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.The));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.The2));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.The3));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.The4));
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.Show));
            // The final trim removes the spaces left at either end by the removals; double spaces
            // inside the query stay.
            query = ZenithSkyViewFragment.removeWord(query, getContext().getString(R.string.Me)).trim();


            Log.d("suggestion after", query + " " + category);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected GroupedAdapter doInBackground(Void... v) {
            // Whatever category was detected goes to searchCelestialObjects, where null means
            // every catalog is searched.
            return searchCelestialObjects(query, category);
        }

        @Override
        protected void onPostExecute(final GroupedAdapter adapter) {
            // A cancelled task or a null adapter changes nothing, so an older search replaced by a
            // newer one cannot alter the selection.
            if (isCancelled() || adapter == null) {
                return;
            }

            // Takes the adapter's ordered list; when it holds anything, its first entry becomes
            // the selected object.
            ArrayList<CelestialObject> items = adapter.getOrderedItems();

            if (items.size() > 0) {
                for (CelestialObject item : items) {
                    Log.d("CelestialObject", item.getName(getContext()));
                }
                if (items.size() > 0) {
                    Log.d("selected celestialObject", items.get(0).getName(getContext()));

                    // Selects the match in the shared model, then refreshes with the first flag
                    // false, unlike the popup's centre action, which passes true.
                    pageModel.setSelectedObject(items.get(0), null);
                    pageModel.refreshView(getContext(), false, true);
                }

            } else {
                // No match for this recognition result: try the next alternative
                resultIndex++;
                // For example, with three alternatives, misses on indexes 0 and 1 lead to a search
                // of index 2, and a miss there raises the index to 3, which ends the chain without
                // a selection.
                if (recognizedTexts.size() > 0 && resultIndex < recognizedTexts.size()) {
                    String text = recognizedTexts.get(resultIndex);

                    // Any earlier task is cancelled before the new one is started, keeping
                    // searchTask pointed at the only live search.
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }
                    searchTask = new CelestialSearchTask(text);
                    searchTask.execute();
                }
            }

        }
    }

    /**
     * Must run only with RECORD_AUDIO granted, which is why it is reached through
     * checkAudioPermission or the permission result.
     */
    private void startVoiceRecognition() {

        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageSetting.getLanguageCode());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
        // Asks for up to five alternatives, which become recognizedTexts for the retry chain in
        // onPostExecute.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Set back to 0 before listening, so each new utterance is searched starting from its
        // first alternative.
        resultIndex = 0;
        speechRecognizer.startListening(speechRecognizerIntent);
    }

    /**
     * Every callback except onResults only logs; onResults stores the alternatives and starts the
     * first search.
     */
    private class SpeechResultListener implements RecognitionListener {
        private static final String TAG = "ContentValues";

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d(TAG, "onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndofSpeech");
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "error " + error);
        }

        @Override
        public void onResults(Bundle bundle) {
            Log.d(TAG, "onResults " + bundle);
            // Replaces the previous alternatives, so a retry chain still running from an earlier
            // utterance continues over the new list.
            recognizedTexts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);


            // resultIndex is normally 0 here because startVoiceRecognition reset it, so the top
            // alternative is searched first.
            if (recognizedTexts.size() > 0 && resultIndex < recognizedTexts.size()) {
                String text = recognizedTexts.get(resultIndex);

                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                searchTask = new CelestialSearchTask(text);
                searchTask.execute();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d(TAG, "onEvent " + eventType);
        }
    }


    /**
     * Used only on a freshly inflated menu: it syncs both the item's checked state and the
     * checkbox in its action view, copies the item title onto the checkbox, and routes checkbox
     * clicks to onOptionsItemSelected.
     */
    private void setMenuToggleChecked(Menu menu, int itemId, boolean checked) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) return;

        // Keep logical state in sync
        item.setChecked(checked);

        // Update the checkbox in the item's action view
        CheckBox cb = item.getActionView().findViewById(R.id.action_item_checkbox);
        // Lacking the checkbox view, only the menu item's own checked state is set.
        if (cb != null) {
            cb.setChecked(checked);
            cb.setText(item.getTitle());
            // A click on the checkbox runs the same handling as selecting the menu item, which for
            // the deep sky entry flips the stored preference and so resyncs the checkbox through
            // the preference listener.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * Set in onCreateOptionsMenu; until then setMenuItemChecked returns early.
     */
    private Menu optionsMenu3;

    /**
     * Runs on each preference change; unlike setMenuToggleChecked it only updates checked states
     * and leaves the title and click handling as they were.
     */
    private void setMenuItemChecked(int itemId, boolean checked) {
        Menu menu = optionsMenu3;
        if (menu == null) return;
        MenuItem item = menu.findItem(itemId);
        if (item == null) return;
        // Keep item checked state in sync
        item.setChecked(checked);
        // Update the CheckBox in the item's action view
        CheckBox cb = item.getActionView().findViewById(R.id.action_item_checkbox);
        if (cb != null) {
            cb.setChecked(checked);
        }
    }

    /**
     * skyView is null until onCreateView runs, so a menu visibility event arriving earlier is
     * ignored.
     */
    private void pauseSkyView() {
        if (skyView != null)
            skyView.pauseRendering();
    }


}
