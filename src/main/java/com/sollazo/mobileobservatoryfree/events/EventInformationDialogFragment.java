/*
 * Shows one astronomical event in a full-screen dialog built around an embedded sky view. The
 * event travels in the fragment arguments as a parcel, and the celestial object travels as an
 * identifier that onCreateDialog turns back into an object through the factory and the bound
 * settings' catalog. onCreateDialog picks the moment to show, the field of view, the centre and
 * the selected object from the event type. It stores the centre in fields that the sky view
 * re-applies through its resume action. onResume and onPause start and stop the sky view and its
 * information overlay, and onDismiss returns the shared settings to a neutral selection and field
 * of view.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.Renderer;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.PositionInterpolator;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.CalendarDayTitleItem;
import com.sollazo.mobileobservatoryfree.draw.DateSelectionDialog;
import com.sollazo.mobileobservatoryfree.draw.DateSelectionDialog2;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.tools.FontFitTextView;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.skyview.DisplayInformationOverlay;
import com.sollazo.skyview.ObjectPathType;
import com.sollazo.skyview.SkyViewEventsDialog;

/**
 * Marked retained in onCreate, so the same instance keeps its bound settings, callback and sky
 * view fields across configuration changes.
 */
public class EventInformationDialogFragment extends ObservatoryFragment {
    private EventItem event;
    private CelestialObject celestialObject;
    /**
     * centerPosition is where the date-selection dialogs open: the event date, or the observation
     * date once the event supplies a description view. targetPosition is the moment the sky view
     * shows.
     */
    private DatePosition centerPosition, targetPosition;
    /**
     * Optional; when set, it runs at the end of every onResume, after the sky view has started.
     */
    private Callback callback3 = null;
    private SkyViewEventsDialog skyView;
    private DisplayInformationOverlay skyViewInformation;
    private FontFitTextView closeButton,showOnMapButton,addToCalendarButton;
    /**
     * Chosen per event type in onCreateDialog and handed to the shared settings there; it is 2.5
     * unless the type maps to another value.
     */
    private float fieldOfView;
    /**
     * Computed once in onCreateDialog and re-applied by the sky view's resume action, so a paused
     * and resumed view returns to the same centre.
     */
    private double rightAscension, declination;

    public EventInformationDialogFragment() {

    }

