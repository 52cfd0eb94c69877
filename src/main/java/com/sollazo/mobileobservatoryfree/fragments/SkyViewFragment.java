/*
 * Shows the sky map page by connecting a SkyView, its information overlay, the time slider, the
 * zoom buttons and the object popup to the shared page model, and by offering an options menu
 * whose items either flip stored preferences or open grouped setting dialogs. Views are inflated
 * in onCreateView and wired to the model in onViewStateRestored. Each listener added in onResume
 * is removed again in onPause, so those two methods must stay paired. Voice search starts with a
 * long press on the search button: once the microphone permission is granted, each recognizer
 * suggestion is stripped of category and filler words and searched on a background task, moving to
 * the next suggestion until one yields a match, which becomes the selected object. Preference
 * changes, live mode and full-screen flags reach the fragment through its listener interfaces and
 * keep the menu checkboxes, icon tint and control visibility in step.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.Renderer;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.database.CometCatalog;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.DownloadDialog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatoryfree.draw.CatalogueListener;
import com.sollazo.mobileobservatoryfree.draw.DialogFactory;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.MenuItemType;
import com.sollazo.mobileobservatoryfree.draw.MyZoomButtons;
import com.sollazo.mobileobservatoryfree.draw.RewardedAdDialog;
import com.sollazo.mobileobservatoryfree.draw.SaveSkyViewDialogFragment;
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
import com.sollazo.skyview.ImageSelectorSetting;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;
import com.sollazo.skyview.SettingsGroup;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.TraceRecorder;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The page model and the preferences call back through these interfaces: onBothFlagsChanged and
 * onFlagChanged arrive once onResume has registered the fragment with pageModel, and
 * onSharedPreferenceChanged arrives once onResume has registered it with preferences. onPause
 * removes all three registrations.
 */
public class SkyViewFragment extends AbstractSubPageFragment implements DualBooleanListener, SharedPreferences.OnSharedPreferenceChangeListener, CatalogueListener, BooleanListener {

