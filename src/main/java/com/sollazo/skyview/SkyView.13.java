package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationTable;
import com.sollazo.mobileobservatoryfree.celestial.IntPairStore;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.StarList;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.catalogs.Star14CatalogDatabase;
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkyView extends RelativeLayout implements
   com.sollazo.mobileobservatoryfree.callbacks.BooleanListener,
   com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener,
   com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener,
   com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider,
   com.sollazo.mobileobservatoryfree.callbacks.ValueListener,
   com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable, SelectionListener, ObjectChooser,
   SharedPreferences.OnSharedPreferenceChangeListener,
   com.sollazo.mobileobservatoryfree.callbacks.FlagListener, Marker,
   com.sollazo.mobileobservatoryfree.callbacks.BodyListener, TimeSliderView.TimeSliderListener,
   com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater, ImageOrientationTool.OrientationListener,
   com.sollazo.mobileobservatoryfree.callbacks.DatePositionListener {

   float baseAngle;
   ObjectFinder skyRenderer;
   DatePositionModel skyState;
   ObjectPathOverlay controller;
   volatile CelestialObjectPopup astroEngine;
   DisplayInformationOverlay overlay;
   StarRenderer projection;
   protected float centerX;
   private Runnable pendingTask;
   float touchX;
   float zoomFactor;
   float pixelScale;
   DatePosition observer;
   private final float startAngle = (float) Math.toRadians(270.0);
   private final float diagonalAngle = (float) Math.toRadians(315.0);
   float brightnessThreshold;
   private float[] projectedPoints;
   float fovAngle;
   boolean showEquator2;
   int constellationLabels;
   boolean isLoaded;
   boolean fastRefresh;
   boolean drawStars;
   boolean autoLoad;
   boolean fastMode;
   boolean fadeEnabled;
   boolean hasDeviceSensor;
   float baseFactor;
   float scaleX;
   float scaleY;
   boolean showGrid;
   boolean showHorizon;
   boolean limitDetail;
   protected final float[] transformValues;
   protected Bitmap sunBitmap;
   boolean autoZoom;
   boolean isTracking;
   private final StarList starLayer;
   final HashMap<String, Throttle> throttles;
   float[] azimuthPoint;
   private final StarList backgroundLayer;
   final Context context;
   final float density;
   float maxZoom;
   final Paint fillPaint;
   final Paint bitmapPaint;
   final Paint linePaint;
   final Paint textPaint;
   final Paint labelPaint;
   final Paint gridPaint;
   final Paint horizonPaint;
   final Paint constellationPaint;
   private final Paint markerPaint;
   final Paint starPaint;
   final Paint planetPaint;
   final Paint cometPaint;
   final Paint satellitePaint;
   final Paint selectionPaint;
   final Paint highlightPaint;
   private final Paint directionPaint;
   private final Paint outlinePaint;
   private final Paint shadowPaint;
   ObjectCoordinatesManager dataSource;
   final SharedPreferences preferences;

   void setStarArrayRenderParameters(SkyRenderer script) {
      final float limitSize;
      script.setBaseAngle(baseAngle);
      script.setSinLatitude((float) observer.getSinLatitude());
      script.setCosLatitude((float) observer.getCosLatitude());
      limitSize = skyState.isSimpleMode() ? 8.0F : projection.getStarSizeLimit();
      script.setStarSizeLimit(limitSize);
      setConstantFactorsRenderScript(script);
   }

   void drawLinePairs(Canvas canvas, IntPairStore array, boolean visible,
         Paint paint) {
      if (!visible)
         return;
      int n6 = array.getCount();
      // consecutive points form one line; both ends must be visible
      for (int j = 0; j <= n6 - 2; j += 2) {
         if (array.getValues()[4 * j + 3] > 0 && array.getValues()[4 * j + 7] > 0) {
            float x1 = array.getX(j)
                  + zoomFactor
               * array.getOffsets()[j];
            float x2 = array.getX(j + 1)
                  + zoomFactor
               * array.getOffsets()[j + 1];
            canvas.drawLine(x1, array.getY(j), x2, array.getY(j + 1), paint);
         }
      }
   }

   public void registerListenersAndUpdate() {
      skyState.addDateListener(this);
      skyState.addTimeListener(this);
      skyState.addLocationListener(this);
      skyState.addViewListener(this);
      skyState.addOrientationListener(this);
      skyState.addScaleListener(this);
      skyState.addProjectionListener(this);
      skyState.addFlagListener(this);
      skyState.addBodyListener(this);
      skyState.addMarkerListener(this);
      skyState.addSliderListener(this);

      skyState.addUpdateListener(controller);
      skyState.addViewListener(controller);

      skyState.addUpdateListener(this);
      skyState.addDateListener(controller);
      skyState.addMarkerListener(controller);

      skyState.notifyListeners();
      skyState.setAnimating(false);

   }

   @Override
   public void onObjectToggled(DatePosition datePosition,
         boolean changed) {
      Log.d("SkyView", "onDatePositionChanged");
      if (null == projection) {
         return;
      }

      if (hasDeviceSensor && !(datePosition.samePlace(observer))) {
         SettingKey.ObserverElevation.save(preferences,
               datePosition.getPlaceElevation());
         applyPreference(preferences, "");
      }

      observer = datePosition.copy();
      setUpdateCelestialObjectManager(true);
      if (overlay != null) {
         overlay.update(context, datePosition,
               dataSource.solarSystemArray.getPrimaryValue(0), dataSource.solarSystemArray.getSecondaryValue(0));
      }

      getBrightestComets();
   }

   void drawLabels(Canvas canvas, ConstellationTable array,
         boolean visible, Paint paint) {
      if (!visible)
         return;
      int n = array.getCount();
      for (int i = 0; i < n; i++) {
         float pointX, pointY;
         if (array.getValues()[4 * i + 3] > 0) {
            pointX = array.getX(i);
            pointY = array.getY(i);
            canvas.save();
            canvas.scale(scaleX, scaleY, pointX, pointY);
            canvas.rotate(fovAngle, pointX, pointY);
            canvas.drawText(array.getLabel(i, constellationLabels),
                  pointX, pointY, paint);
            canvas.restore();
         }
      }
   }

   public void registerListeners() {
      skyState.addDateListener(this);
      skyState.addTimeListener(this);
      skyState.addLocationListener(this);
      skyState.addViewListener(this);
      skyState.addOrientationListener(this);
      skyState.addScaleListener(this);
      skyState.addProjectionListener(this);
      skyState.addFlagListener(this);
      skyState.addBodyListener(this);
      skyState.addMarkerListener(this);
      skyState.addSliderListener(this);

      skyState.addUpdateListener(controller);
      skyState.addViewListener(controller);

      skyState.addUpdateListener(this);
      skyState.addDateListener(controller);
      skyState.addMarkerListener(controller);
   }

   void drawObjects2(Canvas graphics) {
      if (!showEquator2)
         return;
      int iZ = dataSource.deepSkyObjects.getLength();
      for (int i = 0; i < iZ; i++)
         drawObject2(graphics, i);
   }

   void resetThrottles() {
      for (Throttle control : throttles.values()) {
         control.reset();
      }
   }

   void drawObjects3(Canvas graphics) {
      int n8 = dataSource.solarObjects.getLength();
      for (int i = 0; i < n8; ++i) {
         drawObject3(graphics, i);
      }
   }

   public void requestResume() {
      resume();
   }

   /**
    * Recomputes the projected object positions; called from RefreshTask on a background thread.
    */
   void updateCalculations() {
      try {
         skyRenderer.reset();
         projectStars(dataSource.brightStars);
         projectLabels();
         if (projection.isObserverNear() || !limitDetail) {
            if (projection.getLimitSize() >= 8.0 && starLayer.getCount() > 0 && !skyState.isSimpleMode()) {
               projectStars(starLayer);
            }
            projectNebulae();
            projectGalaxies();
            projectClusters();
            projectComets();
            projectAsteroids();
            projectSatellites();
         }
      } catch (Exception exception) {
      }
   }

   private class CatalogLoadTask2 extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... objects) {
         if (fastRefresh) {
            dataSource.loadTopObjects(context, 1000);
         } else {
            dataSource.loadTopObjects(context, 5);
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         if (!isCancelled()) {
            try {
               resetThrottles();
               onObjectSelected2(skyState.getSelectedObject());
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      }

      @Override
      protected void onCancelled() {
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
   }

   private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... objects) {
         if (autoLoad) {
            dataSource.fillPlanetArray(context, 20, observer);
         } else {
            dataSource.fillPlanetArray(context, 5, observer);
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         if (!isCancelled()) {
            try {
               resetThrottles();
               onObjectSelected2(skyState.getSelectedObject());
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      }

      @Override
      protected void onCancelled() {

      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

      }
   }

   private class RefreshTask extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... objects) {
         updateCalculations();
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         if (!isCancelled()) {
            skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
         }
      }

      @Override
      protected void onCancelled() {
         skyRenderer.reset();
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
   }

   private class SatelliteUpdateTask extends
         AsyncTask<Void, Void, StarList> {
      private Map<String, StarList> starMap;
      private ArrayList<String> starIds;

      @Override
      protected StarList doInBackground(Void... params) {
         final StarCatalogDatabase asuStarDatabase = dataSource.asuStarDatabase;
         asuStarDatabase.updateProjection(baseAngle,
           (float) observer.getSinLatitude(),
            (float) observer.getCosLatitude(), (float) Math.sin(skyState.getViewDirection().getAzimuth()), (float) Math.cos(skyState.getViewDirection().getAzimuth()),
            (float) skyState.getViewDirection().getAltitude(), projection.getTextScale() / 2.0F,
               brightnessThreshold, projection.getCenter().x, projection.getCenter().y,
            projection.getZoomFactor(), (float) Math.cos(projection.getRotation().getAngle()), (float) Math.sin(projection.getRotation().getAngle()));

         final Star14CatalogDatabase asuStar14Database = dataSource.asuStar14Database;
         asuStar14Database.updateProjection(baseAngle,
                 (float) observer.getSinLatitude(),
                 (float) observer.getCosLatitude(), (float) Math.sin(skyState.getViewDirection().getAzimuth()), (float) Math.cos(skyState.getViewDirection().getAzimuth()),
                 (float) skyState.getViewDirection().getAltitude(), projection.getTextScale() / 2.0F,
                 brightnessThreshold, projection.getCenter().x, projection.getCenter().y,
                 projection.getZoomFactor(), (float) Math.cos(projection.getRotation().getAngle()), (float) Math.sin(projection.getRotation().getAngle()));
         dataSource.asuStarDatabase.update(observer);
         dataSource.asuStar14Database.refreshSpheres(projection.getLimitSize(), observer);
         if (dataSource.asuStarDatabase.getLoadedKeys().size() > 0) {
            starMap = dataSource.asuStarDatabase.getStarBuckets();
            starMap.putAll(dataSource.asuStar14Database.getSphereStars());
            starIds = dataSource.asuStarDatabase.getLoadedKeys();
            starIds.addAll(dataSource.asuStar14Database.getLoadedKeys());
         }
         return null;
      }

      @Override
      protected void onPostExecute(StarList catalog) {
         if (!isCancelled()) {
            if (dataSource.asuStarDatabase.getLoadedKeys().size()
               > 0) {
               backgroundLayer.mergeStars(starMap, starIds);
               backgroundLayer.recalculate(fadeEnabled);
            }
            if (backgroundLayer != null) {
               if (dataSource.asuStarDatabase.getLoadedKeys().size() > 0) {
                  starLayer.copyFrom(backgroundLayer);
               }
            }
         }
      }

      @Override
      protected void onCancelled() {

      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         setStarArrayRenderParameters(dataSource.saturationScript);

      }
   }

   class Throttle {
      long elapsedMillis = 0L;
      final double minInterval;

      Throttle(double interval) {
         this.minInterval = Math.max(0.03, interval);
      }

      void reset() {
         this.elapsedMillis = 0L;
      }

   }

}