    /**
     * Binds the settings first, which also stores their state, and puts only the object's
     * identifier into the arguments; onCreateDialog rebuilds the object from that identifier.
     */
    public static EventInformationDialogFragment newInstance(EventItem eventItem, CelestialObject celestialObject, DatePositionModel settings, LayoutHost model) {
        EventInformationDialogFragment frag = new EventInformationDialogFragment();

        frag.bindHost(settings);
        frag.withModel(model);

        Bundle args = new Bundle();
        args.putParcelable("event", eventItem);
        args.putString("celestialObject", celestialObject.getIdentifier());

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, the framework dismisses the old dialog when the view is torn
        // down on a configuration change. Clearing the dismiss message keeps that from reaching
        // onDismiss, which would reset the field of view and clear the shared selection.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: the view is paused and released and the overlay is stopped, so both
        // are restarted there on return.
        skyView.pauseView();
        skyView.releaseView();
        skyViewInformation.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("EventInformationDialogFragment","onResume");

        // Full screen
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The window is sized again on each resume, not only in onCreateDialog, and the fullscreen
        // flag is added only here.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        skyView.resumeView();
        skyViewInformation.start();
        // The action recentres the shared settings on the RA/Dec stored by onCreateDialog, instead
        // of keeping whatever centre the settings hold after a pause.
        skyView.setOnResumeAction(new Renderer(){
            @Override
            public void render(DatePositionModel settings) {
                Log.d("EventInformationDialogFragment","setOnResumeAction");
                EventInformationDialogFragment.this.settings.setCenter(rightAscension, declination, false);
            }
        });
        skyView.startView();

        // Only types 38, 11 and 12 draw the object's track, in RA/Dec coordinates, around the
        // target moment.
        if (event.getType() == 38 || event.getType() == 11 || event.getType() == 12) {
            skyView.showObjectPath(celestialObject, targetPosition, ObjectPathType.RADec,true);
        }

        if (callback3!=null) {
            callback3.run();
        }

        showOnMapButton.setText(R.string.ShowOnMap);
        addToCalendarButton.setText(R.string.AddToCalendar);
        closeButton.setText(R.string.Close);
        // Hands this sky view to the shared settings again on every resume.
        settings.attachSkyView(skyView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedFragmentState) {
        super.onViewCreated(view, savedFragmentState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedFragmentState) {
        super.onCreateDialog(savedFragmentState);
        // Settings must already be bound, through newInstance or withSettings, because the catalog
        // is read from them here.
        celestialObject= CelestialObjectFactory.create(getContext(), getArguments().getString("celestialObject"), settings.getCatalog());
        event = getArguments().getParcelable("event");
        // The event gets the context here, before its title, icons, description view or value text
        // are built.
        event.setContext(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.event_information_dialog, null);

        setStyle(STYLE_NO_FRAME, getTheme());
        
		ImageView imageObject1 = (ImageView) layout.findViewById(R.id.imageViewObject1);
		ImageView imageObject2 = (ImageView) layout.findViewById(R.id.imageViewObject2);
		skyView = (SkyViewEventsDialog) layout.findViewById(R.id.skyView);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Portrait only: the sky view is sized to 80% of the screen width and 60% of its height,
        // so 1080x2340 pixels gives 864x1404. In landscape the layout's own size stands.
        if (metrics.widthPixels < metrics.heightPixels) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) skyView.getLayoutParams();
            layoutParams.width = (int) (metrics.widthPixels * 0.8);
            layoutParams.height = (int) (metrics.heightPixels * 0.6);
            skyView.setLayoutParams(layoutParams);
        }

        skyViewInformation = new DisplayInformationOverlay(getContext(), settings);

        closeButton = (FontFitTextView) layout.findViewById(R.id.buttonClose);

        // Events on sky view
        skyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                skyView.getFOV();
            }
        });

        skyViewInformation.setEventMode(true);

        // The search window is the event's start and end limits around its date.
        RiseSetFinder riseSetFinder = new RiseSetFinder(event.getDate(), event.getStartLimit(), event.getEndLimit());

        // visible comes from findVisibleTime with 10, and invisible from findAltitudeTime with
        // -10. Both are null-checked below, so either may be missing.
        DatePosition visible = riseSetFinder.findVisibleTime(event.getCelestialObject(), 10);
	    DatePosition invisible=riseSetFinder.findAltitudeTime(event.getCelestialObject(), -10);
        // Fallback: the event date, which is kept when neither candidate below applies.
        targetPosition = event.getDate().copy();

        // Types 13 to 16 always show the event date itself. Types 5, 6, 8, 17, 19 to 21, 25 to 27
        // and 36 take the visible moment when there is one. Every other case prefers the invisible
        // moment, then the visible one, then keeps the event date. For example, type 19 with no
        // visible moment but an invisible one shows the invisible moment, and type 3 with both
        // shows the invisible one.
        if (event.getType() == 13 || event.getType() == 15 || event.getType() == 14 || event.getType() == 16) {
            targetPosition = event.getDate();
            targetPosition = targetPosition.copy();
        } else if (visible != null && (event.getType() == 19 || event.getType() == 20 || event.getType() == 6
                || event.getType() == 5 || event.getType() == 21
                || event.getType() == 27 || event.getType() == 26
                || event.getType() == 25
        ) || (visible != null && event.getType() == 8)
                || (visible != null && (event.getType() == 17
                || event.getType() == 36))) {
            targetPosition = visible.copy();
        } else if (invisible != null) {
            targetPosition = invisible.copy();
        } else if (visible != null) {
            targetPosition = visible.copy();
        }

        if (targetPosition != null) {
            // The default is 2.5. Types 17 and 36 use 5, and type 18 uses 5 only when the
            // separation is under 5 (a separation of 7 keeps 2.5). Type 34 uses 3.5, types 10, 35
            // and 37 use 30, and types 21 and 25 to 27 use 60.
            fieldOfView = 2.5f;
            switch (event.getType()) {
                case 17:
                case 36:
                    fieldOfView = 5.0f;
                    break;
                case 18:
                    if (event.getSeparation() < 5.0) {
                        fieldOfView = 5.0f;
                    }
                    break;
                case 34:
                    fieldOfView = 3.5f;
                    break;
                case 10:
                case 35:
                case 37:
                    fieldOfView = 30.0f;
                    break;
                case 21:
                case 25:
                case 26:
                case 27:
                    fieldOfView = 60.0f;
                    break;
                default:

                    break;
            }

            // Sky view of active constellations
            if (event.getType() == 8 && CelestialObjectFactory.hasConstellationArt(celestialObject.getIdentifier())) {
                skyView.setShowConstellationArts(true);
            }

            // Meteor showers are shown whenever the object identifier is one, whatever the event
            // type.
            if (CelestialObjectFactory.isMeteorShower(celestialObject.getIdentifier())) {
                skyView.setShowMeteorShowers(true);
            }

            skyView.setVisibility(View.VISIBLE);
            skyView.setup(settings, targetPosition);
            skyView.setDatePosition(targetPosition);
            skyView.setCelestialObjectPopupWindow(null);
            skyView.setSkyViewInformationText(skyViewInformation);
            skyViewInformation.setActive(true);

            //Prepare selection
            Vector3 geocentricEquatorialCoordinatesSelected = new Vector3();

            // Types 17 and 36 centre on the point halfway between the primary and secondary
            // geocentric positions (interpolation factor 0.5); other types centre on the primary.
            if (event.getType() == 17 || event.getType() == 36) {
                PositionInterpolator positionInterpolator =
                        new PositionInterpolator(event.primary.getGeocentricPosition(targetPosition), event.secondary.getGeocentricPosition(targetPosition));
                positionInterpolator.interpolate(0.5, geocentricEquatorialCoordinatesSelected);
            } else {
                geocentricEquatorialCoordinatesSelected = event.primary.getGeocentricPosition(targetPosition);
            }

            Vector3 equatorialCoordinatesSelected = new Vector3();
            // The geocentric vector is converted for the target moment using ephemerisSourceB. Its
            // longitude becomes the right ascension and its latitude the declination.
            AstroMath.convertToEquatorial(targetPosition,
                    geocentricEquatorialCoordinatesSelected,
                    equatorialCoordinatesSelected,
                    ObjectCoordinatesManager.ephemerisSourceB);

            // Set values for onResume
            rightAscension = equatorialCoordinatesSelected.getLongitude();
            declination = equatorialCoordinatesSelected.getLatitude();
            // Type 34 halves the declination, so 40 becomes 20 and -30 becomes -15, which moves
            // the centre towards the celestial equator.
            if (event.getType() == 34) {
                declination /= 2.0;
            }

	        // Select the target object on the sky view
            if (event.secondary == null
                    || event.primary.getMagnitude() > event.secondary.getMagnitude()) {
                // The primary is selected when there is no secondary or when the primary's
                // magnitude value is the larger of the two; otherwise the secondary is selected.
                // Either way the selection is made at the target moment.
                settings.setSelectedObject(event.primary, targetPosition);
            } else {
                settings.setSelectedObject(event.secondary, targetPosition);
            }

            skyView.updateView();

            // Celestial object visible ?
	        boolean highlightsVisible = true;
	        // Type 10 events are cast to Conjunction. With umbral overlap, partial visibility is
	        // enough. Types 13 to 16 always highlight, and every other type uses isVisible at the
	        // target moment.
	        if (event.getType() == 10 && ((Conjunction) event).isUmbralOverlap()) {
                highlightsVisible = celestialObject.isPartlyVisible(targetPosition);
            } else if (event.getType() == 14 || event.getType() == 13
                    || event.getType() == 16 || event.getType() == 15) {
                highlightsVisible = true;
            } else {
                highlightsVisible = celestialObject.isVisible(targetPosition);
            }
            skyView.setHighlightsVisible(highlightsVisible);

            skyView.centerOn(targetPosition, rightAscension, declination);

            settings.setFieldOfView(fieldOfView, true, true, true);
        } else {
            // Without a target moment the sky view is hidden, and none of the selection, centre or
            // field-of-view calls above are made.
            skyView.setVisibility(View.GONE);
        }

        event.applyIcon(imageObject1, imageObject2);

        // Display description
        ((TextView) layout.findViewById(R.id.textViewTitle)).setText(event.getTitle());

        LinearLayout linearLayoutContent = (LinearLayout) layout.findViewById(R.id.linearLayoutContent);
        linearLayoutContent.setOrientation(LinearLayout.VERTICAL);

        // Starts as the event date and switches to the observation date only when the event
        // supplies a description view.
        centerPosition = event.getDate();
        ((CalendarDayTitleItem) layout.findViewById(R.id.calendarDayTitleItem)).setDatePosition(event.getObsDate());
        ((CalendarDayTitleItem) layout.findViewById(R.id.calendarDayTitleItem)).setBackgroundResource(R.drawable.calendar_day_item_background);

        View eventDescriptionView = event.createDialogView();
        if (eventDescriptionView != null) {
            linearLayoutContent.addView(eventDescriptionView);
            centerPosition = event.getObsDate();
        }

        showOnMapButton = layout.findViewById(R.id.buttonShowOnMap);
        showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the shared selection before opening the map date selection. This dialog
                // is dismissed after the new one is shown, which also runs onDismiss.
                settings.setSelectedObject(null, null);
                DateSelectionDialog2 dateSelectionDialogFragment = DateSelectionDialog2.newInstance(getContext(), centerPosition, event.getStartLimit(), event.getEndLimit(), event.getCelestialObject(), event.getSecondaryObject(), event.getValueText(), 0, event.getType(), settings, null, 0);
                dateSelectionDialogFragment.withModel(model);
                dateSelectionDialogFragment.show(getParentFragmentManager(), "DateSelectionDialogFragmentShowMap");

                dismiss();
            }
        });

        addToCalendarButton = layout.findViewById(R.id.buttonAddToCalendar);
        addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Show on map, this leaves the information dialog open underneath.
                DateSelectionDialog dateSelectionDialogFragment = DateSelectionDialog.newInstance(centerPosition, event.getStartLimit(), event.getEndLimit(), event.getCelestialObject(), event.getSecondaryObject(), event.getValueText(), 0, event.getType(), event, settings, null);
                dateSelectionDialogFragment.withModel(model);
                dateSelectionDialogFragment.withContext(getContext());
                dateSelectionDialogFragment.withContext(getContext());
                dateSelectionDialogFragment.show(getParentFragmentManager(), "DateSelectionDialogFragmentAddToCalendar");
            }
        });

        // Close dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(layout);

        Dialog result = builder.create();
        // Touching outside the dialog closes it and so runs onDismiss.
        result.setCanceledOnTouchOutside(true);

        // A transparent background, match-parent size and gravity 0 let the layout fill the
        // window; onResume repeats the sizing.
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = result.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = 0;
        result.getWindow().setAttributes(wmlp);

        // setNavigationBarColor and the system-bar flag exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            result.getWindow().setNavigationBarColor(Color.BLACK);
        }

        NightLayout nightLayout = new NightLayout(getContext(), null);
        nightLayout.showOverDialog(result);

        return result;
    }

    @Override
    public ObservatoryFragment withSettings(DatePositionModel settings) {
        bindHost(settings);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Sets the shared field of view back to 4, with the flags true, false, true, unlike the
        // three true flags used in onCreateDialog. It then stops the sky view as onPause does and
        // clears the selection.
        settings.setFieldOfView(4f, true, false, true);

        skyView.pauseView();
        skyView.releaseView();
        skyViewInformation.stop();

        settings.setSelectedObject(null, null);
    }

    /**
     * newInstance and withSettings both bind through here, so storeState runs each time settings
     * are bound.
     */
    public EventInformationDialogFragment bindHost(DatePositionModel settings) {
        super.withSettings(settings);
        settings.storeState();
        return this;
    }

    /**
     * Fluent setter; the callback is not in the arguments and lives only in this retained
     * instance.
     */
    public EventInformationDialogFragment setCallback(Callback callback) {
        callback3 = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the settings and callback, which live only in fields, across
        // configuration changes; onDestroyView checks this flag.
        setRetainInstance(true);
    }

    public interface Callback {

        void run();
    }

    // The pages hand over their context and layout host under these names.

    public void setContext(Context context) {
        withContext(context);
    }

    /**
     * Same effect as setContext; setFragmentManagerView and setHost likewise both forward to
     * withModel.
     */
    public void attachContext(Context context) {
        withContext(context);
    }

    public void setFragmentManagerView(LayoutHost host) {
        withModel(host);
    }

    public void setHost(LayoutHost host) {
        withModel(host);
    }
}