    /**
     * Null until onCreateView runs, which is why pauseSkyView and restartSkyView check it before
     * use.
     */
    private SkyView skyView;
    /**
     * Created anew in onViewStateRestored for each view, started in onResume and stopped in
     * onPause.
     */
    private DisplayInformationOverlay skyViewInformation;
    /**
     * Created by initTab, or by onViewStateRestored when the fragment was recreated without going
     * through newInstance.
     */
    private CelestialObjectPopup celestialPopup;
    private TimeSliderView timeSlider;
    /**
     * Created per view in onViewStateRestored and destroyed in onDestroyView, so each view
     * lifetime gets its own recognizer.
     */
    private SpeechRecognizer speechRecognizer;
    private ImageOrientationTool imageOrientationTool;
    /**
     * Defaults to 1 when the fragment is recreated without initTab. onViewStateRestored forwards
     * it to setInitialTableIndex only when it is zero or more.
     */
    private int startIndex = 1;
    /**
     * Added to the action bar in onResume and removed in onPause. While the action bar menu is
     * visible rendering is paused, and it resumes when the menu hides.
     */
    private final androidx.appcompat.app.ActionBar.OnMenuVisibilityListener drawerListener = new androidx.appcompat.app.ActionBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean slideOffset) {
            if (slideOffset) {
                pauseSkyView();
            } else {
                restartSkyView();
            }
        }
    };
    /**
     * Stored by setSelectedObject, handed to the sky view in onViewStateRestored and set back to
     * null at the end of onResume.
     */
    private Renderer onResumeAction;
    private MyZoomButtons zoomButtons;
    private View rootView;
    /**
     * Measures onResume as a whole and in five stages, each opened with begin and closed with end
     * under the same name.
     */
    private final TraceRecorder performanceTimer = new TraceRecorder();
    /**
     * Taken from the LiveMode menu item in onCreateOptionsMenu. It stays null until the menu
     * exists, so onBothFlagsChanged checks it first.
     */
    private Drawable liveModeIcon;
    /**
     * The menu kept from onCreateOptionsMenu so that later preference changes can update its
     * items. setOptionsMenuChecked and setOptionsMenuTitle do nothing while it is null.
     */
    private Menu optionsMenu2;
    /**
     * The voice search task currently running. A new task always replaces it after the old one has
     * been cancelled.
     */
    private SpeechSearchTask searchTask;
    /**
     * Candidate transcriptions from the last onResults. SpeechSearchTask.onPostExecute reads this
     * list again when it moves on to the next candidate.
     */
    ArrayList<String> suggestions;
    /**
     * Position in suggestions of the candidate being searched. It is reset to 0 by
     * startVoiceRecognition and raised by one each time a candidate finds nothing. With three
     * candidates where the first two find nothing, it goes 0, 1, 2 and the third candidate's first
     * match is selected. If none match, it reaches 3 and the chain stops.
     */
    private int suggestionIndex = 0;

    /**
     * Every callback here only logs, except onResults, which starts the search.
     */
    private class SpeechListener implements RecognitionListener {
        @Override
        public void onBeginningOfSpeech() {
            Log.d("ContentValues", "onBeginningOfSpeech");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d("ContentValues", "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("ContentValues", "onEndofSpeech");
        }

        @Override
        public void onError(int error) {
            Log.d("ContentValues", "error " + error);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("ContentValues", "onEvent " + eventType);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d("ContentValues", "onPartialResults");
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d("ContentValues", "onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results) {
            Log.d("ContentValues", "onResults " + results);
            // The recognizer returns its candidate transcriptions in order. startVoiceRecognition
            // asks for at most five.
            suggestions = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if (suggestions.size() > 0) {

                // suggestionIndex is 0 right after startVoiceRecognition, so a fresh result list
                // is searched from its first candidate.
                if (suggestionIndex < suggestions.size()) {
                    String query = suggestions.get(suggestionIndex);

                    // Cancelling the earlier task makes its isCancelled check in onPostExecute
                    // drop that task's results, so only the newest search can select an object.
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }

                    searchTask = new SpeechSearchTask(query);
                    searchTask.execute();

                }

            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d("ContentValues", "onRmsChanged");
        }
    }

    /**
     * Handles speech search suggestions and fetches matching results.
     */
    private class SpeechSearchTask extends AsyncTask<Void, Void, GroupedAdapter> {

        /**
         * The lowercased transcription with matched category and filler words removed and its ends
         * trimmed. This is the text passed to the catalogue searches.
         */
        private String query;

        /**
         * Null means every source is searched. The constructor sets it only when a category word
         * is present.
         */
        private CelestialObjectFactory.ObjectType searchType = null;

        /**
         * Category words are checked in the order Planet, Comet, MinorPlanet, Asteroid, and a
         * later match overwrites an earlier type. A query containing both the Planet and the Comet
         * word therefore ends up with type Comet, and both words are removed. The Asteroid word
         * maps to the same MinorPlanet type as the MinorPlanet word. Resource strings are read
         * through getContext(), so the task has to be built while the fragment has a context.
         */
        private SpeechSearchTask(String query) {
            this.query = query.toLowerCase();
            Log.d("suggestion", "" + this.query);

            String word = getContext().getString(R.string.Planet);
            word = word.toLowerCase();
            if (matchesWord(this.query, word)) {
                searchType = CelestialObjectFactory.ObjectType.SolarSystem;
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Comet);
            word = word.toLowerCase();
            if (matchesWord(this.query, word)) {
                searchType = CelestialObjectFactory.ObjectType.Comet;
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.MinorPlanet);
            word = word.toLowerCase();
            if (matchesWord(this.query, word)) {
                searchType = CelestialObjectFactory.ObjectType.MinorPlanet;
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Asteroid);
            word = word.toLowerCase();
            if (matchesWord(this.query, word)) {
                searchType = CelestialObjectFactory.ObjectType.MinorPlanet;
                this.query = removeWord(this.query, word);
            }

            // The filler words, from Where through Me, are removed but leave searchType unchanged.
            // Matching is by whole word, so a filler inside a longer word stays.
            word = getContext().getString(R.string.Where);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Is);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Are);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.The);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.The2);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.The3);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.The4);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Show);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            word = getContext().getString(R.string.Me);
            if (matchesWord(this.query, word)) {
                this.query = removeWord(this.query, word);
            }

            // Removing a word leaves the spaces around it in place, and trim clears them only at
            // the ends. Removing "red" from "big red star" gives "big  star", and its two inner
            // spaces remain.
            this.query = this.query.trim();

            Log.d("suggestion after", this.query + " " + searchType);
        }

        @Override
        protected GroupedAdapter doInBackground(Void... params) {
            return searchCelestialObjects(query, searchType);
        }

        @Override
        protected void onPostExecute(GroupedAdapter result) {
            if (isCancelled()) {
                return;
            }

            if (result != null) {
                ArrayList<CelestialObject> list = result.getOrderedItems();

                // Logs the name of every match, for debugging only.
                if (list.size() > 0) {
                    for (CelestialObject object : list) {
                        Log.d("CelestialObject", object.getName(getContext()));
                    }
                }

                // The first entry of getOrderedItems wins, so the adapter's ordering decides which
                // object a spoken query selects.
                if (list.size() > 0) {
                    Log.d("selected celestialObject", list.get(0).getName(getContext()));
                    pageModel.setSelectedObject(list.get(0), null);
                    pageModel.refreshSelectedPosition(getContext(), false, true);
                }
                else {
                    // Retry path, worked example: with suggestions ["a", "b"] where "a" finds
                    // nothing, the index becomes 1 and a task for "b" starts. If "b" also finds
                    // nothing, the index becomes 2, which equals the size, and no further task
                    // starts.
                    suggestionIndex++;

                    if (suggestions.size() > 0 && suggestionIndex < suggestions.size()) {
                        String query = suggestions.get(suggestionIndex);

                        if (searchTask != null){
                            searchTask.cancel(true);
                        }

                        searchTask = new SpeechSearchTask(query);
                        searchTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Executes a celestial object search based on the given query and optional type filter.
     */
    private GroupedAdapter searchCelestialObjects(String query, CelestialObjectFactory.ObjectType type) {
        // All matches are collected into one adapter. With type null all seven source blocks run;
        // otherwise only the block whose type equals type runs. The speech constructor only ever
        // sets SolarSystem, Comet or MinorPlanet, so from voice search the star, constellation,
        // deep sky and meteor shower sources are searched only when no category word was spoken.
        CelestialObjectListAdapter celestialObjectListAdapter = new CelestialObjectListAdapter(getContext(), pageModel.getSettings());
        // Every catalogue instance is fetched up front, including those the type filter later
        // skips.
        DataBaseStarsHelper databaseStarsHelper = DataBaseStarsHelper.Companion.getInstance(getContext());
        DeepSkyCatalog deepSkyCatalog = DeepSkyCatalog.getInstance(getContext());
        CometCatalog cometCatalog = CometCatalog.getInstance(getContext());
        MinorPlanetCatalog minorPlanetCatalog = MinorPlanetCatalog.getInstance(getContext());
        MeteorShowerDatabase meteorShowerDatabase = MeteorShowerDatabase.getInstance(getContext());

        if (type == null || type == CelestialObjectFactory.ObjectType.SolarSystem) {
            CelestialSearch.searchSolarSystem(getContext(), query, celestialObjectListAdapter, true);
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.Star) {
            // The star and deep sky searches receive the fragment's current datePosition. The
            // other sources take a context or nothing.
            databaseStarsHelper.searchStars(query, celestialObjectListAdapter, datePosition);
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.Constellation) {
            databaseStarsHelper.searchConstellations(query, celestialObjectListAdapter);
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.DeepSky) {
            deepSkyCatalog.search(query, celestialObjectListAdapter, datePosition);
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.Comet) {
            cometCatalog.search(query, celestialObjectListAdapter, getContext());
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.MinorPlanet) {
            minorPlanetCatalog.search(query, celestialObjectListAdapter, getContext());
        }

        if (type == null || type == CelestialObjectFactory.ObjectType.MeteorShower) {
            meteorShowerDatabase.searchByName(query, celestialObjectListAdapter);
        }

        return celestialObjectListAdapter;
    }

    /**
     * The \b anchors require a whole-word match found anywhere in the query. matchesWord("this
     * star", "is") is false because a letter precedes "is" inside "this", while matchesWord("where
     * is it", "is") is true.
     */
    private static boolean matchesWord(String query, String substring) {
        String pattern = "\\b" + substring + "\\b";
        return Pattern.compile(pattern).matcher(query).find();
    }

    /**
     * replaceAll removes every whole-word occurrence and keeps the surrounding spaces.
     * removeWord("is it is", "is") returns " it ".
     */
    private static String removeWord(String original, String word) {
        String pattern = "\\b" + word + "\\b";
        return Pattern.compile(pattern).matcher(original).replaceAll("");
    }

    /**
     * Displays an image orientation overlay on top of the deep sky image.
     */
    private void showImageOrientationTool(boolean onOff) {
        // With false the method returns before touching any view, and both calls in
        // onViewStateRestored pass false.
        if (!onOff) {
            return;
        }

        // Once shown, the tool and the sky view are linked both ways: the tool reports orientation
        // changes to skyView, and skyView keeps a reference to the tool.
        imageOrientationTool = (ImageOrientationTool) rootView.findViewById(R.id.deepSkyImageOrientationTool);
        imageOrientationTool.setVisibility(View.VISIBLE);
        imageOrientationTool.setImageOrientationListener(skyView);
        skyView.setDeepSkyImageOrientationTool(imageOrientationTool);
    }

    /**
     * Displays the image orientation overlay with a preset orientation.
     */
    private void showRotatedImageOrientationTool(boolean onOff) {
        if (!onOff) {
            return;
        }

        imageOrientationTool = (ImageOrientationTool) rootView.findViewById(R.id.deepSkyImageOrientationTool);
        imageOrientationTool.setVisibility(View.VISIBLE);

        // The only difference from showImageOrientationTool is this preset orientation, applied
        // before the listener is attached.
        imageOrientationTool.setOrientation(0, 1, 0, 0);
        imageOrientationTool.setImageOrientationListener(skyView);
        skyView.setDeepSkyImageOrientationTool(imageOrientationTool);
    }

    /**
     * Sets the checked state of a menu item and wires its action view checkbox.
     */
    private void setMenuItemChecked(Menu menu, int menuItemId, boolean isChecked) {
        // Used while building the menu in onCreateOptionsMenu, and an id missing from the menu is
        // ignored. It sets both the MenuItem and the checkbox in its action view. A checkbox click
        // goes to handleMenuItemToggle, whose committed preference then reaches
        // onSharedPreferenceChanged, once onResume has registered it, and resyncs the menu.
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null) {
            return;
        }

        menuItem.setChecked(isChecked);
        View v = menuItem.getActionView();
        CheckBox itemCB = (CheckBox) v.findViewById(R.id.action_item_checkbox);
        if (itemCB != null) {
            itemCB.setChecked(isChecked);
            itemCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMenuItemToggle(menuItem);
                }
            });
        }
    }

    /**
     * Chooses activeTitle when isChecked is true. For ObjectInfo with
     * preferenceShowQuickPopupSkyMap true, the item reads DisableObjectInfo.
     */
    private void setMenuItemTitleByState(Menu menu, int menuItemId, int activeTitle, int inactiveTitle, boolean isChecked) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null) {
            return;
        }

        if (isChecked) {
            menuItem.setTitle(activeTitle);
        } else {
            menuItem.setTitle(inactiveTitle);
        }
    }

    /**
     * Creates a new SkyViewFragment and initializes it for the provided tab entry.
     */
    public static SkyViewFragment newInstance(Context context, ObjectList objectList, int index) {
        // The argument bundle stays empty, and initTab runs only on the instance built here. A
        // fragment recreated by the system therefore skips initTab: startIndex keeps its default
        // of 1 and celestialPopup stays null until onViewStateRestored creates it.
        Bundle args = new Bundle();
        SkyViewFragment fragment = new SkyViewFragment();
        fragment.setArguments(args);
        fragment.initTab(context, objectList, index);
        return fragment;
    }

    /**
     * Pauses rendering of the sky view.
     */
    private void pauseSkyView() {
        // Guards against calls before onCreateView, such as drawer events arriving while no view
        // exists yet.
        if (skyView != null) {
            skyView.pauseRendering();
        }
    }

    /**
     * Shows the save sky view dialog for the current date and location.
     */
    private void showSaveSituationDialog() {
        // The dialog gets the live sky view and the page model, and it is shown on the activity's
        // support fragment manager, which requires the context to be an AppCompatActivity.
        SkyViewSaveDatabase setupsCatalog = SkyViewSaveDatabase.getInstance(getContext());
        SaveSkyViewDialogFragment.FACTORY.newInstance(getSkyView(), this.pageModel, null, setupsCatalog
        ).show(((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "SaveSkyViewSituationDialogFragment");
    }

    /**
     * Syncs the options menu checkbox state for the given item id.
     */
    private void setOptionsMenuChecked(int menuItemId, boolean isChecked) {
        // Unlike setMenuItemChecked, this only updates state and attaches no click listener; the
        // listener was wired once in onCreateOptionsMenu. Before the menu exists it does nothing.
        if (optionsMenu2 == null) {
            return;
        }
        MenuItem menuItem = optionsMenu2.findItem(menuItemId);
        if (menuItem == null) {
            return;
        }
        menuItem.setChecked(isChecked);
        View v = menuItem.getActionView();
        CheckBox itemCB = (CheckBox) v.findViewById(R.id.action_item_checkbox);
        if (itemCB != null) {
            itemCB.setChecked(isChecked);
        }
    }

    /**
     * Updates the options menu title based on the current toggle state.
     */
    private void setOptionsMenuTitle(int menuItemId, int activeTitle, int inactiveTitle, boolean isChecked) {
        // Follows the same rule as setOptionsMenuChecked: it does nothing until
        // onCreateOptionsMenu has stored the menu or when the item is missing.
        if (optionsMenu2 == null) {
            return;
        }
        MenuItem menuItem = optionsMenu2.findItem(menuItemId);
        if (menuItem == null) {
            return;
        }
        if (isChecked) {
            menuItem.setTitle(activeTitle);
        } else {
            menuItem.setTitle(inactiveTitle);
        }
    }

    /**
     * Starts Android's speech recognizer for searching celestial objects.
     */
    private void startVoiceRecognition() {

        // Listens through the SpeechRecognizer created in onViewStateRestored instead of launching
        // a recognizer activity, so results arrive in SpeechListener.onResults. It is reached only
        // through the permission check in requestAudioPermission or onRequestPermissionsResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // LanguageSetting supplies the recognition language. The category and filler words the
        // transcription is later compared with come from the app's string resources.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageSetting.getLanguage());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");

        // Up to five alternatives are requested. Resetting suggestionIndex makes the coming
        // results start from their first candidate.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        suggestionIndex = 0;
        speechRecognizer.startListening(intent);
    }

    /**
     * Checks whether all required runtime permissions are granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission that is not granted. A null context or a null
        // array skips the check and yields true, and so does an empty array.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 123 is the request code passed by requestAudioPermission, and other codes are ignored.
        // An empty grantResults array does nothing, so neither a dialog nor recognition follows.
        if (requestCode == 123) {
            if (grantResults.length > 0) {

                boolean audioGranted = true;

                // permissions and grantResults are parallel arrays: index i pairs each permission
                // with its result.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // After a denial, a false rationale flag means the system will not prompt
                        // again. The settings dialog is shown and the method returns at once, so
                        // recognition does not start and the later explanation dialog is skipped.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            // user denied and selected "never show" → show dialog to go to settings
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.ExplainPermissionsRecordAudioDoNotShowAgain)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OpenSettings),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Opens the system's application settings screen,
                                                    // where the user can grant the microphone permission
                                                    // by hand.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.NoThanks),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                            return;
                        }

                        // user denied, but can still be asked again
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_RECORD_AUDIO granted");
                            } else {
                                audioGranted = false;
                            }
                        }
                    }
                }

                // If RECORD_AUDIO was not denied, recognition starts now. Otherwise an explanation
                // dialog appears, and its OK button calls requestAudioPermission again, which
                // requests anew and leads back here with the same code.
                if (audioGranted) {
                    startVoiceRecognition();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.ExplainPermissionsRecordAudio)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            requestAudioPermission();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.NoThanks),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Requests the runtime permission needed for microphone input.
     */
    private void requestAudioPermission() {
        // If the microphone permission is already granted, recognition starts at once. Otherwise
        // the fragment's requestPermissions delivers the answer to onRequestPermissionsResult on
        // this fragment with code 123.
        final String[] PERMISSIONS_CONTACT = {
                Manifest.permission.RECORD_AUDIO
        };

        if (!hasPermissions(getContext(), PERMISSIONS_CONTACT)) {
            requestPermissions(PERMISSIONS_CONTACT, 123);
        } else {
            startVoiceRecognition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // One editor serves the whole call. Toggle cases read the current value with a default,
        // store its negation and commit synchronously. Once registered, onSharedPreferenceChanged
        // then resyncs the menu, and ids not handled here go to the superclass.
        SharedPreferences.Editor editor = preferences.edit();

        androidx.fragment.app.DialogFragment previousPreferencesDialogFragment;
        ObjectListDialogFragment fragment;
        RewardedAdDialog askToShowRewardedAdDialogFragment;

        switch (menuItem.getItemId()) {

            case R.id.ToggleNaturalView:
                // The default is false, so the first toggle stores true. The tip dialog is offered
                // only when natural view is being switched on, which is when the old value was
                // false.
                boolean isNaturalViewOn = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
                editor.putBoolean("PREFERENCE_NATURALVIEW", !isNaturalViewOn);
                editor.commit();
                if (!isNaturalViewOn) {
                    TipOfTheDayDialogFragment timeLapseSkyViewHint = TipOfTheDayDialogFragment
                            .newInstance(R.string.NaturalSkyView, R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
                    timeLapseSkyViewHint.showIfEnabled(
                            ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(),
                            "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
                }
                return true;

            case R.id.TogglePlaySoundScape:
                // Sound scape flips only once the download flag read through DownloadDialog is
                // true. Otherwise a download prompt is shown for the preferenceSoundScape key and
                // the preference stays as it is.
                if (preferences.getBoolean(DownloadDialog.getPreferenceKey("SoundsDownloadedPreference"), false)) {
                    editor.putBoolean("preferenceSoundScape", !preferences.getBoolean("preferenceSoundScape", false));
                    editor.commit();
                } else {
                    new SoundDownloader(getContext(), "preferenceSoundScape").showDownloadPrompt(getParentFragmentManager(), pageModel);
                }
                return true;

            case R.id.SaveDateLocation:
                showSaveSituationDialog();
                return true;

            case R.id.LiveMode:
                // The tint below reads isLiveMode after toggleLive, so it shows the new state: red
                // while live, no filter otherwise. mutate() gives this drawable its own state, so
                // the filter does not reach other drawables loaded from the same resource.
                pageModel.toggleLive(getContext());

                Drawable myDrawable = menuItem.getIcon();
                if (myDrawable != null) {
                    myDrawable.mutate();

                    if (pageModel.isLiveMode()) {
                        myDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        myDrawable.setColorFilter(null);

                    }
                }

                return true;

            case R.id.ToggleFullScreen:
                // Full screen, telrad and time lapse all flip with a default of false, so their
                // first toggle stores true.
                editor.putBoolean("preferenceFullScreen", !preferences.getBoolean("preferenceFullScreen", false));
                editor.commit();
                return true;

            case R.id.ToggleTelrad:
                editor.putBoolean("PREFERENCE_SHOW_TELRAD", !preferences.getBoolean("PREFERENCE_SHOW_TELRAD", false));
                editor.commit();
                return true;

            case R.id.ToggleTimeLapse:
                editor.putBoolean("preferenceTimeLapseSkyVew", !preferences.getBoolean("preferenceTimeLapseSkyVew", false));
                editor.commit();
                return true;

            case R.id.MoreSkyViewPreferences:
                // Opens the PreferencesSkyView activity with the full list of sky view settings.
                Intent intent = new Intent(getContext(), PreferencesSkyView.class);
                getContext().startActivity(intent);
                return true;

            case R.id.ToggleLabels:
                // Each setting dialog case follows the same sequence: dismiss any dialog found
                // under the tag "SkyViewPreferencesDialogFragment", build an
                // ObjectListDialogFragment with the model's settings and the model itself, pass
                // the entries it should list to setPreferences, and show it under the same tag.
                // Reusing that one tag is what lets the next case find and dismiss the previous
                // dialog.
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                fragment.setPreferences(
                        PreferenceSlider.Labels,
                        SettingKey.ShowLabels,
                        PreferenceSlider.LabelsAlpha,
                        PreferenceSlider.LabelSize,
                        PreferenceSlider.LabelSizeObjects,
                        PreferenceSlider.LabelSizeConstellations,
                        PreferenceSlider.LabelSizeDirections
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ToggleConstellations:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                fragment.setPreferences(
                        PreferenceSlider.ConstellationArts,
                        SettingKey.ShowConstellationLines,
                        PreferenceSlider.ConstellationLinesAlpha,
                        SettingKey.ShowConstellationArts,
                        PreferenceSlider.ConstellationArtsBrightness
                );

                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ToggleStars:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                fragment.setPreferences(
                        PreferenceSlider.StarsSettings,
                        SettingKey.ShowStars,
                        PreferenceSlider.StarsMagnitudeLimit,
                        SettingKey.ShowStarsLabels
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ArtificialSatellites:
                // The satellites dialog opens only while hasRewardActive(preferences, 1) holds.
                // Otherwise a RewardedAdDialog is shown, with this page's layout host and model.
                if (MobileObservatoryNew.Companion.hasRewardActive(preferences, 1)) {
                    previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                            getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                    if (previousPreferencesDialogFragment != null) {
                        previousPreferencesDialogFragment.dismiss();
                    }

                    fragment = ObjectListDialogFragment.newInstance(getContext());
                    fragment.setSettings(this.pageModel.getSettings());
                    fragment.setModelController(this.pageModel);

                    fragment.setPreferences(
                            PreferenceSlider.ArtificialSatellites,
                            SettingKey.ShowArtificialSatellites,
                            SettingKey.ShowArtificialSatellitesISS,
                            SettingKey.ShowArtificialSatellitesHST,
                            SettingKey.ShowArtificialSatellitesStarlink,
                            SettingKey.ShowArtificialSatellitesOthers
                    );
                    fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                } else {
                    askToShowRewardedAdDialogFragment = RewardedAdDialog.Companion.newInstance(
                            -1, false);
                    askToShowRewardedAdDialogFragment.setLayoutHost(this.fragmentManagerView);
                    askToShowRewardedAdDialogFragment.setModel(this.pageModel);
                    askToShowRewardedAdDialogFragment.show(getParentFragmentManager(),
                            "AskToShowRewardedAdDialogFragment");
                }
                return true;

            case R.id.DisplaySettings:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                fragment.setPreferences(
                        PreferenceSlider.DisplaySettings,
                        SettingKey.RealisticSunMoonBrightness,
                        SettingKey.ShowStarsDuringDay,
                        SettingKey.ShowVariableStars,
                        SettingKey.ShowBinaryStars,
                        SettingKey.ShowSunLensFlare,
                        SettingKey.ShowMoonLensFlare,
                        SettingKey.FlipX,
                        SettingKey.FlipY,
                        PreferenceSlider.ExposureCompensation,
                        PreferenceSlider.AbsoluteStarSize
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.Telrad:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                fragment.setPreferences(
                        PreferenceSlider.Telrad,
                        SettingKey.ShowTelradCircles,
                        PreferenceSlider.TelradCircle1,
                        PreferenceSlider.TelradCircle2,
                        PreferenceSlider.TelradCircle3
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ToggleDeepSky:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(this.pageModel);

                fragment.setPreferences(
                        PreferenceSlider.DeepSkySettings,
                        SettingKey.ShowDeepSky,
                        SettingKey.AlwaysShowFaintDeepSky,
                        PreferenceSlider.DeepSkyMagnitudeLimit,
                        SettingKey.ShowDeepSkyLabels
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.Atmosphere:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(this.pageModel);

                fragment.setPreferences(
                        PreferenceSlider.Atmosphere,
                        SettingKey.ShowAtmosphere,
                        SettingKey.ShowClouds,
                        PreferenceSlider.LightPollution,
                        PreferenceSlider.HazeBrightness,
                        SettingKey.SetElevationFromLocation,
                        PreferenceSlider.ObserverElevation
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.Brightness:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(this.pageModel);
                // These alpha and brightness sliders also appear in the labels, constellations and
                // Milky Way dialogs, so the same settings can be changed from more than one
                // dialog.
                fragment.setPreferences(
                        PreferenceSlider.Brightness,
                        PreferenceSlider.LabelsAlpha,
                        PreferenceSlider.ConstellationLinesAlpha,
                        PreferenceSlider.ConstellationArtsBrightness,
                        PreferenceSlider.MilkyWayBrightness
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.MilkyWayImage:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(this.pageModel);

                // The Milky Way and landscape dialogs also carry an image selector built from the
                // current context.
                fragment.setPreferences(
                        PreferenceSlider.MilkyWayImage,
                        SettingKey.ShowMilkyway,
                        PreferenceSlider.MilkyWayBrightness,
                        ImageSelectorSetting.createMilkyWaySelector(getContext())
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.LandscapeImage:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(this.pageModel);
                fragment.setPreferences(
                        PreferenceSlider.Landscape,
                        SettingKey.ShowLandscape,
                        ImageSelectorSetting.createLandscapeSelector(getContext())
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.MarkerLines:
                previousPreferencesDialogFragment = (androidx.fragment.app.DialogFragment)
                        getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (previousPreferencesDialogFragment != null) {
                    previousPreferencesDialogFragment.dismiss();
                }

                fragment = ObjectListDialogFragment.newInstance(getContext());
                fragment.setSettings(pageModel.getSettings());
                fragment.setModelController(pageModel);

                // Here a SettingsGroup is passed in place of separate setting keys.
                fragment.setPreferences(
                        PreferenceSlider.MarkerLines,
                        SettingsGroup.MarkerLinesSettings,
                        PreferenceSlider.MarkerLinesAlpha
                );
                fragment.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.DirectionE:
                // Azimuths are in radians, counted from north through east: N is 0, NE π/4 (45°),
                // E π/2 (90°), SE 3π/4 (135°), S π (180°), SW 5π/4 (225°), W 3π/2 (270°), NW 7π/4
                // (315°). Each call passes true as its second argument.
                pageModel.setAzimuth(Math.PI * 0.5, true);
                return true;

            case R.id.DirectionSE:
                pageModel.setAzimuth(Math.PI * 0.75, true);
                return true;

            case R.id.DirectionS:
                pageModel.setAzimuth(Math.PI, true);
                return true;

            case R.id.DirectionSW:
                pageModel.setAzimuth(Math.PI * 1.25, true);
                return true;

            case R.id.DirectionW:
                pageModel.setAzimuth(Math.PI * 1.5, true);
                return true;

            case R.id.DirectionNW:
                pageModel.setAzimuth(Math.PI * 1.75, true);
                return true;

            case R.id.DirectionN:
                pageModel.setAzimuth(0.0, true);
                return true;

            case R.id.DirectionNE:
                pageModel.setAzimuth(Math.PI * 0.25, true);
                return true;

            case R.id.Zenith:
                // Zenith is an altitude of π/2, which is 90°, and the horizon is 0.
                pageModel.setAltitude(Math.PI * 0.5, true);
                return true;

            case R.id.Horizon:
                pageModel.setAltitude(0.0, true);
                return true;

            case R.id.ObjectInfo:
                // The default here is true, matching the title logic in onCreateOptionsMenu and
                // onSharedPreferenceChanged, so the first toggle stores false.
                editor.putBoolean("preferenceShowQuickPopupSkyMap", !preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
                editor.commit();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected MenuItemData getActivePage() {
        // Returns null while hideActivePage is set. Otherwise DialogFactory builds a fresh
        // SkyViewPhoto entry on every call.
        if (hideActivePage) {
            return null;
        }

        return DialogFactory.create(getContext(), MenuItemType.SkyViewPhoto);

    }

    private void clearSearchState() {
    }

    @Override
    public void onDateSelected(Context c, DatePosition datePosition) {
        // Keeps the result of copy() rather than the caller's instance. The title is built from
        // the argument itself.
        this.datePosition = datePosition.copy();
        updateTitle(datePosition);
    }

    @Override
    public void onDestroy() {
        // Live time is also stopped in onPause and onPageHidden; this covers destruction.
        this.pageModel.stopLiveTime();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each view created its own recognizer in onViewStateRestored, so it is destroyed together
        // with the view. The null check covers a view torn down before that point.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setCurrentDate(DatePosition datePosition, boolean showDatePositionOverlay) {
        // The title is updated even for null, but a null argument leaves the stored datePosition
        // unchanged.
        updateTitle(datePosition);

        if (datePosition != null) {
            this.datePosition = datePosition.copy();
        }
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        super.setDrawerLayout(drawerLayout);
        // The popup can exist before the drawer is known, since initTab creates it, so the drawer
        // is forwarded here. onViewStateRestored passes the stored drawer again.
        if (celestialPopup != null) {
            celestialPopup.setDrawerLayout(drawerLayout);
        }
    }

    @Override
    public void onBothFlagsChanged(boolean liveMode, boolean darkMode) {
        // darkMode is not used here. Before the menu exists liveModeIcon is null and only the
        // model's now mode is updated.
        if (liveModeIcon != null) {
            liveModeIcon.mutate();
            if (liveMode) {
                liveModeIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            } else {
                liveModeIcon.setColorFilter(null);
            }
        }
        this.pageModel.setNowMode(liveMode ? true : false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.skyview_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Stored so that onSharedPreferenceChanged can update these items later.
        optionsMenu2 = menu;
        // These keys and defaults must match those in onSharedPreferenceChanged,
        // onOptionsItemSelected and handleMenuItemToggle, or the menu would show a state different
        // from what the toggles change.
        setMenuItemTitleByState(menu, R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
        setMenuItemChecked(menu, R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
        setMenuItemChecked(menu, R.id.LandscapeImage, preferences.getBoolean(SettingKey.ShowLandscape.getKey(), true));
        setMenuItemChecked(menu, R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));

        // skyview_menu must contain the LiveMode item, because the result of findItem is used
        // without a null check.
        liveModeIcon = menu.findItem(R.id.LiveMode).getIcon();
        // Feeds in the current live mode so the icon tint matches the model whenever the menu is
        // rebuilt. This also calls setNowMode again with the same value.
        onBothFlagsChanged(pageModel.isLiveMode(), false);

        final MenuItem menuItem = menu.findItem(R.id.Search);
        // The search item uses a custom action view whose button handles both gestures: a tap
        // opens the search page and a long press starts voice search.
        menuItem.setActionView(R.layout.search_button);

        ImageButton searchImageButton = (ImageButton) menuItem.getActionView().findViewById(R.id.customActionItem);

        searchImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press goes through the permission check, which ends in
                // startVoiceRecognition once the microphone is allowed.
                requestAudioPermission();
                return true;
            }
        });

        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutHost fragmentManager;
                Context context;
                CelestialObjectSearchFragment celestialObjectSearchFragment;
                CelestialObjectSearchFragment.ItemClickAction itemClickAction;

                // Both branches use the same host and context; only the click action chosen for
                // results depends on live mode.
                if (pageModel.isLiveMode()) {
                    fragmentManager = fragmentManagerView;
                    context = getContext();
                    itemClickAction = CelestialObjectSearchFragment.ItemClickAction.CenterObjectSkyMapLiveMode;
                } else {
                    fragmentManager = fragmentManagerView;
                    context = getContext();
                    itemClickAction = CelestialObjectSearchFragment.ItemClickAction.CenterObjectSkyMap;
                }

                celestialObjectSearchFragment = CelestialObjectSearchFragment
                        .newInstance(context, itemClickAction);
                celestialObjectSearchFragment.setSkyMapMode(true);
                fragmentManager.showFragment(
                        celestialObjectSearchFragment, R.id.Search);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SkyViewFragment", "onCreateView");

        // Inflated without a parent. The views found here are used by onViewStateRestored, which
        // runs after onCreateView, so the wiring there can rely on them.
        rootView = inflater.inflate(R.layout.fragment_sky, null);
        skyView = (SkyView) rootView.findViewById(R.id.skyView);

        zoomButtons = (MyZoomButtons) rootView.findViewById(R.id.myZoomControls);
        timeSlider = (TimeSliderView) rootView.findViewById(R.id.timeSliderView);

        return rootView;
    }

    @Override
    public void onPause() {
        Log.d("SkyViewFragment:onPause", "start");

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(drawerListener);

        // Dismisses the popup and clears the sky view selection before the view is released.
        onPageShown();

        skyView.release();

        celestialPopup.pause();

        // Each removal here undoes a registration made in onResume: the model's boolean and dual
        // boolean listeners, the preference listener, the sky view's listeners, the time slider's
        // registration and the drawer listener. Leaving one in place would keep callbacks reaching
        // a paused page.
        this.pageModel.removeBooleanListener(this);

        skyView.unregisterAllListeners();
        skyViewInformation.stop();
        timeSlider.stop();
        timeSlider.unregisterSkyView(skyView);

        // onResume made the toolbar transparent over the sky, and this restores it for other
        // pages.
        fragmentManagerView.setToolbarTransparent(false);

        pageModel.removeDualBooleanListener(this);
        pageModel.stopLiveTime();

        preferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    public SkyView getSkyView() {
        return this.skyView;
    }

    @Override
    public void onResume() {
        Log.d("SkyViewFragment:onResume", "start");
        // The outer timer spans the whole method, and the five numbered timers measure its stages
        // separately.
        performanceTimer.begin("SkyViewFragment:onResume");

        super.onResume();

        performanceTimer.begin("SkyViewFragment:onResume1");
        preferences.registerOnSharedPreferenceChangeListener(this);

        // A selected object whose event kind is 10 is cleared before the listeners are attached.
        if (pageModel.getSelectedObject() != null) {
            if (pageModel.getSelectedObject().getEventKind() == 10) {
                pageModel.setSelectedObject(null, null);
            }
        }
        performanceTimer.end("SkyViewFragment:onResume1");
        performanceTimer.begin("SkyViewFragment:onResume2");

        // Registrations from here onward are undone in the same places in onPause.
        pageModel.addBooleanListener(this);
        skyView.resume();
        skyViewInformation.start();

        celestialPopup.resume();
        performanceTimer.end("SkyViewFragment:onResume2");

        performanceTimer.begin("SkyViewFragment:onResume3");
        // The saved view state is restored before the listeners update the view and before
        // rendering resumes.
        skyView.restoreState();
        skyView.registerListenersAndUpdate();
        performanceTimer.end("SkyViewFragment:onResume3");
        performanceTimer.begin("SkyViewFragment:onResume4");

        skyView.resumeRendering();
        timeSlider.start();
        timeSlider.registerSkyView(skyView);
        // From this point flag changes reach onBothFlagsChanged.
        pageModel.addDualBooleanListener(this);
        fragmentManagerView.setToolbarTransparent(true);

        performanceTimer.end("SkyViewFragment:onResume4");
        performanceTimer.begin("SkyViewFragment:onResume5");

        // Preference changes made while the page was paused went unheard, because onPause
        // unregisters the listener. The handler ignores the key and resyncs everything, so a null
        // key is enough.
        onSharedPreferenceChanged(preferences, null);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().addOnMenuVisibilityListener(drawerListener);
        performanceTimer.end("SkyViewFragment:onResume5");

        performanceTimer.end("SkyViewFragment:onResume");

        // The onResumeAction is cleared after the first resume.
        onResumeAction = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onViewStateRestored so a recreated page restores the same live mode.
        outState.putBoolean("isLiveMode", pageModel.isLiveMode());
    }

    @Override
    public void onPageShown() {
        celestialPopup.dismiss(false, true);
        clearSearchState();
        skyView.clearSelection();
    }

    @Override
    public void onPageHidden() {
        // Stops the live clock and pauses rendering. Rendering restarts through restartSkyView or
        // the next onResume.
        this.pageModel.stopLiveTime();
        pauseSkyView();
    }

    public void initTab(Context context, ObjectList tabList, int tabIndex) {
        // Called by newInstance before the fragment is attached. It sets the page's identifier,
        // icon, title and help resource, records which table to open and creates the popup.
        super.init(context, "SkyView", R.drawable.ic_tab_overview,
                R.string.SkyView, R.raw.help_skyview_stereo);
        startIndex = tabIndex;
        celestialPopup = new CelestialObjectPopup();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Most wiring happens here, after onCreateView and each time a view is created. init is
        // repeated with the same arguments as initTab so that a fragment recreated without
        // newInstance gets them too.
        super.onViewStateRestored(savedInstanceState);
        Log.d("SkyViewFragment", "onViewStateRestored");

        super.init(getContext(), "SkyView", R.drawable.ic_tab_overview,
                R.string.SkyView, R.raw.help_skyview_stereo);

        skyViewInformation = new DisplayInformationOverlay(getContext(), pageModel);

        timeSlider.setShowTimeForTimeStepS(true);
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        // Null when the system recreated the fragment without initTab.
        if (celestialPopup == null) {
            celestialPopup = new CelestialObjectPopup();
        }
        celestialPopup.setContext(getContext());
        celestialPopup.setFragmentManager(fragmentManagerView);
        celestialPopup.setDrawerLayout(this.drawerLayout);

        skyView.setCelestialObjectPopupWindow(celestialPopup);
        skyView.setMyFragmentManager(fragmentManagerView);
        // The action stored by setSelectedObject has to be set before this line, because this is
        // the only place it is handed to the sky view.
        skyView.setOnResumeAction(onResumeAction);

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        SpeechListener listener = new SpeechListener();

        speechRecognizer.setRecognitionListener(listener);

        celestialPopup.setModelController(pageModel);
        skyView.attachState(this.pageModel, null);

        zoomButtons.setModelController(pageModel);

        // With the default of 1, a recreated fragment also asks the model for table index 1.
        if (startIndex >= 0) {
            this.pageModel.setInitialTableIndex(startIndex);
        }

        // Centering from the popup refreshes the position of the selected object through the
        // model.
        celestialPopup.setCenterClickListener(new CelestialObjectPopup.CenterClickListener() {
            @Override
            public void onCenterClicked(CelestialObject celestialObject) {
                pageModel.refreshSelectedPosition(getContext(), true, true);
            }
        });

        timeSlider.setModelController(pageModel);
        // The time slider stores its chosen time step under this key.
        timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");
        skyView.setSkyViewInformationText(skyViewInformation);

        showImageOrientationTool(false);
        showRotatedImageOrientationTool(false);

        // A recreated page takes its live mode from the saved state. A missing key reads as false.
        if (savedInstanceState != null) {
            pageModel.setLiveMode(
                    savedInstanceState.getBoolean("isLiveMode"), false);
        }

        // The database snackbar appears only on a fresh creation, and only while NEVER_SHOW_AGAIN
        // is unset.
        if (savedInstanceState == null) {
            if (!preferences.getBoolean("NEVER_SHOW_AGAIN", false)) {
                MobileObservatoryNew.Companion.showDatabaseSnackbar(getContext(), rootView, fragmentManagerView, preferences);
            }
        }

    }

    /**
     * Reached from the action view checkboxes wired in setMenuItemChecked. Only LandscapeImage and
     * ToggleNaturalView change anything; any other id leaves the preferences unchanged.
     */
    public void handleMenuItemToggle(MenuItem menuItem) {
        SharedPreferences.Editor editor = preferences.edit();

        switch (menuItem.getItemId()) {

            case R.id.LandscapeImage:
                // The default of true must match onCreateOptionsMenu and
                // onSharedPreferenceChanged, or the checkbox would show the opposite of the stored
                // state on first use.
                boolean b1 = preferences.getBoolean(SettingKey.ShowLandscape.getKey(), true);
                editor.putBoolean(SettingKey.ShowLandscape.getKey(), !b1);
                // Commit the edits!
                editor.commit();
                break;

            case R.id.ToggleNaturalView:
                boolean b3 = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
                editor.putBoolean("PREFERENCE_NATURALVIEW", !b3);
                // Commit the edits!
                editor.commit();

                // The tip is offered only when natural view is switched on, as in the matching
                // case of onOptionsItemSelected.
                if (!b3) {
                    TipOfTheDayDialogFragment timeLapseSkyViewHint = TipOfTheDayDialogFragment
                            .newInstance(R.string.NaturalSkyView,
                                    R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
                    timeLapseSkyViewHint.showIfEnabled(((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
                }
                break;
        }

    }

    /** Full-screen mode of the sky map: the time slider and the zoom buttons give way to the sky. */
    @Override
    public void onFlagChanged(boolean fullScreen) {
        if (timeSlider != null) {
            timeSlider.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
        if (zoomButtons != null) {
            // With fullScreen false and PREFERENCE_ZOOMBUTTONS true, the zoom buttons are shown.
            // With fullScreen true, they are hidden whatever the preference says.
            boolean zoomButtonsShown = !fullScreen && preferences.getBoolean("PREFERENCE_ZOOMBUTTONS", false);
            zoomButtons.setVisibility(zoomButtonsShown ? View.VISIBLE : View.GONE);
        }
    }

    /** The drawer opened over the sky map: close the object popup and its large image. */
    public void hideControls() {
        // Nothing happens before a popup exists. The large image is hidden before the popup itself
        // is dismissed.
        if (celestialPopup != null) {
            if (celestialPopup.isLargeImageShown()) celestialPopup.hideLargeImage();
            celestialPopup.dismissPopup();
        }
    }

    public void restartSkyView() {
        // drawerListener calls this when the action bar menu hides. It does nothing before
        // onCreateView.
        if (skyView != null) {
            skyView.resumeRendering();
        }
    }

    public void setSelectedObject(Renderer onResumeAction) {
        // This only stores the action. It takes effect only when set before onViewStateRestored
        // hands it to the sky view, and onResume clears the field afterwards.
        this.onResumeAction = onResumeAction;
    }

    @Override
    public boolean isTimeBarEnabled() {
        // Returns true only when a large image was showing and has just been hidden. Otherwise it
        // returns false and changes nothing.
        if (celestialPopup.isLargeImageShown()) {
            celestialPopup.hideLargeImage();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key is ignored, so every call resyncs the three checkboxes, the ObjectInfo title and
        // the zoom button visibility from stored values, using the same defaults as the rest of
        // the page. Menu updates are skipped while optionsMenu2 is null. zoomButtons is used
        // directly, which holds because registration happens in onResume, after onCreateView has
        // found it.
        setOptionsMenuChecked(R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
        setOptionsMenuChecked(R.id.LandscapeImage, preferences.getBoolean(SettingKey.ShowLandscape.getKey(), true));
        setOptionsMenuChecked(R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));
        setOptionsMenuTitle(R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));

        if (preferences.getBoolean("PREFERENCE_ZOOMBUTTONS", false)) {
            zoomButtons.setVisibility(View.VISIBLE);
        } else {
            zoomButtons.setVisibility(View.GONE);
        }
    }
}
