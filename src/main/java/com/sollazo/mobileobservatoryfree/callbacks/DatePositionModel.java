/*
 * Holds the shared state of the sky views: date and place, view direction, zoom, roll and field of
 * view, the selected object with its lock and path flags, and the live, full-screen and
 * time-button flags. Each change is passed on to typed listener lists that the screens register.
 * Changes come in through setters such as setZoom, setCenter, selectObject and the setDatePosition
 * overloads; each updates fields and then calls the matching notify method. State survives a
 * restart in two ways: saveState writes a Bundle that initFromBundle reads back, and storeState
 * puts zoom and centre into the default SharedPreferences that initFromBundle falls back to. A
 * Handler-posted runnable can advance the time with the wall clock. initFromBundle must run before
 * anything that uses prefs, currentDate or locationHolder.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.JsonRepair;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.SolarSystemTable;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.CatalogueListener;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.NetworkUtil;
import com.sollazo.skyview.ObjectPathType;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.TraceRecorder;

import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

import java.util.ArrayList;

public class DatePositionModel implements Parcelable {

  /**
   * Rebuilds a model through the private Parcel constructor, which restores only the date and
   * place; all other state keeps its field defaults.
   */
  public static final Creator<DatePositionModel> CREATOR =
      new Creator<DatePositionModel>() {
        public DatePositionModel createFromParcel(Parcel in) {
          return new DatePositionModel(in);
        }

        public DatePositionModel[] newArray(int size) {
          return new DatePositionModel[size];
        }
      };
  /**
   * Told by notifyAction, and only while an object is selected.
   */
  private final ArrayList<ActionListener> actionListeners = new ArrayList();
  /**
   * Carries out selectMoon's request. The date and objects are copied first, so the renderer and
   * the selection get their own instances. actionType 0 opens the object's page through
   * onSkyObjectSelected, 1 selects the object and asks for the sky view, and 2 selects it and
   * reports the sky view done. Other values, or a null activity, do nothing. The first object is
   * copied unconditionally, so it must not be null.
   */
  private ObjectActionHandler objectActionHandler =
      (ctx, dateRef, from, to, err, activity, actionType) -> {
        DatePosition relativeTo = dateRef.copy();
        CelestialObject fro = from.copy();
        CelestialObject viaCelestialObject = to == null ? null : to.copy(); // a single object's event has no second one
        if (activity != null) {
          switch (actionType) {
            case 0:
              activity.onSkyObjectSelected(new ObjectRenderer(this, ctx, dateRef, fro, err, relativeTo, viaCelestialObject));
              break;
            case 1:
              selectObject(fro, null);
              activity.onSkyViewRequested();
              break;
            case 2:
              selectObject(fro, null);
              activity.onSkyViewRequestedDone();
              break;
          }
        }
      };
  /**
   * Listener lists, each walked in insertion order by its notify method: toggle listeners hear
   * date changes, boolean listeners full screen, body listeners the selection, visibility
   * listeners the time buttons, dual-boolean listeners live mode.
   */
  private ArrayList<ObjectToggleListener> objectToggleListeners = new ArrayList();
  private ArrayList<BooleanListener> booleanListeners = new ArrayList();
  private ArrayList<BodyListener> bodyListeners = new ArrayList();
  private ArrayList<VisibilityListener> visibilityListeners = new ArrayList();
  private ArrayList<DualBooleanListener> dualBooleanListeners = new ArrayList();
  /**
   * Projection settables hear the projection mode, selection listeners a target direction, flag
   * listeners the lock flag, view updaters the path settings and state savers the restored bundle.
   */
  private ArrayList<ProjectionSettable> projectionSettables = new ArrayList();
  private ArrayList<SelectionListener> selectionListeners = new ArrayList();
  private ArrayList<FlagListener> flagListeners = new ArrayList();
  private ArrayList<ViewUpdater> viewUpdaters = new ArrayList();
  private ArrayList<StateSaver> stateSavers = new ArrayList();
  private ArrayList<CatalogueListener> catalogueListeners = new ArrayList();
  private ArrayList<Marker> markers = new ArrayList();
  /**
   * Single listeners rather than lists: setting one replaces the previous one, and sendMessage and
   * notifyOverlayToggled skip a null one.
   */
  private MessageListener messageListener;
  private OverlayListener overlayListener;
  private ArrayList<ObjectChooser> objectChoosers = new ArrayList();
  private ArrayList<RefreshListener> refreshListeners = new ArrayList();
  private ArrayList<ValueListener> valueListeners = new ArrayList();
  /**
   * Default SharedPreferences, loaded by initFromBundle; they hold the time-button and
   * time-running flags and the stored zoom and centre.
   */
  private SharedPreferences prefs;
  /**
   * True while the time should follow the clock. Every setDatePosition overload that takes a
   * Context clears it, and setToNow sets it again after its own setDatePosition call.
   */
  private boolean nowMode;
  /**
   * Date and place the sky is drawn for. Most setters store a copy, but setDate and the two
   * shorter setDatePosition overloads store the caller's instance itself.
   */
  private DatePosition datePosition;
  /**
   * Shared instances from getInstance; the date setters keep them in step with datePosition's time
   * and place.
   */
  private CurrentDate currentDate;
  private LocationHolder locationHolder;
  /**
   * Null when nothing is selected. saveState stores its key, or NO_OBJECT, and initFromBundle
   * recreates it through CelestialObjectFactory.
   */
  private CelestialObject selectedObject;

  private boolean fullScreen;

  /**
   * Direction the view looks in, set from azimuth and altitude in radians. Every setter passes it
   * through wrapProjectionCenter and normalizeCenter so that centerAz and centerAlt stay in step.
   * getViewDirection and getCenter return this instance itself, and setProjectionCenter replaces
   * it with the caller's vector.
   */
  private Vector3 projectionCenter = new Vector3();

  /**
   * Screen offset of the view, moved by setCenterPoint and panCenterPoint; it is saved as doubles
   * and read back as floats.
   */
  private PointF centerPoint = new PointF();
  /**
   * Magnification. setZoom with clamp keeps it within [0.35, 4096], but restored bundle values and
   * unclamped calls are taken as they are.
   */
  private float zoomLevel;
  private float previousZoom = -999.0F;
  private int initialTableIndex = 0;

  private Vector3 originVector = new Vector3();

  public float[] getParallax() {
    return parallax;
  }

  /**
   * Replaced as a whole by setParallax; getParallax returns this same array.
   */
  private float[] parallax = new float[2];

  /**
   * Passed to AstroMath.computeCenter together with the normalized centerAz and centerAlt.
   */
  private float horizonOffset;

  public int getDisplayMode() {
    return displayMode;
  }

  public void setDisplayMode(int mode) {
    displayMode = mode;
  }

  private int displayMode;

  /**
   * Zoom and centre of the top-down view. This class only saves and restores them; without saved
   * state they become 1.2 and the origin.
   */
  private float zoomTopDown = 1.0F;

  private float centerTopDownX = 0.0F;

  private float centerTopDownY = 0.0F;

  private boolean webViewSaved;

  /**
   * Changed only through setLiveMode, which tells the dual-boolean listeners. toggleLive and
   * startLiveMode refuse without a network connection.
   */
  private boolean liveMode;

  /**
   * Brightness limits derived from zoomLevel by updateLimits. They are recomputed after each zoom
   * change and at the end of initFromBundle, never read from the bundle.
   */
  private float magnitudeLimitStars;
  private float labelLimitStars;
  private float magnitudeLimitDeepSky;

  /**
   * Between 0 and 2, persisted through JsonRepair; setProjectionMode ignores any other value.
   */
  private int projectionMode;

  public ArrayList<CelestialObject> getVisibleObjects() {
    return visibleObjects;
  }

  public void addVisibleObject(CelestialObject celestialObject) {
    visibleObjects.add(celestialObject);
  }

  public void clearVisibleObjects() {
    visibleObjects.clear();
  }

  /**
   * Objects marked for the finder. getVisibleObjects and getTrackedObjects return this list
   * itself, so a caller's changes land here.
   */
  private ArrayList<CelestialObject> visibleObjects = new ArrayList();

  private String selectionTitle = null;

  /**
   * Cleared whenever a different object is selected. It is saved always, but restored only when a
   * selected object comes back.
   */
  private boolean objectLocked;

  /**
   * Whether the selected object's path is drawn, and in which frame. Both reset to off and RADec
   * when there is no selection.
   */
  private boolean objectPath;

  private ObjectPathType objectPathType;

  /**
   * In-memory visibility of the time buttons. The ShowTimeChangeButtons preference is the
   * persisted copy, and setFullScreen overrides it.
   */
  private boolean showTimeButtons;

  private CelestialObject previewObject;

  {
    new ArrayList<>();
    new ArrayList<>();
    new TraceRecorder();
  }

  /**
   * Created on the first startLiveTime with the no-argument constructor, so it is bound to the
   * calling thread's Looper and the ticks run on that thread.
   */
  private Handler handler;
  /**
   * Created once and reused. It captures the context and interval of the first startLiveTime call,
   * so a later call with another interval keeps the first one.
   */
  private Runnable liveRunnable;

  /**
   * Wall-clock milliseconds of the last tick; the gap from it to now is the time added to
   * datePosition.
   */
  private long lastLiveTime = 0L;

  /**
   * Replaces any earlier overlay listener; it returns this so calls can be chained.
   */
  public DatePositionModel setOverlayListener(OverlayListener listener) {
    overlayListener = listener;
    return this;
  }

  public DatePositionModel clearOverlayListener() {
    overlayListener = null;
    return this;
  }

  /**
   * Starts from the stored preferences, because no bundle is given.
   */
  public DatePositionModel(Context context) {
    initFromBundle(null, context, false);
  }

  public DatePositionModel(
      Context context, Bundle savedInstanceState, boolean loadSkyMapLite) {
    initFromBundle(savedInstanceState, context, loadSkyMapLite);
  }

  /**
   * Negative zoom is ignored. The zoom is clamped to [0.35, 4096] when clamp is set, and the
   * limits are recomputed. Listeners hear the new value only when force is set and either the
   * value changed or updateTopDown is set. Example: at 4096, setZoom(5000, true, false, true)
   * clamps back to 4096 and returns without telling anyone; the same call with updateTopDown true
   * still notifies.
   */
  public void setZoom(float zoom, boolean force, boolean updateTopDown, boolean clamp) {
    if (zoom < 0.0F) {
      return;
    }
    previousZoom = zoomLevel;
    zoomLevel = clamp ? Math.min(4096.0F, Math.max(0.35F, zoom)) : zoom;
    updateLimits();
    boolean sameZoom = (previousZoom == zoomLevel);
    if (sameZoom && !updateTopDown) {
      return;
    }
    if (force) {
      notifyValueListeners(updateTopDown);
    }
  }

  /**
   * Works like setZoom with caller-given bounds and always clamps. If min is above max, the result
   * is max, because min is applied first.
   */
  public void setZoomClamped(float zoom, boolean force, boolean updateTopDown, float min, float max) {
    if (zoom < 0.0F) {
      return;
    }
    previousZoom = zoomLevel;
    zoomLevel = Math.min(max, Math.max(min, zoom));
    updateLimits();
    boolean sameZoom = (previousZoom == zoomLevel);
    if (sameZoom && !updateTopDown) {
      return;
    }
    if (force) {
      notifyValueListeners(updateTopDown);
    }
  }

  /**
   * Keeps the three limits in step with zoomLevel. It must follow every write to zoomLevel, which
   * is why initFromBundle calls it at its end.
   */
  private void updateLimits() {
    magnitudeLimitStars = computeStarLimit(zoomLevel);
    labelLimitStars = computeLabelLimit(zoomLevel);
    magnitudeLimitDeepSky = computeDeepSkyLimit(zoomLevel);
  }

  public float getMagnitudeLimitStars() {
    return magnitudeLimitStars;
  }

  public float getLabelLimitStars() {
    return labelLimitStars;
  }

  public float getMagnitudeLimitDeepSky() {
    return magnitudeLimitDeepSky;
  }

  public void notifyOverlayToggled(boolean expanded) {
    if (overlayListener != null) {
      overlayListener.onOverlayToggled(expanded);
    }
  }

  /**
   * Each listener gets the current zoom and the top-down flag, in registration order.
   */
  private void notifyValueListeners(boolean updateTopDown) {
    for (ValueListener listener : valueListeners) {
      listener.onValueChanged(zoomLevel, updateTopDown);
    }
  }

  /**
   * Restores only datePosition. prefs, currentDate and locationHolder stay null, so methods that
   * touch them need initFromBundle to run first.
   */
  private DatePositionModel(Parcel in) {
    datePosition = in.readParcelable(DatePosition.class.getClassLoader());
  }

  /**
   * Seeds the keys that initFromBundle and restoreDefaults fall back to. The values match those
   * fallbacks, so a fresh install and a reset show the same view. The caller commits or applies
   * the editor.
   */
  public static void putDefaults(Editor editor) {
    editor.putFloat("SAVED_ZOOM_LEVEL", 1.2F);
    editor.putFloat("SAVED_PROJECTION_CENTER_AZ", 3.1415927F);
    editor.putFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166F);
  }

  public float getZoom() {
    return zoomLevel;
  }

  /**
   * Each step multiplies or divides by 1.1 and clamps: from 1.2, one step in gives 1.32, and at
   * 4096 a step in stays at 4096. Listeners are told even when the value does not change, because
   * updateTopDown is true.
   */
  public void stepZoom(boolean zoomIn) {
    float f = getZoom();
    f = zoomIn ? f * 1.1F : f / 1.1F;
    setZoom(f, true, true, true);
  }

  public void setDistance(float v) {
    projectionCenter.scale(v);
  }

  /**
   * Starts at 5 for zoom 1 and gains 1.4 per doubling: zoom 2 gives 6.4, zoom 4 gives 7.8, and
   * zoom 0.5 gives 3.6. Unlike the label limit it has no floor, and zoom 0 gives negative
   * infinity.
   */
  public float computeStarLimit(float zoom) {
    return (float) (5.0D + 1.4 * (Math.log(zoom) / Math.log(2.0D)));
  }

  /**
   * Uses the same curve as computeStarLimit but is floored at 5, so any zoom at or below 1 gives
   * 5; zoom 8 gives 9.2.
   */
  public float computeLabelLimit(float zoom) {
    float labelLimit = (float) (5.0d + (1.4 * (Math.log(zoom) / Math.log(2.0d))));
    if (labelLimit < 5.0f) {
      return 5.0f;
    }
    return labelLimit;
  }

  /**
   * Each chooser receives the model's current datePosition instance, not a copy.
   */
  private void notifyObjectChoosers() {
    for (ObjectChooser objectChooser : objectChoosers) {
      objectChooser.onObjectChosen(datePosition);
    }
  }

  /**
   * Starts at 6 for zoom 1 and gains 1.5 per doubling, floored at 6: zoom 4 gives 9, and zoom 0.5
   * gives 6.
   */
  public float computeDeepSkyLimit(float zoom) {
    float deepSky = (float) (6.0d + (1.5d * (Math.log(zoom) / Math.log(2.0d))));
    if (deepSky < 6.0f) {
      return 6.0f;
    }
    return deepSky;
  }

  public PointF getCenterPoint() {
    return centerPoint;
  }

  public void setCenterPoint(float x, float y) {
    centerPoint.set(x, y);
  }

  /**
   * Adds the offsets to the current point; no bounds are applied.
   */
  public void panCenterPoint(float dx, float dy) {
    centerPoint.set(centerPoint.x + dx, centerPoint.y + dy);
  }

  /**
   * Stores the caller's array itself.
   */
  public void setParallax(float[] parallax) {
    this.parallax = parallax;
  }

  public void setHorizonOffset(float horizonOffset) {
    this.horizonOffset = horizonOffset;
  }

  /**
   * Writes the result into out. It reads the normalized centerAz and centerAlt, so it reflects the
   * last setter that ran normalizeCenter.
   */
  public void computeCenterPosition(Vector3 out, DatePosition datePosition) {
    AstroMath.computeCenter(datePosition, horizonOffset, centerAz, centerAlt, out);
  }

  public void setOrigin(float az, float alt) {
    originVector.setAzAlt(az, alt);
  }

  /**
   * Takes the table's first entry, at index 0.
   */
  public void setOriginFrom(SolarSystemTable table) {
    setOrigin(table.getAzimuth(0), table.getAltitude(0));
  }

  public int getProjectionMode() {
    return projectionMode;
  }

  public CelestialObject getSelectedObject() {
    return selectedObject;
  }

  public boolean isObjectLocked() {
    return objectLocked;
  }

  public String getSelectionTitle() {
    return selectionTitle;
  }

  public DatePositionModel setSelectionTitle(String title) {
    selectionTitle = title;
    return this;
  }

  public boolean isObjectPath() {
    return objectPath;
  }

  public ObjectPathType getObjectPathType() {
    return objectPathType;
  }

  public CelestialObject getPreviewObject() {
    return previewObject;
  }

  /**
   * Loads the preferences and the shared date and location holders. It then takes state from the
   * bundle when one is given, and from preferences otherwise, and finishes by recomputing the
   * limits and the normalized centre. Both branches set the flags and selection fields, because
   * this method is public and may run on a model already in use.
   */
  public void initFromBundle(
      Bundle savedInstanceState, Context context, boolean loadSkyMapLite) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    currentDate = CurrentDate.getInstance(context);
    locationHolder = LocationHolder.getInstance(context, loadSkyMapLite);
    if (savedInstanceState != null) {
      // Values are read from a clone; only nowMode is read from the original bundle, which holds
      // the same value.
      Bundle bundleToSet = (Bundle) savedInstanceState.clone();
      datePosition = (DatePosition) bundleToSet.getParcelable("DATE_POSITION");
      // With DATE_POSITION present, the shared holders move to its time and place. Without it, the
      // model falls back to the shared current date and place.
      if (datePosition != null) {
        currentDate.setDateTime(datePosition.getDateTime());
        locationHolder.setPlace(context, datePosition.getPlaceRef(), loadSkyMapLite);
      } else {
        datePosition = new DatePosition(currentDate, locationHolder);
      }
      nowMode = savedInstanceState.getBoolean("isNow");
      webViewSaved = bundleToSet.getBoolean("WEB_VIEW_SAVED");

      liveMode = bundleToSet.getBoolean("LIVE_MODE");

      fullScreen = bundleToSet.getBoolean("FULL_SCREEN");
      // centerAz and centerAlt are not read here; normalizeCenter derives them from this vector at
      // the end.
      projectionCenter.setAzAlt(bundleToSet.getDouble("PROJECTION_CENTER_AZ"),
          bundleToSet.getDouble("PROJECTION_CENTER_ALT"));
      centerPoint.set((float) bundleToSet.getDouble("PROJECTION_CENTER_X"), (float) bundleToSet.getDouble(
          "PROJECTION_CENTER_Y"));
      // The zoom is taken as saved, without clamping; the limits follow from it at the end.
      zoomLevel = bundleToSet.getFloat("ZOOM_LEVEL");

      zoomTopDown = bundleToSet.getFloat("ZOOM_LEVEL_TOP_DOWN");
      centerTopDownX = bundleToSet.getFloat("CENTER_TOP_DOWN_X");
      centerTopDownY = bundleToSet.getFloat("CENTER_TOP_DOWN_Y");

      initialTableIndex = bundleToSet.getInt("INITIAL_TABLE_INDEX");

      // A missing key and NO_OBJECT both mean no selection. The lock and path flags are read only
      // when an object comes back.
      String celestialObjectKey = bundleToSet.getString("SELECTED_CELESTIAL_OBJECT");
      if (celestialObjectKey != null && !celestialObjectKey.equals("NO_OBJECT")) {
        selectedObject =
            CelestialObjectFactory.create(context, celestialObjectKey, datePosition);
        objectLocked = bundleToSet.getBoolean("OBJECT_LOCKED");
        objectPath = bundleToSet.getBoolean("OBJECT_PATH");
        objectPathType =
            (ObjectPathType) bundleToSet.getSerializable("OBJECT_PATH_TYPE");
      } else {
        selectedObject = null;
        objectLocked = false;
        objectPath = false;
        objectPathType = ObjectPathType.RADec;
      }
    } else {
      webViewSaved = false;

      liveMode = false;

      fullScreen = false;

      // These fallbacks match putDefaults, so missing keys give the same view as a reset.
      centerAz = (double)prefs.getFloat("SAVED_PROJECTION_CENTER_AZ", 3.1415927F);
      centerAlt = (double)prefs.getFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166F);
      projectionCenter.setAzAlt(centerAz, centerAlt);

      zoomLevel = prefs.getFloat("SAVED_ZOOM_LEVEL", 1.2F);
      // The top-down zoom restarts at 1.2 here, not at the field's initial 1.
      zoomTopDown = 1.2F;
      centerTopDownX = 0.0F;
      centerTopDownY = 0.0F;

      initialTableIndex = 0;
      selectedObject = null;
      objectLocked = false;
      objectPath = false;
      objectPathType = ObjectPathType.RADec;

      datePosition = new DatePosition(currentDate, locationHolder);
    }
    // Read in both branches: the time-button visibility comes from preferences even when a bundle
    // is restored, and a restored full-screen flag does not hide the buttons here.
    showTimeButtons = prefs.getBoolean("ShowTimeChangeButtons", true);
    previewObject = null;
    projectionMode = JsonRepair.readProjectionMode(context);

    updateLimits();
    normalizeCenter();
  }

  public boolean isFullscreen() {
    return fullScreen;
  }

  /**
   * Full screen hides the time buttons and leaving it shows them, overriding the preference until
   * updateTimeButtons(true) rereads it. Only the boolean listeners are told; the visibility
   * listeners are not.
   */
  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
    this.showTimeButtons = !fullScreen;
    notifyFullScreen();
  }

  public boolean isLiveMode() {
    return liveMode;
  }

  /**
   * isFullScreen is only handed to the listeners; it does not change the fullScreen field.
   */
  public void setLiveMode(boolean liveMode, boolean isFullScreen) {
    this.liveMode = liveMode;
    notifyLiveMode(isFullScreen);
  }

  public boolean isNowMode() {
    return nowMode;
  }

  public void setNowMode(boolean nowMode) {
    this.nowMode = nowMode;
  }

  public void setInitialTableIndex(int value) {
    initialTableIndex = value;
  }

  public Vector3 getProjectionCenter() {
    return projectionCenter;
  }

  /**
   * Adopts the caller's vector itself, then wraps and normalizes it in place.
   */
  public void setProjectionCenter(Vector3 projectionCenterVector) {
    projectionCenter = projectionCenterVector;
    wrapProjectionCenter();
    normalizeCenter();
  }

  /**
   * setViewCenter, setViewDirection, restoreDefaults, reset, setLocation and the equatorial
   * setCenter all end here: set, wrap, normalize, then optionally tell the value listeners with
   * updateTopDown true.
   */
  public void setCenter(double az, double alt, double dist, boolean trigger) {
    projectionCenter.set(az, alt, dist);
    wrapProjectionCenter();
    normalizeCenter();
    if (trigger) notifyValueListeners(true);
  }

  public void setViewCenter(double az, double alt, double dist, boolean trigger) {
    setCenter(az, alt, dist, trigger);
  }

  // centres the view on (az, alt), radians
  public void centerOn(double az, double alt, boolean trigger) {
    // Narrows az and alt to float through setCenterPosition.
    setCenterPosition((float) az, (float) alt);
    if (trigger) notifyValueListeners(true);
  }

  // a field of view in degrees as the zoom: zoom 1 shows 90 degrees
  public void setFieldOfView(float fieldOfView, boolean force, boolean updateTopDown, boolean clamp) {
    // A field of zero or less is ignored. Example: 45 degrees gives zoom 2, and 180 gives 0.5
    // before any clamping.
    if (fieldOfView > 0.0F) setZoom(90.0F / fieldOfView, force, updateTopDown, clamp);
  }

  public void setSelectedObject(CelestialObject celestialObject, DatePosition datePosition) {
    selectObject(celestialObject, datePosition);
  }

  public void setCenterPosition(float az, float alt) {

    projectionCenter.setAzAlt(az, alt);
    wrapProjectionCenter();
    normalizeCenter();
  }

  /**
   * Shifts the vector by the deltas through its add, then wraps and normalizes it.
   */
  public void offsetCenter(double az, double alt, double dist) {
    projectionCenter.add(az, alt, dist);
    wrapProjectionCenter();
    normalizeCenter();
  }

  public double getCenterAz() {
    return centerAz;
  }

  public double getCenterAlt() {
    return centerAlt;
  }

  /**
   * Normalized azimuth in [0, 2pi] and altitude in [-pi/2, pi/2], recomputed from projectionCenter
   * by normalizeCenter. storeState persists these values, not the raw vector.
   */
  private double centerAz;
  private double centerAlt;

  // Folds the altitude back into [-pi/2, pi/2] and the azimuth into [0, 2pi].
  private void normalizeCenter() {
    centerAz = projectionCenter.getAzimuth();
    centerAlt = projectionCenter.getAltitude();
    // Past the zenith the direction continues on the far side: altitude 2.0 becomes pi minus 2.0,
    // about 1.14, and the azimuth turns half a circle.
    if (centerAlt > 1.5707963705062866D) {
      centerAz += 3.1415927410125732D;
      centerAlt = 3.1415927410125732D - centerAlt;
    } else if (centerAlt < -1.5707963705062866D) {
      centerAz += 3.1415927410125732D;
      centerAlt = -3.1415927410125732D - centerAlt;
    }
    // At most one full turn is added or removed; for example, an azimuth of 7.0 after the half
    // turn becomes about 0.717.
    if (centerAz < 0.0D) {
      centerAz += 6.2831854820251465D;
    } else if (centerAz > 6.2831854820251465D) {
      centerAz -= 6.2831854820251465D;
    }
    Math.sin(centerAlt);
    Math.cos(centerAlt);
  }

  /**
   * Brings a raw altitude beyond plus or minus pi back by one full turn through add;
   * normalizeCenter then folds what remains into range. Example: a raw altitude of 3.5 becomes
   * about -2.78.
   */
  private void wrapProjectionCenter() {
    if (projectionCenter.getAltitude() < -3.141592653589793D) {
      projectionCenter.add(0.0D, 6.283185307179586D, 0.0D);
    } else if (projectionCenter.getAltitude() > 3.141592653589793D) {
      projectionCenter.add(0.0D, -6.283185307179586D, 0.0D);
    }
  }

  public DatePosition getDatePosition() {
    return datePosition;
  }

  /**
   * Stores the caller's instance, moves the shared holders to it and clears nowMode, but tells no
   * listeners. A null date is ignored.
   */
  public void setDatePosition(Context context, DatePosition datePosition) {
    if (datePosition != null) {
      nowMode = false;
      this.datePosition = datePosition;
      locationHolder.setPlace(context, datePosition.copyOfPlace(), true);
      currentDate.setDateTime(datePosition.getDateTime());
    }
  }

  /**
   * Unlike the Context overloads, it leaves nowMode and the location holder as they are, and it
   * tells the object choosers rather than the toggle listeners.
   */
  public void setDatePosition(DatePosition pos) {
    datePosition = pos;
    currentDate.setDateTime(pos.getDateTime());
    notifyObjectChoosers();
  }

  public double getCenterAltitude() {
    return centerAlt;
  }

  public double getCenterAzimuth() {
    return centerAz;
  }

  /**
   * Keeps the current normalized azimuth and sends the new altitude to the selection listeners;
   * the model's own centre is not changed here.
   */
  public void notifyAltitude(double value, boolean converged) {
    notifySelected(getCenterAz(), value, converged);
  }

  public void addMarker(Marker marker) {
    markers.add(marker);
  }

  /**
   * Removes the first entry equal to the argument and ignores one that is absent; every remove
   * method below works the same way.
   */
  public void removeMarker(Marker marker) {
    int index = markers.indexOf(marker);
    if (index >= 0) markers.remove(index);
  }

  public void addCatalogueListener(CatalogueListener catalogueListener) {
    catalogueListeners.add(catalogueListener);
  }

  public void removeCatalogueListener(CatalogueListener catalogueListener) {
    int index = catalogueListeners.indexOf(catalogueListener);
    if (index >= 0) catalogueListeners.remove(index);
  }

  /**
   * Listeners receive the date passed in, not the model's own.
   */
  public void notifyDateSelected(Context context, DatePosition datePosition) {
    for (CatalogueListener listener : catalogueListeners) {
      listener.onDateSelected(context, datePosition);
    }
  }

  /**
   * Stores the caller's instance and tells the toggle listeners with systemClockChanged false.
   * Unlike setDatePosition, it neither clears nowMode nor moves the location holder.
   */
  public void setDate(Context context, DatePosition datePosition) {
    this.datePosition = datePosition;
    currentDate.setDateTime(datePosition.getDateTime());
    notifyDateChanged(context, false);
  }

  /**
   * Every toggle listener receives the model's current instance and the flag as given.
   */
  public void notifyDateChanged(Context context, boolean systemClockChanged) {
    for (ObjectToggleListener listener : objectToggleListeners) {
      listener.onObjectToggled(datePosition, systemClockChanged);
    }
  }

  public void sendMessage(String message) {
    if (messageListener != null) {
      messageListener.onMessage(message);
    }
  }

  public void clearMessageListener(MessageListener listener) {
    messageListener = null;
  }

  /**
   * This method, addRefreshListener and addListener(ObjectToggleListener) skip a listener already
   * in their list. The other add methods accept duplicates, which are then told twice.
   */
  public void addObjectChooser(ObjectChooser objectChooser) {
    if (objectChoosers.indexOf(objectChooser) < 0) objectChoosers.add(objectChooser);
  }

  public void addRefreshListener(RefreshListener refreshListener) {
    if (refreshListeners.indexOf(refreshListener) < 0) refreshListeners.add(refreshListener);
  }

  public void removeRefreshListener(RefreshListener refreshListener) {
    int index = refreshListeners.indexOf(refreshListener);
    if (index >= 0) refreshListeners.remove(index);
  }

  public void notifyRefreshListeners() {
    for (RefreshListener refreshListener : refreshListeners) {
      refreshListener.onRefresh();
    }
  }

  public void addValueListener(ValueListener valueListener) {
    valueListeners.add(valueListener);
  }

  public void removeValueListener(ValueListener valueListener) {
    int index = valueListeners.indexOf(valueListener);
    if (index >= 0) valueListeners.remove(index);
  }

  public void addSelectionListener(SelectionListener listener) {
    selectionListeners.add(listener);
  }

  public void removeSelectionListener(SelectionListener listener) {
    int index = selectionListeners.indexOf(listener);
    if (index >= 0) selectionListeners.remove(index);
  }

  public void removeObjectChooser(ObjectChooser objectChooser) {
    int index = objectChoosers.indexOf(objectChooser);
    if (index >= 0) objectChoosers.remove(index);
  }

  public void addActionListener(ActionListener listener) {
    actionListeners.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    int index = actionListeners.indexOf(listener);
    if (index >= 0) actionListeners.remove(index);
  }

  /**
   * Does nothing while no object is selected.
   */
  public void notifyAction() {
    if (getSelectedObject() != null) for (ActionListener listener : actionListeners)
      listener.onAction();
  }

  public void addProjectionSettable(ProjectionSettable settable) {
    projectionSettables.add(settable);
  }

  public void removeProjectionSettable(ProjectionSettable settable) {
    int index = projectionSettables.indexOf(settable);
    if (index >= 0) projectionSettables.remove(index);
  }

  public void addListener(StateSaver listener) {
    stateSavers.add(listener);
  }

  public void removeListener(StateSaver listener) {
    int index = stateSavers.indexOf(listener);
    if (index >= 0) stateSavers.remove(index);
  }

  public void addFlagListener(FlagListener listener) {
    flagListeners.add(listener);
  }

  public void removeFlagListener(FlagListener listener) {
    int index = flagListeners.indexOf(listener);
    if (index >= 0) flagListeners.remove(index);
  }

  /**
   * Each listener gets the current lock flag.
   */
  public void notifyFlagListeners() {
    for (FlagListener listener : flagListeners) {
      listener.onFlagUpdated(objectLocked);
    }
  }

  public void addDualBooleanListener(DualBooleanListener listener) {
    dualBooleanListeners.add(listener);
  }

  public void removeDualBooleanListener(DualBooleanListener listener) {
    int index = dualBooleanListeners.indexOf(listener);
    if (index >= 0) dualBooleanListeners.remove(index);
  }

  public void addVisibilityListener(VisibilityListener listener) {
    visibilityListeners.add(listener);
  }

  public void removeVisibilityListener(VisibilityListener listener) {
    int index = visibilityListeners.indexOf(listener);
    if (index >= 0) visibilityListeners.remove(index);
  }

  public void addBodyListener(BodyListener listener) {
    bodyListeners.add(listener);
  }

  public void removeBodyListener(BodyListener listener) {
    int index = bodyListeners.indexOf(listener);
    if (index >= 0) bodyListeners.remove(index);
  }

  public void addBooleanListener(BooleanListener listener) {
    booleanListeners.add(listener);
  }

  public void notifyFullScreen() {
    for (BooleanListener listener : booleanListeners) {
      listener.onFlagChanged(fullScreen);
    }
  }

  public void removeBooleanListener(BooleanListener listener) {
    int index = booleanListeners.indexOf(listener);
    if (index >= 0) booleanListeners.remove(index);
  }

  public void addListener(ObjectToggleListener listener) {
    if (objectToggleListeners.indexOf(listener) < 0) objectToggleListeners.add(listener);
  }

  public void removeListener(ObjectToggleListener listener) {
    int index = objectToggleListeners.indexOf(listener);
    if (index >= 0) objectToggleListeners.remove(index);
  }

  public void addViewUpdater(ViewUpdater viewUpdater) {
    viewUpdaters.add(viewUpdater);
  }

  public void removeViewUpdater(ViewUpdater viewUpdater) {
    int index = viewUpdaters.indexOf(viewUpdater);
    if (index >= 0) viewUpdaters.remove(index);
  }

  public void setWebViewSaved(boolean saved) {
    webViewSaved = saved;
  }

  /**
   * With persist, the in-memory flag is first reloaded from the preference; either way, every
   * visibility listener is then set to it.
   */
  public void updateTimeButtons(boolean persist) {
    if (persist) showTimeButtons = prefs.getBoolean("ShowTimeChangeButtons", true);
    for (VisibilityListener listener : visibilityListeners) {
      listener.setVisibility(showTimeButtons);
    }
  }

  /**
   * With persist, the stored value is inverted and written with commit before
   * updateTimeButtons(true) rereads it. Without persist, only the in-memory flag flips and the
   * preference is left as it was.
   */
  public void toggleTimeButtons(boolean persist) {
    if (persist) {
      showTimeButtons = !prefs.getBoolean("ShowTimeChangeButtons", true);
      Editor editor = prefs.edit();
      editor.putBoolean("ShowTimeChangeButtons", showTimeButtons);
      editor.commit();
    } else {
      showTimeButtons = !showTimeButtons;
    }
    updateTimeButtons(persist);
  }

  /**
   * Hands the same bundle to every registered state saver, in order.
   */
  public void restoreStates(Bundle savedInstanceState) {
    for (StateSaver stateSaver : stateSavers) {
      stateSaver.restoreState(savedInstanceState);
    }
  }

  /**
   * Writes every key initFromBundle reads, plus the three brightness limits, which initFromBundle
   * recomputes from the zoom instead of reading.
   */
  public void saveState(Bundle outState) {
    outState.putBoolean("isNow", nowMode);
    outState.putBoolean("WEB_VIEW_SAVED", webViewSaved);

    outState.putBoolean("LIVE_MODE", liveMode);

    outState.putBoolean("FULL_SCREEN", fullScreen);
    outState.putDouble("PROJECTION_CENTER_AZ", projectionCenter.getAzimuth());
    outState.putDouble("PROJECTION_CENTER_ALT", projectionCenter.getAltitude());
    outState.putDouble("PROJECTION_CENTER_X", centerPoint.x);
    outState.putDouble("PROJECTION_CENTER_Y", centerPoint.y);
    outState.putFloat("ZOOM_LEVEL", zoomLevel);

    outState.putFloat("ZOOM_LEVEL_TOP_DOWN", zoomTopDown);
    outState.putFloat("CENTER_TOP_DOWN_X", centerTopDownX);
    outState.putFloat("CENTER_TOP_DOWN_Y", centerTopDownY);

    outState.putFloat("MAGNITUDE_LIMIT_STARS", magnitudeLimitStars);
    outState.putFloat("LABEL_LIMIT_STARS", labelLimitStars);
    outState.putFloat("MAGNITUDE_LIMIT_DEEP_SKY", magnitudeLimitDeepSky);

    outState.putBoolean("OBJECT_LOCKED", objectLocked);
    outState.putBoolean("OBJECT_PATH", objectPath);
    outState.putSerializable("OBJECT_PATH_TYPE", objectPathType);
    outState.putInt("INITIAL_TABLE_INDEX", initialTableIndex);
    // The key, or NO_OBJECT when nothing is selected, lets initFromBundle rebuild the object
    // through the factory.
    outState.putString("SELECTED_CELESTIAL_OBJECT",
        selectedObject != null ? selectedObject.getKey() : "NO_OBJECT");
    outState.putParcelable("DATE_POSITION", datePosition);
  }

  // The date and whether it follows the present moment, for the activity's restart
  public void saveDate(Bundle outState) {
    outState.putParcelable("DATE_POSITION", datePosition);
    outState.putBoolean("isNow", nowMode);
  }

  /**
   * Flips the lock and always tells the flag listeners.
   */
  public void toggleObjectLocked() {
    setObjectLocked(!objectLocked, true);
  }

  public void setObjectLocked(boolean value, boolean notify) {
    objectLocked = value;
    if (notify) notifyFlagListeners();
  }

  /**
   * Unlike setObjectPathAndUpdate, it tells no view updater.
   */
  public void setObjectPath(boolean path, ObjectPathType type) {
    objectPath = path;
    objectPathType = type;
  }

  public void setObjectPathAndUpdate(boolean enabled, ObjectPathType type,
      boolean selected) {
    objectPath = enabled;
    objectPathType = type;
    notifyViewUpdaters(selected);
  }

  /**
   * Choosing the type already shown flips the path; choosing another type turns the path on with
   * that type. Example: with the path on as RADec, toggling RADec turns it off, and toggling any
   * other type keeps it on and switches the type.
   */
  public void toggleObjectPath(ObjectPathType type, boolean selected) {
    setObjectPathAndUpdate(type == getObjectPathType() ? !isObjectPath() : true, type,
        selected);
  }

  /**
   * apply writes to disk in the background, but isTimeRunning sees the new value at once from the
   * in-memory preferences.
   */
  public void setTimeRunning(boolean running) {
    Editor editor = prefs.edit();
    editor.putBoolean("TIME_RUNNING", running);
    editor.apply();
  }

  public void pauseTime() {
    Editor editor = prefs.edit();
    editor.putBoolean("TIME_RUNNING", false);
    editor.apply();
  }

  /**
   * Defaults to true when never set, so on a first run startUpdates starts the live clock.
   */
  public boolean isTimeRunning() {
    return prefs.getBoolean("TIME_RUNNING", true);
  }

  public void setVisibilityListenersActive(boolean value) {
    for (VisibilityListener listener : visibilityListeners) {
      listener.setActive(value);
    }
  }

  /**
   * Saves the normalized centre and the current zoom under the keys putDefaults seeds, for the
   * next start without a bundle and for restoreDefaults.
   */
  public void storeState() {
    Editor editor = prefs.edit();
    editor.putFloat("SAVED_ZOOM_LEVEL", zoomLevel);
    editor.putFloat("SAVED_PROJECTION_CENTER_AZ", (float) centerAz);
    editor.putFloat("SAVED_PROJECTION_CENTER_ALT", (float) centerAlt);
    editor.apply();
  }

  /**
   * Reloads the stored zoom and centre. The zoom is applied unclamped and the centre with distance
   * 0, and both steps tell the value listeners.
   */
  public void restoreDefaults() {
    zoomLevel = prefs.getFloat("SAVED_ZOOM_LEVEL", 1.2F);
    centerAz = prefs.getFloat("SAVED_PROJECTION_CENTER_AZ", 3.1415927F);
    centerAlt = prefs.getFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166F);
    setZoom(zoomLevel, true, true, false);
    setCenter(centerAz, centerAlt, 0.0D, true);
  }

  public void setTimeControlsEnabled(boolean show) {
    showTimeButtons = show;
    updateTimeButtons(false);
  }

  /**
   * Converts the selected object's coordinates for the given date into horizontal ones and sends
   * them to the selection listeners. With showDialog, an object below the horizon (altitude under
   * 0) also gets a long toast naming it. Nothing happens without a selection.
   */
  public void updatePosition(Context context, boolean showDialog,
      DatePosition datePosition, boolean animate) {
    if (getSelectedObject() == null) {
      return;
    }
    Vector3 position = getSelectedObject().getCoordinates(datePosition);
    Vector3 horizontal = new Vector3();
    AstroMath.toHorizontal(datePosition, position, horizontal,
        ObjectCoordinatesManager.getInstance(context, datePosition).getEphemerisSource());

    for (SelectionListener listener : selectionListeners) {
      listener.onSelected(horizontal, animate);
    }
    if (showDialog && horizontal.getAltitude() < 0.0D) {
      Toast.makeText(context,
          context.getString(R.string.ObjectIsCurrentlyBelowHorizon, getSelectedObject().getName(context)),
          1)
          .show();
    }
  }

  public void refreshSelectedPosition(Context context, boolean showDialog,
      boolean animate) {
    updatePosition(context, showDialog, datePosition, animate);
  }

  /**
   * Reselecting an equal object does nothing and keeps the lock and path. Any other choice, null
   * included, clears both, prepares the object for the given date (or the model's date when that
   * is null) and tells the body listeners.
   */
  public void selectObject(CelestialObject celestialObject,
      DatePosition datePosition) {
    if (selectedObject != null && selectedObject.equals(celestialObject)) {
      return;
    }
    objectLocked = false;
    objectPath = false;
    if (celestialObject != null) {
      celestialObject.prepare(datePosition == null ? this.datePosition : datePosition);
    }
    selectedObject = celestialObject;
    notifyBodySelected();
  }

  public void notifyBodySelected() {
    for (BodyListener listener : bodyListeners) {
      listener.onBodySelected(selectedObject);
    }
  }

  /**
   * Keeps the current altitude and sends the new azimuth to the selection listeners.
   */
  public void notifyAzimuth(double azimuth, boolean turn) {
    notifySelected(azimuth, getCenterAlt(), turn);
  }

  /**
   * Builds one fresh vector per call and shares it among all listeners; projectionCenter itself is
   * not changed.
   */
  public void notifySelected(double az, double alt, boolean animate) {
    Vector3 vector =
        new Vector3(az, alt);
    for (SelectionListener listener : selectionListeners) {
      listener.onSelected(vector, animate);
    }
  }

  public void showPosition(double az, double alt, boolean animate) {
    notifySelected(az, alt, animate);
  }

  /**
   * The two flags are passed on as showDialog and animate.
   */
  public void refreshIfSelected(Context context, boolean radiant,
      boolean convergent) {
    if (getSelectedObject() != null) {
      refreshSelectedPosition(context, radiant, convergent);
    }
  }

  /**
   * Every updater receives the selection, the date, the path flag and type, the commit flag and
   * true.
   */
  public void notifyViewUpdaters(boolean commitNeeded) {
    for (ViewUpdater viewUpdater : viewUpdaters) {
      viewUpdater.updateView(selectedObject, datePosition, objectPath,
          objectPathType, commitNeeded, true);
    }
  }

  /**
   * Only 0, 1 and 2 are accepted; the mode is persisted before the projection listeners hear it.
   */
  public void setProjectionMode(Context context, int mode) {
    if (mode < 0 || mode > 2) {
      return;
    }
    projectionMode = mode;
    JsonRepair.writeProjectionMode(context, projectionMode);
    notifyProjectionMode();
  }

  public void notifyProjectionMode() {
    for (ProjectionSettable projectionSettable : projectionSettables) {
      projectionSettable.setProjectionMode(projectionMode);
    }
  }

  /**
   * Without a connection nothing changes. Otherwise live mode flips and full screen follows it,
   * which also hides or shows the time buttons.
   */
  public void toggleLive(Context context) {
    if (!NetworkUtil.isConnected(context)) {
      return;
    }
    setLiveMode(!liveMode, true);
    setFullScreen(liveMode);
  }

  public void notifyLiveMode(boolean value) {
    for (DualBooleanListener listener : dualBooleanListeners) {
      listener.onBothFlagsChanged(liveMode, value);
    }
  }

  /**
   * The fullScreen argument reaches only the live-mode listeners; the model enters full screen
   * regardless.
   */
  public void startLiveMode(Context context, boolean fullScreen) {
    if (!NetworkUtil.isConnected(context)) {
      return;
    }
    setLiveMode(true, fullScreen);
    setFullScreen(true);
  }

  /**
   * Leaves both modes: the live listeners hear false for both flags, then the full-screen
   * listeners are told.
   */
  public void stopLiveMode() {
    setLiveMode(false, false);
    setFullScreen(false);
  }

  /**
   * Signature of the action handler; actionType picks among the cases in objectActionHandler.
   */
  interface ObjectActionHandler {
    void handle(Context context, DatePosition datePosition, CelestialObject objectToSelect,
                CelestialObject systemObject, int errorID, LayoutHost activity, int actionType);
  }

  /**
   * Passes every argument unchanged to objectActionHandler.
   */
  public void selectMoon(
      Context context,
      DatePosition datePosition,
      CelestialObject objectToSelect,
      CelestialObject systemObject,
      int errorID,
      LayoutHost activity,
      int actionType) {
    objectActionHandler.handle(
        context,datePosition,objectToSelect,systemObject,errorID,activity,actionType);
  }


  /**
   * Starts or restarts the ticking clock. In now mode the time first jumps to the present. The
   * base time is reset so the first tick adds almost nothing, and any pending tick is removed
   * before posting, so repeated calls never queue two loops.
   */
  public void startLiveTime(final Context context, final long intervalMillis) {
    Log.d("DatePositionModel", "startLiveTime");
    if (handler == null) handler = new Handler();
    if (isNowMode()) setToNow(context, false);
    lastLiveTime = System.currentTimeMillis();
    if (liveRunnable == null) {
      liveRunnable =
          new Runnable() {
            public void run() {
              // Each tick advances datePosition in place by the real elapsed time, republishes it
              // through setDatePosition (which stores a copy and tells the toggle listeners), then
              // schedules itself again. Example: with a 5000 ms interval, a tick about 5000 ms
              // after the last one adds about 5000 ms.
              handler.removeCallbacks(liveRunnable);
              long currentTimeMillis = System.currentTimeMillis();
              long deltaTime = currentTimeMillis - lastLiveTime;
              lastLiveTime = System.currentTimeMillis();
              // The gap is added as int milliseconds.
              datePosition.addToField(DurationFieldType.millis(), (int) (1L * deltaTime));
              setDatePosition(context, datePosition, true, false);
              handler.postDelayed(liveRunnable, intervalMillis);
            }
          };
    }
    handler.removeCallbacks(liveRunnable);
    handler.post(liveRunnable);
  }

  /**
   * Does nothing before the handler exists. The runnable is kept, so start can resume it.
   */
  public void stopLiveTime() {
    if (handler != null) {
      handler.removeCallbacks(liveRunnable);
    }
  }

  public void adjustField(Context context, DurationFieldType timeField, int delta, boolean stepCatalogue) {
    // Leaves now mode, because a manual step no longer follows the clock.
    setNowMode(false);
    // on a copy: the pages keep the time they show to tell whether the new one is another day
    DatePosition next = datePosition.copy();
    next.addToField(timeField, delta);
    setDatePosition(context, next, true, stepCatalogue);
  }

  /**
   * Points the shared current date at the located place and publishes that time and place. nowMode
   * is set only after setDateTimeAndPosition, which clears it, so the order matters.
   */
  public void setToNow(Context context, boolean stepCatalogue) {
    CurrentDate pos = CurrentDate.getInstance(context);
    LocationHolder locationHolder =
        LocationHolder.getInstance(context, false);
    pos.setPlace(locationHolder.getPlace());
    setDateTimeAndPosition(context, pos.getDateTime(), locationHolder.getPlace(),
        stepCatalogue);
    setNowMode(true);
  }

  /**
   * Only in now mode does the time jump to the present; a chosen time stays as it is.
   */
  public void resume(Context context, boolean stepCatalogue) {
    if (nowMode) setToNow(context, stepCatalogue);
  }

  /**
   * Builds the new state on a copy, so the current instance is not changed before setDatePosition
   * copies it again and tells the listeners.
   */
  public void setDateTimeAndPosition(Context context, MutableDateTime dateTime, GeoLocation place, boolean stepCatalogue) {
    DatePosition next = datePosition.copy();
    next.replaceDateTime(dateTime);
    next.setPlace(place);
    setDatePosition(context, next, true, stepCatalogue);
  }

  /**
   * The main date path. A null argument is ignored. Otherwise now mode is cleared, a copy is kept,
   * the place goes to the location holder with updateCameraAndRepaint passed on, the shared
   * current date takes the time, and the toggle listeners are told with stepCatalogue as their
   * flag.
   */
  public void setDatePosition(Context context, DatePosition datePositionArg, boolean updateCameraAndRepaint, boolean stepCatalogue) {
    if (datePositionArg != null) {
      nowMode = false;
      datePosition = datePositionArg.copy();
      locationHolder.setPlace(context, datePositionArg.copyOfPlace(), updateCameraAndRepaint);
      currentDate.setDateTime(datePositionArg.getDateTime());
      notifyDateChanged(context, stepCatalogue);
    }
  }

  /**
   * A null reference always counts as changed. Otherwise the times must differ by more than
   * 1,000,000,000 ms, about 11.6 days. relativeTo must not be null.
   */
  public boolean isTimeChanged(DatePosition dateRef, DatePosition relativeTo) {
    return dateRef == null || Math.abs(dateRef.getMillis() - relativeTo.getMillis()) > 1000000000L;
  }

  // ---- the sky views' camera: the direction the view looks in (the projection centre, az/alt radians),
  // its roll, its field of view, a turn in progress and the orientation sensor's part in it

  // roll of the view about its direction, radians (the device's roll while the sensor steers the view)
  private float rotation;
  // a turn or zoom of the view is in progress (a fling, an animated turn)
  private boolean animating;
  // the device's orientation sensor steers the view
  private boolean sensorActive;
  // how the sensor's axes are remapped for the display (the sensor mode handed to the orientation sensor)
  private int orientationMode;
  // a redraw was asked for while the view could not draw
  private boolean refreshPending;
  // RA/Dec of the view's centre, brought up to date by updateCenter()
  private final Vector3 equatorialCenter = new Vector3();

  public Vector3 getViewDirection() {
    return projectionCenter;
  }

  // the field of view in degrees: zoom 1 shows 90 degrees (see setFieldOfView)
  public float getFieldOfView() {
    // Example: zoom 1.2 gives 75 degrees, and zoom 4096 about 0.022.
    return 90.0F / zoomLevel;
  }

  // the field of view the sky view shows, width and height in degrees (the view sets it from its projection)
  private final float[] viewSize = new float[]{90.0F, 90.0F};

  // the angular width and height the view covers, radians
  public float[] getViewSize() {
    // Returns a new array on each call, so callers may keep it; 90 by 90 degrees gives about 1.571
    // radians each.
    return new float[]{(float) Math.toRadians(viewSize[0]), (float) Math.toRadians(viewSize[1])};
  }

  /**
   * The same bounds that setZoom clamps to.
   */
  public float getMinZoom() {
    return 0.35F;
  }

  public float getMaxZoom() {
    return 4096.0F;
  }

  // turns the view to (az, alt) with the given roll, all radians
  public void setViewDirection(double az, double alt, double roll, boolean notify) {
    // The roll is stored before setCenter, so listeners told by setCenter already see the new
    // roll; the current radius is kept.
    rotation = (float) roll;
    setCenter(az, alt, projectionCenter.getRadius(), notify);
  }

  public float getRotation() {
    return rotation;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  // back to an upright view steered by touch
  public void resetRotation() {
    rotation = 0.0F;
    sensorActive = false;
  }

  public boolean isActive() {
    return sensorActive;
  }

  public void setActive(boolean active) {
    sensorActive = active;
  }

  public int getOrientation() {
    return orientationMode;
  }

  public void setOrientationMode(int mode) {
    orientationMode = mode;
  }

  // folds the direction back into its ranges after it was moved
  public void updateDirection() {
    wrapProjectionCenter();
    normalizeCenter();
  }

  // the RA/Dec of the view's centre for the model's date and place
  public void updateCenter() {
    // Without a date, the previous centre is kept.
    if (datePosition != null) computeCenterPosition(equatorialCenter, datePosition);
  }

  public Vector3 getEquatorialCenter() {
    return equatorialCenter;
  }

  public boolean isAnimating() {
    return animating;
  }

  public void setAnimating(boolean animating) {
    this.animating = animating;
  }

  // the view moves on its own (a turn in progress or the sensor steering it)
  public boolean isMoving() {
    return animating || sensorActive;
  }

  // while the view moves it is drawn without the faint stars
  public boolean isSimpleMode() {
    return isMoving();
  }

  // ends the turn in progress where it is; the value listeners redraw when asked
  public void stop(boolean keepAnimating, boolean notify) {
    // keepAnimating is stored as given, so stop(true, ...) leaves the turn marked as running.
    animating = keepAnimating;
    if (notify) notifyValueListeners(false);
  }

  public void stopAnimation() {
    stop(false, true);
  }

  // a turn reached its target: the direction is settled and the views redraw
  public void finish() {
    // Order matters: first the direction is settled, then the equatorial centre is computed from
    // it, then the views redraw with updateTopDown false.
    animating = false;
    updateDirection();
    updateCenter();
    notifyValueListeners(false);
  }

  public boolean isRefreshPending() {
    return refreshPending;
  }

  public void setRefreshPending(boolean pending) {
    refreshPending = pending;
  }

  // the view's defaults (putDefaults): zoom 1.2, looking south 31.7 degrees up, upright
  public void reset() {
    animating = false;
    resetRotation();
    // The zoom is set unclamped and then the centre with distance 0, and each step tells the value
    // listeners.
    setZoom(1.2F, true, true, false);
    setCenter(3.1415927F, 0.55398166F, 0.0D, true);
  }

  // in "now" mode the model's time follows the clock
  public void synchronizeTime() {
    // Replaces the time with a new MutableDateTime, which is the present moment in the default
    // zone; no listener is told.
    if (nowMode && datePosition != null) datePosition.replaceDateTime(new MutableDateTime());
  }

  // resumes the live clock that stopLiveTime paused
  public void start() {
    // Does nothing before startLiveTime has run once. Resetting lastLiveTime keeps the paused span
    // from being added to the time.
    if (handler != null && liveRunnable != null) {
      lastLiveTime = System.currentTimeMillis();
      handler.removeCallbacks(liveRunnable);
      handler.post(liveRunnable);
    }
  }

  // the field of view of the sky view, width and height in degrees (SkyView.getFOV), after the view changed size
  public void setFieldOfView(float[] fieldOfView) {
    // Copies the two values into the model's own array; the caller's array is not kept.
    viewSize[0] = fieldOfView[0];
    viewSize[1] = fieldOfView[1];
  }

  // the same, as SkyView.setProjectionMode hands it on
  public void setPosition(float[] fieldOfView) {
    setFieldOfView(fieldOfView);
  }

  // tells every listener the model's present state
  public void notifyListeners() {
    // Replays the zoom, projection mode, lock flag and selection, in that order.
    notifyValueListeners(true);
    notifyProjectionMode();
    notifyFlagListeners();
    notifyBodySelected();
  }

  // the direction and zoom under the names the sky views read them (the same values as above)
  public Vector3 getCenter() {
    return projectionCenter;
  }

  public float getZoomLevel() {
    return zoomLevel;
  }

  public float getAzimuth() {
    // Narrowed to float from the normalized centre.
    return (float) centerAz;
  }

  public float getAltitude() {
    return (float) centerAlt;
  }

  // turns the view to a direction at once (an animated turn goes through ViewAnimator)
  public void moveTo(Vector3 direction) {
    // Copies the direction first, so the caller's vector is not wrapped or normalized in place.
    setProjectionCenter(direction.copy());
  }

  // turns the view by (dAz, dAlt) radians, the distance by dDist
  public void rotate(double dAz, double dAlt, double dDist) {
    offsetCenter(dAz, dAlt, dDist);
  }

  // the time and place the sky is drawn for
  public DatePosition getSkyTime() {
    return datePosition;
  }

  // the objects the user marked in the sky (drawn numbered in a list)
  public ArrayList<CelestialObject> getTrackedObjects() {
    // The same list that getVisibleObjects returns.
    return visibleObjects;
  }

  // asks the views to redraw (DefaultRenderer)
  public void update() {
    notifyRefreshListeners();
  }

  // --- Parcelable methods ---

  public int describeContents() {
    // The parcel holds no file descriptors.
    return 0;
  }

  /**
   * Only the DatePosition is written to the parcel.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(datePosition, flags);
  }

  // --- added for core ---
  // the objects the object finder lists for a tapped place: the sky views draw them numbered (getTrackedObjects)
  // until the finder's dialog closes
  public void markObject(CelestialObject object) {
    // Duplicates are allowed; clearMarks empties the list.
    addVisibleObject(object);
  }

  public void clearMarks() {
    clearVisibleObjects();
  }

  public DatePosition getObservationDate() {
    return getDatePosition();
  }
  // --- end core ---

  // --- added for fragments ---
  // centres the view on a stored place of the sky (a SkyViewSave): latitude is the altitude,
  // longitude the azimuth (radians), distance as in setCenter
  public void setLocation(double latitude, double longitude, double distance, boolean notify) {
    setCenter(longitude, latitude, distance, notify);
  }

  // redraws the views for the present date, place and centre; onlyOnSkyGaze leaves the selected
  // object's position alone, verticalView moves the view to it with an animation
  public void refreshView(Context context, boolean onlyOnSkyGaze, boolean verticalView) {
    // Unless onlyOnSkyGaze is set, the selected object's position is refreshed without a toast.
    // Then the view updaters are told with a commit, and then the refresh listeners.
    if (!onlyOnSkyGaze) refreshIfSelected(context, false, verticalView);
    notifyViewUpdaters(true);
    notifyRefreshListeners();
  }

  // the date and place the views show, under the name the sky pages ask for
  public DatePosition getSettings() {
    return datePosition;
  }

  // turns the view to the azimuth (radians) at the present altitude; animate moves it there smoothly
  public void setAzimuth(double azimuth, boolean animate) {
    notifyAzimuth(azimuth, animate);
  }

  // turns the view to the altitude (radians) at the present azimuth
  public void setAltitude(double altitude, boolean animate) {
    notifyAltitude(altitude, animate);
  }
  // --- end fragments ---

  // --- added for events ---
  /** Centres the view on an equatorial position (right ascension, declination, radians) at the model's time and place. */
  public void setCenter(double rightAscension, double declination, boolean trigger) {
    Vector3 horizontal = new Vector3();
    // The conversion uses ephemerisSourceB and the model's date; the radius is kept from the
    // current direction.
    AstroMath.toHorizontal(datePosition, rightAscension, declination, horizontal, ObjectCoordinatesManager.ephemerisSourceB);
    setCenter(horizontal.getAzimuth(), horizontal.getAltitude(), projectionCenter.getRadius(), trigger);
  }

  /** Lets a sky view (the event dialog's) follow the model: time, centre, zoom, selection and flags. */
  public void attachSkyView(SkyView skyView) {
    skyView.registerAllListeners();
  }

  /** The time and place for which the pages create their objects. */
  public DatePosition getCatalog() {
    return datePosition;
  }

  /** Shows or hides the time buttons (the time slider of the pages). */
  public void setTimeSliderVisible(boolean visible) {
    setTimeControlsEnabled(visible);
  }

  /** A copy of the model's time and place, which a page moves with its own time slider. */
  public DatePosition getModel() {
    // The caller owns the copy; changes to it reach the model only through applyPosition or
    // reload.
    return datePosition.copy();
  }

  /** Takes a page's time as the model's and tells the listeners. */
  public void applyPosition(Context context, DatePosition position) {
    // Stores a copy, so the page can keep moving its own instance.
    setDate(context, position.copy());
  }

  /** Takes a page's time as the model's and tells the listeners. */
  public void notifyDatePositionChanged(Context context, DatePosition position) {
    applyPosition(context, position);
  }

  /** Takes the time as the model's; tells the listeners where notify (systemClockChanged as they are told). */
  public void reload(Context context, DatePosition position, boolean notify, boolean systemClockChanged) {
    // Unlike setDatePosition, it leaves nowMode and the location holder alone.
    this.datePosition = position.copy();
    currentDate.setDateTime(this.datePosition.getDateTime());
    if (notify) notifyDateChanged(context, systemClockChanged);
  }
  // --- end events ---

  // --- added for skyrest ---
  // the local clock time of the observer (the model's own date when none is given) as hours, minutes, seconds
  public void fillTime(Vector3 time, DatePosition observer) {
    // With no observer and no model date, the vector is left as it was. Example: 21:05:30 gives
    // (21, 5, 30).
    DatePosition date = observer != null ? observer : datePosition;
    if (date == null) return;
    org.joda.time.MutableDateTime dateTime = date.getDateTime();
    time.set(dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute());
  }

  // the angular width and height the sky view shows, degrees (getViewSize in degrees)
  public float[] getFieldOfViewDegrees() {
    // A round trip through radians, so the result matches the stored degrees up to float rounding.
    float[] size = getViewSize();
    return new float[]{(float) Math.toDegrees(size[0]), (float) Math.toDegrees(size[1])};
  }
  // --- end skyrest ---

  // --- added for shell ---
  // the live (sensor-driven) mode; the shell leaves it when it goes back to the sky map
  public void setSensorMode(Context context, boolean sensorMode) {
    // The current full-screen flag goes to the listeners; full screen itself is unchanged.
    setLiveMode(sensorMode, fullScreen);
  }

  // while the app is in front and time runs, the model's time follows the clock
  public void startUpdates(Context context) {
    // Ticks every 5000 ms; when the time is paused, nothing starts.
    if (isTimeRunning()) startLiveTime(context, 5000);
  }

  public void stopUpdates() {
    stopLiveTime();
  }
  // --- end shell ---
}
