/*
 * Draws a planisphere-style all-sky chart that stays centred on the zenith, built on the shared
 * SkyView pipeline. Its preferences carry a Zenith suffix. applyDefaultPreferences seeds them,
 * writePreferences and readPreferences move them through object streams in one fixed order, and
 * applyPreference copies them into view fields and the projection. On each frame, updateFrame2
 * sets the view straight up, projects the catalogs and recomputes paint alphas, and drawFrame then
 * paints the scene from those results. Touch input pans the chart's centre point with one finger,
 * and a pinch changes the zoom within bounds set in onSizeChanged.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

import android.widget.Toast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Most fields and helpers used here (skyState, projection, dataSource, the paints and renderers)
 * come from SkyView. The overrides below fix the view direction at the zenith and limit how far
 * the user can zoom.
 */
public class SkyViewZenith extends SkyView {
   /**
    * Lower zoom bound, and the zoom applied after a resize. It is (π/2 − altitude) × 0.3 / (π/2) ×
    * 0.95, so an edge altitude of 0 gives 0.285 and an altitude of π/4 gives 0.1425.
    */
   private float stereoScale;
   /**
    * Upper zoom bound for pinching, always three times stereoScale. In the examples above that is
    * 0.855 or 0.4275.
    */
   private float stereoFactor;

   /**
    * The view starts out not busy, so the first frame is not held back by a flag left over from
    * the base constructor.
    */
   public SkyViewZenith(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.isBusy = false;
   }

   /**
    * Fills the editor with this view's defaults but does not commit, so the caller must still
    * apply or commit it. The fallbacks in writePreferences match these values. The two grid keys
    * at the top are set here but are not part of the stream format.
    */
   public static void applyDefaultPreferences(SharedPreferences.Editor editor) {
      editor.putBoolean("preferenceShowHorizontalGrid", false);
      editor.putBoolean("preferenceShowEquatorialGrid", false);
      editor.putBoolean("preferenceShowEclipticZenith", false);
      editor.putBoolean("preferenceShowStarLabelsZenith", true);
      editor.putString("preferenceMagnitudeLimitDeepSkyZenith", "16");
      editor.putBoolean("preferenceShowMeteorShowersNewZenith", false);
      editor.putBoolean("preferenceShowMeteorShowerLabelsZenith", false);
      editor.putBoolean("preferenceShowDeepSkyZenith", true);
      editor.putString("preferenceSetPlanetLabelsZenith", "2");
      editor.putBoolean("preferenceShowMinorPlanetLabelsZenith", true);
      editor.putBoolean("preferenceShowMinorPlanetsZenith", false);
      editor.putBoolean("preferenceShowCometsZenithNew", true);
      editor.putString("preferenceShowConstellationLabelsZenith", "2");
      editor.putBoolean("preferenceShowConstellationLinesZenith", true);
      editor.putBoolean("preferenceShowConstellationArtsZenith", false);
      editor.putBoolean("preferenceRealisticMoonBrightnessZenith", false);
      editor.putBoolean("preferenceShowMilkyWayZenith", true);
      editor.putBoolean("preferenceShowGalacticPlaneZenith", false);
      editor.putFloat(PreferenceSlider.RelativeStarSizeZenith.getKey(), PreferenceSlider.RelativeStarSizeZenith.getDefaultValue());
      editor.putBoolean("ShowLabelsZenith", true);
      editor.putFloat(PreferenceSlider.StarFieldDepthZenith.getKey(), PreferenceSlider.StarFieldDepthZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.AbsoluteStarSizeZenith.getKey(), PreferenceSlider.AbsoluteStarSizeZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.LightPollutionZenith.getKey(), PreferenceSlider.LightPollutionZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.HazeBrightnessZenith.getKey(), PreferenceSlider.HazeBrightnessZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.ExposureCompensationZenith.getKey(), PreferenceSlider.ExposureCompensationZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.ObserverElevationZenith.getKey(), PreferenceSlider.ObserverElevationZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.MilkyWayBrightnessZenith.getKey(), PreferenceSlider.MilkyWayBrightnessZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.LabelSizeConstellationsZenith.getKey(), PreferenceSlider.LabelSizeConstellationsZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.LabelSizeObjectsZenith.getKey(), PreferenceSlider.LabelSizeObjectsZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.LabelSizeDirectionsZenith.getKey(), PreferenceSlider.LabelSizeDirectionsZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.ConstellationLinesAlphaZenith.getKey(), PreferenceSlider.ConstellationLinesAlphaZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.ConstellationArtsBrightnessZenith.getKey(), PreferenceSlider.ConstellationArtsBrightnessZenith.getDefaultValue());
      editor.putFloat(PreferenceSlider.LabelsAlphaZenith.getKey(), PreferenceSlider.LabelsAlphaZenith.getDefaultValue());
      editor.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
      editor.putBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true);
      editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false);
   }

   /**
    * Must read values in exactly the order writePreferences writes them, because the stream has no
    * keys and a shifted read would put values under the wrong keys. The base part holds 31 values.
    * A version 2 stream therefore yields 31 values, version 5 yields 32 and version 8 or later
    * yields 34. Keys a stream lacks keep whatever value the editor already has. A stream that ends
    * early makes the primitive reads throw an EOFException, which is an IOException, and the
    * editor is left half filled.
    */
   public static void readPreferences(ObjectInputStream objectInputStream, SharedPreferences.Editor editor, int version, int flag) throws IOException {
      editor.putBoolean("preferenceShowEclipticZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowStarLabelsZenith", objectInputStream.readBoolean());
      editor.putString("preferenceMagnitudeLimitDeepSkyZenith", objectInputStream.readUTF());
      editor.putBoolean("preferenceShowMeteorShowersNewZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowMeteorShowerLabelsZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowDeepSkyZenith", objectInputStream.readBoolean());
      editor.putString("preferenceSetPlanetLabelsZenith", objectInputStream.readUTF());
      editor.putBoolean("preferenceShowMinorPlanetLabelsZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowMinorPlanetsZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowCometsZenithNew", objectInputStream.readBoolean());
      editor.putString("preferenceShowConstellationLabelsZenith", objectInputStream.readUTF());
      editor.putBoolean("preferenceShowConstellationLinesZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowConstellationArtsZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceRealisticMoonBrightnessZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowMilkyWayZenith", objectInputStream.readBoolean());
      editor.putBoolean("preferenceShowGalacticPlaneZenith", objectInputStream.readBoolean());
      editor.putFloat(PreferenceSlider.RelativeStarSizeZenith.getKey(), objectInputStream.readFloat());
      editor.putBoolean("ShowLabelsZenith", objectInputStream.readBoolean());
      editor.putFloat(PreferenceSlider.StarFieldDepthZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.AbsoluteStarSizeZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.LightPollutionZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.HazeBrightnessZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.ExposureCompensationZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.ObserverElevationZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.MilkyWayBrightnessZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.LabelSizeConstellationsZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.LabelSizeObjectsZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.LabelSizeDirectionsZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.ConstellationLinesAlphaZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.ConstellationArtsBrightnessZenith.getKey(), objectInputStream.readFloat());
      editor.putFloat(PreferenceSlider.LabelsAlphaZenith.getKey(), objectInputStream.readFloat());
      // fields that only exist in newer stream versions
      if (version > 2) {
         // Appended after the base block, so older readers that stop at 31 values still line up.
         editor.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", objectInputStream.readBoolean());
      }
      if (version > 7) {
         // These two booleans always travel as a pair, so both sit under the same version check.
         editor.putBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", objectInputStream.readBoolean());
         editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", objectInputStream.readBoolean());
      }
   }

   /**
    * Always writes the newest layout of 34 values. The output therefore matches a readPreferences
    * call whose version is above 7. Any new field must be added at the end here and also behind a
    * new version check in readPreferences.
    */
   public static void writePreferences(ObjectOutputStream objectOutputStream, SharedPreferences sharedPreferences) throws IOException {
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowEclipticZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowStarLabelsZenith", true));
      objectOutputStream.writeUTF(sharedPreferences.getString("preferenceMagnitudeLimitDeepSkyZenith", "16"));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMeteorShowersNewZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowDeepSkyZenith", true));
      objectOutputStream.writeUTF(sharedPreferences.getString("preferenceSetPlanetLabelsZenith", "2"));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMinorPlanetsZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowCometsZenithNew", true));
      objectOutputStream.writeUTF(sharedPreferences.getString("preferenceShowConstellationLabelsZenith", "2"));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowConstellationLinesZenith", true));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowConstellationArtsZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMilkyWayZenith", true));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowGalacticPlaneZenith", false));
      // Slider values are read through PreferenceSlider, so a missing key writes the slider's own
      // default rather than a literal.
      objectOutputStream.writeFloat(PreferenceSlider.RelativeStarSizeZenith.getValue(sharedPreferences));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("ShowLabelsZenith", true));
      objectOutputStream.writeFloat(PreferenceSlider.StarFieldDepthZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.AbsoluteStarSizeZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.LightPollutionZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.HazeBrightnessZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.ExposureCompensationZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.ObserverElevationZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.MilkyWayBrightnessZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.LabelSizeConstellationsZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.LabelSizeObjectsZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.LabelSizeDirectionsZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.ConstellationLinesAlphaZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.ConstellationArtsBrightnessZenith.getValue(sharedPreferences));
      objectOutputStream.writeFloat(PreferenceSlider.LabelsAlphaZenith.getValue(sharedPreferences));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true));
      objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false));
   }

   /**
    * The planet renderer is switched to compact mode only after the base attach has run. This
    * chart uses the compact planet style in every case.
    */
   @Override
   public void attachState(DatePositionModel datePositionModel, DatePosition host) {
      super.attachState(datePositionModel, host);
      this.planetRenderer.setCompactMode(true);
   }

   /**
    * Derives every per-frame paint alpha from three projection values: the star alpha at magnitude
    * 2, the range factor and the effective range limit. It must run after the projection is
    * updated for the frame; updateFrame2 calls it just after updateProjection. The integer stored
    * in frameRate here is the line alpha shared by three paints, and hoverIndex holds the label
    * alpha.
    */
   @Override
   void updateAlphas() {
      // Without a projection nothing is changed, so the paints keep the alphas from the last
      // frame.
      if (this.projection != null) {
         float alpha = this.projection.computeStarAlpha(2.0d);
         double r = this.projection.getRangeFactor();
         double h = this.projection.getEffectiveRangeLimit();
         // visibility lies in [0, 2]. For example, r = 1e-7 and h = 5 give min(1, 1) × 5 / 10 =
         // 0.5, then × 2 = 1.0. A limit of 10 or more with r = 1e-7 reaches the cap of 2. A larger
         // r shrinks the first factor toward 0.
         double visibility = Math.min(1.0d, Math.max(0.0d, Math.min(1.0d, 1.0E-7d / r) * h / 10.0d)) * 2.0d;
         double d = alpha;
         // Fades constellation art as the zoom grows past 4. A zoom of 8 gives (4/8)² = 0.25, and
         // any zoom of 4 or less keeps the full factor of 1.
         double pow = Math.pow(Math.min(1.0f, 4.0f / this.projection.getZoomFactor()), 2.0d);
         int i = (int) (PreferenceSlider.ConstellationArtsBrightnessZenith.getValue(this.preferences) * Math.pow(visibility, 1.0d) * pow);
         // Every alpha goes through clampInt to 0–255 because the slider products can exceed a
         // byte. A slider of 200 with visibility 2 gives 400 before clamping.
         this.constellationArt.setAlpha(clampInt(i, 0, 255));
         this.frameRate = (int) (PreferenceSlider.ConstellationLinesAlphaZenith.getValue(this.preferences) * Math.pow(visibility, 1.0d));
         this.hoverIndex = (int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * Math.pow(visibility, 1.0d));
         // Labels dim further when zoomed out. A zoom of 0.3 clamps to 0.6, so a label alpha of
         // 150 becomes 90, while zooms of 1 or more leave it unchanged.
         this.hoverIndex = (int) (this.hoverIndex * clampFloat(this.projection.getZoomFactor(), 0.6f, 1.0f));
         this.bluePaint.setAlpha(clampInt(this.hoverIndex, 0, 255));
         this.deepBluePaint.setAlpha(clampInt(this.frameRate, 0, 255));
         this.centerMarkerPaint.setAlpha(clampInt(this.frameRate, 0, 255));
         this.greenPaint.setAlpha(clampInt(this.frameRate, 0, 255));
         // alpha^0.3 makes the fade gentler than linear. An alpha of 0.5 gives about 0.81, so a
         // slider of 100 gives 100 × 2 × 0.81 ≈ 162.
         this.redPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * 2.0f * Math.pow(d, 0.3d)), 0, 255));
         this.labelPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * 2.0f * Math.pow(d, 0.3d)), 0, 255));
         // Paints tied straight to alpha fade linearly with it. Here an alpha of 0.5 gives 100.
         this.outlinePaint.setAlpha(clampInt((int) (alpha * 200.0f), 0, 255));
         this.fadedPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * 2.0f * alpha), 0, 255));
         this.gridPaint.setAlpha(clampInt((int) (230.0f * alpha), 0, 255));
         this.planetPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * 2.0f * Math.pow(d, 0.3d)), 0, 255));
         this.constellationAlpha = clampInt((int) (250.0f * alpha), 0, 255);
         this.greenAccentPaint.setAlpha(clampInt((int) (250.0f * alpha), 0, 255));
         this.brightGreenPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlphaZenith.getValue(this.preferences) * 1.5d * d), 0, 255));
         this.gridPaint2.setAlpha(clampInt((int) (alpha * 120.0f), 0, 255));
         // These six paints ignore visibility and zoom and follow only the MarkerLinesAlpha
         // slider.
         this.eclipticPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
         this.textPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
         this.ivoryPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
         this.accentPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
         this.accentFillPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
         this.aquaGlowPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
      }
   }

   /**
    * LabelSizes.init must come first, because every later scale call uses the three Zenith
    * label-size sliders it records. The FPS, ecliptic and telrad paints take raw resource sizes
    * and ignore the sliders.
    */
   @Override
   void updateTextSizes() {
      LabelSizes.init(this.context, PreferenceSlider.LabelSizeObjectsZenith, PreferenceSlider.LabelSizeConstellationsZenith, PreferenceSlider.LabelSizeDirectionsZenith);
      this.planetPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelPlanet)));
      this.gridPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
      this.fadedPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelComet)));
      this.labelPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
      this.redPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
      this.gridPaint2.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
      this.brightGreenPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
      // Cached only after the setTextSize calls above. drawStar passes labelScale2 to LabelDrawer,
      // so reading it earlier would pass last frame's size.
      this.labelScale2 = this.labelPaint.getTextSize();
      this.labelScale = this.gridPaint.getTextSize();
      // Sizes from here down are fixed resource dimensions and do not change with the label-size
      // preferences.
      this.fillPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelFPS));
      this.eclipticPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.ivoryPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.accentPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.accentFillPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.aquaPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.aquaGlowPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
      this.coralGlowPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelTelrad));
      // The direction labels use two scalings: scaleBold for the bold paint and the plain scale
      // for the normal one.
      this.boldTextPaint.setTextSize(LabelSizes.scaleBold(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
      this.directionPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
   }

   /**
    * Left empty on purpose in this view, so the drawHorizon call at the end of drawScene draws
    * nothing. The horizon line is drawn in drawScene with drawCurvedText instead.
    */
   @Override
   public void drawHorizon(Canvas canvas) {
   }

   /**
    * Does nothing for a null canvas.
    */
   @Override
   public void drawFrame(Canvas canvas) {
      if (canvas != null) {
         // -16777216 is the ARGB int for opaque black. It clears the previous frame before
         // anything is drawn.
         canvas.drawColor(-16777216);
         // These values are set on every frame before drawScene. A zoomFactor of 0 cancels the
         // per-star x offset in drawStar, and a baseSize of 1 leaves the brightness passed to the
         // renderer unscaled.
         this.horizonRenderer.setVisible(false);
         this.baseFactor = 15.0f;
         this.baseSize = 1.0f;
         this.zoomFactor = 0.0f;
         drawScene(canvas);
         // updateFrame2 sets drawTrails to true, so after each drawn frame the observer is
         // refreshed and the sky state is advanced.
         if (this.drawTrails) {
            // A copy is taken so that later changes to the model's date position do not alter the
            // observer held here.
            this.observer = this.skyState.getDatePosition().copy();
            if (this.overlay != null) this.overlay.setObserver(this.context, this.observer, this.dataSource.solarSystemArray.getAzimuth(0), this.dataSource.solarSystemArray.getAltitude(0)); // the overlay's clock and sidereal time: the model's date, as drawn
            // Time is synchronized only after the observer copy and the overlay update, so both
            // use the date that was just drawn.
            this.skyState.synchronizeTime();
            this.skyState.updateDirection();
            this.skyState.updateCenter();
            this.skyState.getZoom();
         }
      }
   }

   /**
    * Star data sits in getXyr with four floats per star: x, y, radius, brightness. Star i starts
    * at index i × 4.
    */
   @Override
   void drawStar(Canvas canvas, StarCatalog starCatalog, int index, boolean showLabel, float size, Paint paint) {
      float[] screenCoords = starCatalog.getXyr();
      float brightness = screenCoords[index * 4 + 3];
      // Stars with no brightness are skipped before any drawing, so they also get no label.
      if (brightness <= 0.0f) {
         return;
      }
      // Brightness is used directly as the paint alpha, so the projection is expected to give
      // values in the 0–255 range.
      this.additiveFillPaint.setAlpha((int) brightness);
      float radius = starCatalog.getXyr()[index * 4 + 2];
      float x = starCatalog.getXyr()[index * 4 + 0] + (this.zoomFactor * starCatalog.getOffsets()[index]);
      float y = starCatalog.getXyr()[index * 4 + 1];
      // The glow bitmap for the star's spectral code is stretched into a square of side 2 × radius
      // centred on (x, y).
      this.destRect.set(x - radius, y - radius, x + radius, y + radius);
      canvas.drawBitmap(this.dataSource.getGlowBitmap(starCatalog.getSpecTypeCode()[index]), this.sourceRect, this.destRect, this.additiveFillPaint);
      // labels are thinned out to one per 50px grid cell
      int cellKey = (int) (x / 50.0f) + (this.indexOffset * ((int) (y / 50.0f)));
      // Selected stars and stars whose drawLabel flag is off never compete for a cell here.
      if (showLabel && !starCatalog.getSelected()[index] && starCatalog.drawLabel[index]) {
         if (!this.drawnCells.contains(Integer.valueOf(cellKey))) {
            // The label starts half a radius to the right of the centre. The call returns right
            // after marking the cell, so each cell carries at most one label per frame.
            LabelDrawer.drawLabel(canvas, x + (radius / 2.0f), y, radius, starCatalog.getName()[index], this.dragDistance, paint, this.labelScale2);
            this.drawnCells.add(Integer.valueOf(cellKey));
            return;
         }
         // A star that lost its cell to an earlier star has its label hidden, so the first star
         // drawn into a cell wins.
         starCatalog.hideLabel(index);
      }
   }

   /**
    * Recentres on the chosen direction and finishes the move at once.
    */
   @Override
   public void onSelected(Vector3 vector3, boolean animate) {
      this.skyState.moveTo(vector3);
      this.skyState.finish();
   }

   /**
    * Catalog layers are drawn only while the controller is inactive. Most of them also require the
    * observer to be near or the data not yet loaded. The horizontal grid, controller, layers,
    * selection, clouds, planets, landscape, horizon line and compass are drawn in that order on
    * every call. Later layers cover earlier ones, so the landscape and compass sit above the
    * stars.
    */
   @Override
   void drawScene(Canvas canvas) {
      // Must be cleared before any drawStar call in this frame. Otherwise cells filled in the
      // previous frame would block every label.
      this.drawnCells.clear();
      if (!this.controller.isActive()) {
         if (this.projection.isObserverNear() || !this.isLoaded) {
            this.gridRenderer.drawIfVisible(canvas, this.showCatalog, this.projection);
         }
         if (this.projection.isObserverNear() || !this.isLoaded) {
            this.constellationArt.drawIfVisible(canvas, this.isDragging, this.projection);
         }
         drawCurvedText(canvas, this.dataSource.eclipticArray, this.context.getResources().getString(R.string.Ecliptic), this.showEcliptic, this.eclipticPaint, false);
         drawCurvedText(canvas, this.dataSource.celestialEquatorArray, this.context.getResources().getString(R.string.CelestialEquator), this.showEquator, this.textPaint, false);
         drawGridLabels2(canvas, this.dataSource.equatorialGridArray, this.dataSource.majorGridStepX, this.context.getResources().getString(R.string.EmptyString), this.showConstellations, this.aquaGlowPaint);
         // When hideDuringMotion is false these layers are always drawn. Otherwise they follow the
         // same near/unloaded rule as the catalog layers.
         if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.isLoaded) {
            drawCurvedText(canvas, this.dataSource.galacticPlaneArray, this.context.getResources().getString(R.string.GalacticPlane), this.horizonFlag, this.accentPaint, true);
         }
         if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.isLoaded) {
            drawLabels(canvas, this.dataSource.constellationNamesArray, this.showLabels && this.constellationLabels != 0, this.bluePaint);
            drawLinePairs(canvas, this.dataSource.constellationLinesArray, this.drawStars, this.deepBluePaint);
         }
         drawStarLabels(canvas, this.dataSource.starArray);
         if (this.projection.isObserverNear() || !this.isLoaded) {
            drawMeteorShowers(canvas);
            drawMinorBodies(canvas);
            drawDeepSky2(canvas);
            drawArtificialSatellites(canvas);
            drawAll(canvas);
         }
      }
      drawGridLabels(canvas, this.dataSource.horizontalGridArray, this.dataSource.majorGridStepY, this.context.getResources().getString(R.string.EmptyString), this.showGrid, this.accentFillPaint);
      this.controller.draw(canvas, this.projection);
      drawLayers(canvas);
      if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
         drawLabels(canvas);
      }
      // The single-object path is taken only when the engine is enabled, an object list exists and
      // selectedIndex is below its capacity. An index equal to the capacity falls back to
      // drawSelectedObjects.
      boolean z = this.astroEngine != null && this.astroEngine.isEnabled();
      if (z && (this.objectList == null || this.selectedIndex >= this.objectList.getCapacity())) {
         z = false;
      }
      if (z) {
         drawSelectedObject(canvas);
      } else {
         drawSelectedObjects(canvas);
      }
      if (this.skyState.getTrackedObjects().size() > 0) {
         drawObjectList(canvas);
      }
      if (this.isReady) {
         this.cloudLayer.draw(canvas, this.isLoaded);
      }
      this.planetRenderer.draw(canvas, this.isLoaded);
      // The colour filter is set before the projector draws, so the landscape drawn below uses the
      // projection of this frame.
      if (this.showLandscape) {
         this.projector.applyColorFilter(this.projection, true);
      }
      this.projector.draw(canvas, this.showLandscape);
      drawCurvedText(canvas, this.dataSource.horizonArray, this.context.getResources().getString(R.string.Horizon), true, this.ivoryPaint, false);
      drawCompass(canvas);
      // The marker is drawn after the compass and landscape so that it stays visible on top of
      // them.
      if (z) {
         this.astroEngine.drawMarker(canvas, this.objectList.getX(this.selectedIndex), this.objectList.getY(this.selectedIndex), this.objectList.getZ(this.selectedIndex), 0.0f, this.fovAngle, this.scaleX, this.scaleY);
      }
      drawHorizon(canvas);
   }

   /**
    * Records the flag. When it is turned on while an object is selected, the view jumps to that
    * object's position at the model's date.
    */
   @Override
   public void onFlagUpdated(boolean enabled) {
      this.isScrolling = enabled;
      if (this.skyState.getSelectedObject() != null && enabled) {
         Vector3 vector3 = new Vector3();
         Vector3 position = this.skyState.getSelectedObject().getPosition(this.skyState.getDatePosition());
         // AstroMath.transform writes the object's position for the given date and ephemeris
         // source into vector3, which is then used as the move target.
         AstroMath.transform(this.skyState.getDatePosition(), position, vector3, this.dataSource.getEphemerisSource());
         this.skyState.moveTo(vector3);
         this.skyState.finish();
         // isScrolling stays true, so the tap handling in onTouchEvent will not start a search
         // while tracking.
         this.isScrolling = true;
      }
   }

   /**
    * Runs the base preparation first, then sets the label spacing passed to LabelDrawer in
    * drawStar.
    */
   @Override
   protected void prepareFrame(float f) {
      super.prepareFrame(f);
      // The value is clamp(√zoom + 4, 4, 10) × 3, so it ranges from 12 to 30. A zoom of 0.3 gives
      // (0.548 + 4) × 3 ≈ 13.6, and a zoom of 36 or more reaches 30.
      this.dragDistance = (float) (Math.min(10.0d, Math.max(4.0d, Math.pow(this.skyState.getZoom(), 0.5d) + 4.0d)) * 3.0d);
   }

   /**
    * Builds the frame state that drawFrame later paints. The steps are: view set-up, renderer
    * constants, buffer exchange, projection and alphas, catalog projection, and then dimming of
    * each layer by its visibility flag.
    */
   @Override
   public void updateFrame2() {
      this.frameRate = (int) (1000.0f / (System.currentTimeMillis() - this.lastFrameTime));
      this.lastFrameTime = System.currentTimeMillis();
      // The chart centre is set back to azimuth π and altitude π/2 on every frame, so the chart
      // stays on the zenith whatever else has moved it.
      this.skyState.setCenterPosition(3.1415927f, 1.5707964f);
      this.drawTrails = true;
      // horizonCutoff is in degrees. The converted radians go to the controller here and to the
      // renderer through setBrightness.
      this.brightnessThreshold = (float) Math.toRadians(this.horizonCutoff);
      this.controller.onScale(this.brightnessThreshold);
      // −1° expressed in radians and divided by the zoom. A zoom of 0.3 gives about −0.0582.
      this.slewOffset = ((float) Math.toRadians(-1.0d)) / this.skyState.getZoom();
      this.projection.setView(this.skyState.getViewDirection(), this.skyState.getCenterPoint(), this.baseRadius * this.scale * this.skyState.getZoom());
      // Must follow setView, because the renderer constants read the view direction and projection
      // centre that were just set.
      setConstantFactorsRenderScript(this.dataSource.saturationScript);
      this.eclipticY = this.projection.project(this.dataSource.solarSystemArray.getX(1), this.dataSource.solarSystemArray.getY(1));
      this.meridianX = this.projection.project(this.dataSource.solarSystemArray.getX(0), this.dataSource.solarSystemArray.getY(0));
      // The base label size is kept between 0.2× and zoomFactor × 3× of itself. With a base of 30
      // and a zoom of 0.3 this is clamp(30, 6, 27) = 27. A zoom of 1 keeps 30.
      float textSize = clampFloat(LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, this.projection.getZoomFactor() * LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 3.0f);
      this.bluePaint.setTextSize(textSize);
      this.centerMarkerPaint.setTextSize(textSize);
      this.greenPaint.setTextSize(textSize);
      setStarArrayRenderParameters(this.dataSource.saturationScript);
      // The background is rendered, the optional landscape layer is rendered, and only then are
      // the buffers read back. The landscape therefore ends up in the same readback.
      this.planetRenderer.drawBackground();
      if (this.showLandscape) {
         this.projector.renderLayer();
      }
      this.planetRenderer.readBackBuffers();
      if (this.showLandscape) {
         this.projector.copyVertexBuffers();
      }
      // The projection is updated before updateAlphas because every alpha is computed from
      // projection values.
      updateProjection();
      updateAlphas();
      this.gridRenderer.renderProjected();
      // the stars and the solar system projected for this frame, as the base view does
      this.dataSource.starArray.recalculate(this.fadeEnabled);
      // The solar system is updated before the stars are projected, and both happen before the
      // near/unloaded catalogs below.
      updateObjectsNearHorizon(this.dataSource.solarSystemArray, true);
      projectStars(this.dataSource.starArray);
      if (this.projection.isObserverNear() || !this.isLoaded) {
         DeepSkyDrawObject.setProjection(this.projection);
         updateDeepSky();
         updateMinorPlanets();
         updateComets();
         updateSatellites();
         updateMeteorShowers();
      }
      // Each line or label layer is dimmed according to its visibility flag. The horizon array is
      // always treated as visible.
      dimLabelLayer(this.dataSource.equatorialGridArray, this.showConstellations);
      dimLabelLayer(this.dataSource.horizontalGridArray, this.showGrid);
      dimLabelLayer(this.dataSource.eclipticArray, this.showEcliptic);
      dimLabelLayer(this.dataSource.celestialEquatorArray, this.showEquator);
      dimGridLayer(this.dataSource.horizonArray, true);
      // resetZoom runs only when the catalogs were updated above, under the same condition.
      if (this.projection.isObserverNear() || !this.isLoaded) {
         resetZoom();
      }
      if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.isLoaded) {
         this.constellationArt.applyDimming(this.projection);
         dimLabelLayer(this.dataSource.galacticPlaneArray, this.horizonFlag);
         drawOverlayItem(this.dataSource.constellationLinesArray, this.drawStars);
         drawOverlay(this.dataSource.constellationNamesArray, this.constellationLabels != 0);
      }
      // Brightness is applied and the star results are copied after all projection work, so that
      // drawScene reads finished buffers.
      this.gridRenderer.applyBrightness(this.projection);
      this.dataSource.starArray.copyResult();
      this.controller.refreshTrack(this.fadeEnabled);
      this.planetRenderer.finish();
      // The target is passed to the horizon renderer only when there is a selection and its index
      // lies within the object list. Otherwise the previous target stays.
      if (!(this.skyState.getSelectedObject() == null || this.objectList == null || this.selectedIndex >= this.objectList.getCapacity())) {
         this.horizonRenderer.setTarget(this.objectList.getX(this.selectedIndex), this.objectList.getY(this.selectedIndex), this.objectList.getZ(this.selectedIndex));
      }
      if (this.skyState.getTrackedObjects().size() > 0) {
         onReset();
      }
   }

   /**
    * Runs only on the first call, or when the option differs from the current one. Repeated calls
    * with the same option do nothing.
    */
   @Override
   void setLandscape(LandscapeOption landscapeOption) {
      if (this.projector == null || this.currentLandscape == null || !this.currentLandscape.equals(landscapeOption)) {
         this.currentLandscape = landscapeOption;
         this.projector.setRenderScript(this.dataSource.renderScript, this.dataSource.saturationScript);
         // Only LandscapeBlack loads a texture. Any other option keeps the projector's current
         // texture while the mask and elevation below are still updated.
         switch (landscapeOption) {
            case LandscapeBlack:
               this.dataSource.getStarLookupList().loadResourceBitmap(this.context, R.drawable.landscape_black);
               this.projector.setTexture(this.dataSource.getStarLookupList().getBitmap(), 64, 32, 32, 1.0f, 1.5707964f, this.dataSource.renderScript, this.dataSource.saturationScript);
               break;
            default:
               break;
         }
         this.planetRenderer.updateLandscapeMask(this.projector);
         float elevation = landscapeOption.getElevation();
         // The landscape's elevation is saved as the Zenith elevation preference. The observer
         // elevation uses it unless elevation comes from the location.
         PreferenceSlider.ObserverElevationZenith.saveValue(this.preferences, elevation);
         this.observerElevation = this.hasDeviceSensor ? this.observer.getPlaceElevation() : elevation;
      }
   }

   /**
    * Computes the angular width of the view. Sky coordinates are taken for the left edge, the
    * centre and the right edge at mid-height, and the two great-circle angles between them are
    * added up in radians.
    */
   @Override
   public float[] getFOV() {
      this.projection.convertToSky(0.0f, this.viewHeight / 2, this.azimuthPoint);
      this.projection.convertToSky(this.viewWidth / 2, this.viewHeight / 2, this.altitudePoint);
      this.projection.convertToSky(this.viewWidth, this.viewHeight / 2, this.projectedPoint);
      float[] leftPoint = this.azimuthPoint;
      double greatCircleAngle = DistanceMath.greatCircleAngle(leftPoint[0], leftPoint[1], this.altitudePoint[0], this.altitudePoint[1]);
      float[] rightPoint = this.projectedPoint;
      float[] centerPoint = this.altitudePoint;
      float greatCircleAngle2 = (float) (greatCircleAngle + DistanceMath.greatCircleAngle(rightPoint[0], rightPoint[1], centerPoint[0], centerPoint[1]));
      // This is the diagonal divided by the width. A 1080×1920 view gives √(1.778² + 1) ≈ 2.04.
      this.aspectFactor = (float) Math.sqrt(Math.pow((float) this.viewHeight / this.viewWidth, 2.0d) + 1.0d);
      this.projection.setTextScale(this.aspectFactor * greatCircleAngle2);
      // 57.295776 is 180/π. A width of 1.0 rad gives 57.3°, and the height follows by h/w, for
      // example 57.3 × 1.778 ≈ 101.9°.
      this.fovScale[0] = greatCircleAngle2 * 57.295776f;
      this.fovScale[1] = this.viewHeight * 57.295776f * greatCircleAngle2 / this.viewWidth;
      this.projection.setPosition(this.fovScale);
      // The same fovScale array is returned on every call, so a caller that keeps it sees the
      // values from later calls.
      return this.fovScale;
   }

   /**
    * After the base resize, sets the zoom bounds from the altitude at a screen edge. Portrait
    * views use the left edge at mid-height; other views use a point 30 dp below the top centre.
    */
   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      float altitude = height > width ? this.projection.getAltitudeAt(0.0f, this.viewHeight / 2.0f) : this.projection.getAltitudeAt(this.viewWidth / 2, (int) (this.context.getResources().getDisplayMetrics().density * 30.0f));
      this.stereoScale = (1.5707964f - altitude) * 0.3f / 1.5707964f * 0.95f;
      this.stereoFactor = this.stereoScale * 3.0f;
      // The new zoom is set to the lower bound, so each resize returns to the widest allowed view
      // and centres it.
      this.skyState.setZoom(this.stereoScale, true, false, false);
      this.skyState.setCenterPoint(this.viewWidth / 2, this.viewHeight / 2);
   }

   /**
    * Masking with 255 removes the pointer index from the action code. Codes 0, 1, 2, 5 and 6 are
    * MotionEvent's DOWN, UP, MOVE, POINTER_DOWN and POINTER_UP.
    */
   @Override
   public boolean onTouchEvent(MotionEvent motionEvent) {
      // Returning false leaves the event unconsumed, so this view gets no further events of the
      // gesture.
      if (!this.touchEnabled) {
         return false;
      }
      switch (motionEvent.getAction() & 255) {
         case 0:
            this.locationHolder.onDown(motionEvent.getX(), motionEvent.getY());
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            this.touchCount = 1;
            float[] screenPoint = new float[2];
            // The sign depends on whether the screen point for altitude π/2 lies below the touch
            // (−1) or not (+1).
            this.projection.convertFromScreen(0.0f, 1.5707964f, screenPoint);
            int direction = screenPoint[1] > this.touchY ? -1 : 1;
            float abs = Math.abs(this.projection.getAltitudeAt(this.touchX, this.touchY));
            // The divisor is π/2 − |altitude|, except when that would fall under 0.001, in which
            // case π/2 − 0.001 is used. This avoids dividing by zero at the zenith. An altitude of
            // 1.0 gives a divisor of 0.5708 and a sensitivity of ±1.75.
            this.dragSensitivity = direction / (1.5707964f - (((double) (1.5707964f - abs)) < 0.001d ? 0.001f : abs));
            break;
         case 1:
            // Uses the last stored touch position, not the position in the UP event.
            float altitude = this.projection.getAltitudeAt(this.touchX, this.touchY);
            if (!this.locationHolder.hadMultiTouch() && this.locationHolder.isTap() && !this.dirty && this.skyState.getSelectedObject() != null) {
               Toast.makeText(this.context, this.context.getString(R.string.UnselectObjectFirst) + "\n", Toast.LENGTH_SHORT).show();
            }
            // A search runs only for a single-finger tap while not scrolling or dirty and with
            // nothing selected. Taps below the sizeFactor altitude do nothing.
            if (!this.locationHolder.hadMultiTouch() && this.locationHolder.isTap() && !this.isScrolling && !this.dirty && this.skyState.getSelectedObject() == null) {
               if (altitude >= this.sizeFactor) {
                  updateCalculations();
                  this.skyRenderer.search(this.touchX, this.touchY, this.pixelScale, false, false);
               } else if (this.skyState.getSelectedObject() != null) {
                  this.skyState.setSelectedObject(null, null);
               }
               // Setting touchCount to zero makes any further moves return early until the next
               // DOWN.
               this.touchCount = 0;
            }
            // Every UP resets the tracker and returns without updating the last touch position.
            this.locationHolder.reset();
            return true;
         case 2:
            // Moves are ignored until the tracker reports movement, and after a pointer goes up.
            if (!this.locationHolder.isMoving()) {
               return true;
            }
            if (this.touchCount == 0) {
               return true;
            }
            if (this.touchCount == 2) {
               float spacing = getPinchSpacing(motionEvent);
               if (spacing > 10.0f) {
                  // The new zoom is the start zoom times the span ratio. A start of 0.3 with the
                  // span going from 200 to 300 px gives 0.45, which setZoomClamped keeps between
                  // stereoScale and stereoFactor.
                  float fov = (float) (this.pinchStartZoom * Math.pow(spacing / this.pinchStartSpan, 1.0d));
                  this.locationHolder.addMovement(motionEvent.getX() - this.lastTouchX, motionEvent.getY() - this.lastTouchY);
                  this.lastTouchX = this.touchX;
                  this.lastTouchY = this.touchY;
                  // A pinch returns here, so the pan code below runs only for single-finger moves
                  // or for pinches whose span has dropped to 10 px or less.
                  this.skyState.setZoomClamped(fov, true, false, this.stereoScale, this.stereoFactor);
                  return true;
               }
            }
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            this.dragDeltaX = this.touchX - this.lastTouchX;
            this.dragDeltaY = this.touchY - this.lastTouchY;
            this.locationHolder.addMovement(this.dragDeltaX, this.dragDeltaY);
            // Panning starts only once the tracker no longer counts the gesture as a tap, so small
            // jitters during a tap do not move the chart.
            if (this.touchCount == 1 && !this.locationHolder.isTap()) {
               this.isDirty = true;
               this.autoScroll = false;
               this.skyState.panCenterPoint(this.dragDeltaX, this.dragDeltaY);
               Log.d("Dist", Math.sqrt(Math.pow((((double) this.viewWidth) / 2.0d) - this.skyState.getCenterPoint().x, 2.0d) + Math.pow((((double) this.viewHeight) / 2.0d) - this.skyState.getCenterPoint().y, 2.0d)) + " " + this.skyState.getZoom());
               // center is kept in step with the sky state so that later resets and frames begin
               // from the panned point.
               this.center.set(this.skyState.getCenterPoint());
            }
            break;
         // Records the span and zoom that later pinch moves scale from. The pinch centre is
         // computed only when the fingers are more than 10 px apart.
         case 5:
            this.pinchStartSpan = getPinchSpacing(motionEvent);
            this.touchCount = 2;
            this.pinchStartZoom = this.skyState.getZoom();
            this.isDirty = true;
            if (this.pinchStartSpan > 10.0f) {
               computePinchCenter(this.pinchCenter, motionEvent);
            }
            return true;
         // Any finger lifting ends the whole gesture. The remaining finger cannot pan until a
         // fresh DOWN.
         case 6:
            this.touchCount = 0;
            return true;
         default:
            return true;
      }
      // Only DOWN, and MOVE events that reach the end without returning, get here. Later deltas
      // are measured from this point.
      this.lastTouchX = this.touchX;
      this.lastTouchY = this.touchY;
      return true;
   }

   /**
    * Resumes the base view, then looks straight up (azimuth π, altitude π/2) at a zoom of 0.3,
    * centred in the view.
    */
   public void startSky() {
      super.resume();
      this.skyState.setViewDirection(3.141592653589793d, 1.5707963267948966d, 0.0d, true);
      this.skyState.setZoom(0.3f, true, false, false);
      this.skyState.setCenterPoint(this.viewWidth / 2, this.viewHeight / 2);
      this.center.set(this.skyState.getCenterPoint());
   }

   /**
    * Does nothing if the key is null or the sky state has not been built yet. An empty key works
    * as "everything changed" and runs each conditional refresh below.
    */
   @Override
   void applyPreference(SharedPreferences sharedPreferences, String str) {
      if (str != null && this.skyState != null) {
         int speedSetting = sharedPreferences.getInt(TimeSliderView.SPEED_KEY, 0);
         // The speed setting maps 0 to 1×, 1 to 10×, 2 to 100×, 3 to 1000× and 5 to 0.01×. Any
         // other value, such as 4, keeps the previous animationScale.
         if (speedSetting != 0) {
            switch (speedSetting) {
               case 1:
                  this.animationScale = 10.0f;
                  break;
               case 2:
                  this.animationScale = 100.0f;
                  break;
               case 3:
                  this.animationScale = 1000.0f;
                  break;
               case 5:
                  this.animationScale = 0.01f;
                  break;
            }
         } else {
            this.animationScale = 1.0f;
         }
         this.minorPlanetsEnabled = MinorPlanetCatalog.isMinorPlanetsEnabled(this.context);
         this.drawEnabled = MinorPlanetCatalog.isDrawEnabled(this.context);
         this.featureEnabled = FeatureAccess.isUnlocked(this.context);
         // These flags are fixed for this view whatever the preferences say: no horizontal or
         // equatorial grid, the ecliptic and equator shown, and label mode and grid style set to
         // 1.
         this.showGrid = false;
         this.showConstellations = false;
         this.showEcliptic = true;
         this.showPlanets = true;
         this.showMeridian = false;
         this.showEquator = true;
         this.showCatalog = sharedPreferences.getBoolean("preferenceShowMilkyWayZenith", true);
         this.horizonFlag = sharedPreferences.getBoolean("preferenceShowGalacticPlaneZenith", false);
         this.labelsEnabled = sharedPreferences.getBoolean("preferenceShowStarLabelsZenith", true);
         this.isRotating = sharedPreferences.getBoolean("preferenceShowMeteorShowersNewZenith", false);
         this.isScaled = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false);
         this.showEquator2 = sharedPreferences.getBoolean("preferenceShowDeepSkyZenith", true);
         setBrightestFlags(sharedPreferences.getBoolean("preferenceShowMinorPlanetsZenith", false), sharedPreferences.getBoolean("preferenceShowCometsZenithNew", true));
         this.showMinorPlanetLabels = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true);
         this.labelMode = 1;
         this.gridStyle = 1;
         setConstellationLabels(1);
         this.drawStars = sharedPreferences.getBoolean("preferenceShowConstellationLinesZenith", true);
         this.isDragging = sharedPreferences.getBoolean("preferenceShowConstellationArtsZenith", false);
         setShowLandscape(true);
         setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true));
         // Before data is loaded fastMode is always false. Afterwards it follows the Zenith
         // moon-brightness preference.
         if (!this.isLoaded) {
            this.fastMode = false;
         } else {
            this.fastMode = sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false);
         }
         this.isReady = false;
         this.fadeEnabled = this.isLoaded;
         this.sunMoonTrueSize = false;
         this.nightMode = false;
         this.refractionFlag = false;
         this.fieldOfView2 = 20.0f;
         this.alwaysShowFaintDeepSky = false;
         this.fullReload = true;
         this.labelsEnabled = true;
         this.lastAngle = 8.0f;
         PreferenceSlider.MarkerLinesAlpha.getValue(sharedPreferences);
         this.showSatellites = sharedPreferences.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
         this.showLabels = sharedPreferences.getBoolean("ShowLabelsZenith", true);
         // Inverted, so turning on realistic star brightness stops the motion-dependent hiding
         // used in drawScene and updateFrame2.
         this.hideDuringMotion = !sharedPreferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
         float absoluteStarSize = PreferenceSlider.AbsoluteStarSizeZenith.getValue(sharedPreferences);
         TypedValue value = new TypedValue();
         getResources().getValue(R.dimen.AbsoluteStarSizeFactor, value, true);
         // A slider of 1.0 with a resource factor of 2.0 gives 1.0 × 2.0 × 1.5 = 3.0.
         float starSize = (float) (absoluteStarSize * (value.getFloat() * 1.5d));
         float relativeStarSize = PreferenceSlider.RelativeStarSizeZenith.getValue(sharedPreferences);
         float lightPollution = PreferenceSlider.LightPollutionZenith.getValue(sharedPreferences);
         float hazeBrightness = PreferenceSlider.HazeBrightnessZenith.getValue(sharedPreferences);
         float starFieldDepth = PreferenceSlider.StarFieldDepthZenith.getValue(sharedPreferences);
         float exposureCompensation = PreferenceSlider.ExposureCompensationZenith.getValue(sharedPreferences);
         this.hasDeviceSensor = sharedPreferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false);
         // When elevation comes from the location the observer's place is used, and the slider is
         // ignored.
         this.observerElevation = this.hasDeviceSensor ? this.observer.getPlaceElevation() : PreferenceSlider.ObserverElevationZenith.getValue(sharedPreferences);
         this.colorCalculator.setElevation(this.observerElevation);
         this.cloudTexture.setElevation(this.observerElevation);
         // Light pollution is divided by 10 before use. A slider of 30 gives 3.0 for the haze of
         // both calculators and for the projection's label spacing.
         this.colorCalculator.setHaze(lightPollution / 10.0f);
         this.colorCalculator.setTurbidity(hazeBrightness);
         this.cloudTexture.setHaze(lightPollution / 10.0f);
         this.cloudTexture.setTurbidity(hazeBrightness);
         this.scaleY = 1.0f;
         this.scaleX = 1.0f;
         // Settings on the projection apply only when it exists, and setLimits runs after refresh
         // so it works on the refreshed state.
         if (this.projection != null) {
            this.projection.adjustScale(1.0f, 1.0f);
            this.projection.setMagnitudeMode(this.alwaysShowFaintDeepSky);
            this.projection.setStarSizeFactor(this.context, starSize);
            this.projection.setBrightnessScale(relativeStarSize);
            this.projection.setLabelSpacing(lightPollution / 10.0f);
            this.projection.setUseFixedRange(this.hideDuringMotion);
            this.projection.applyLabelDensity(starFieldDepth);
            this.projection.setLogZoomOffset(exposureCompensation);
            this.projection.refresh();
            this.projection.setLimits(this.lastAngle, this.skyState.getMagnitudeLimitStars(), this.skyState.getLabelLimitStars(), this.skyState.getMagnitudeLimitDeepSky());
            // The background and landscape are reloaded only on a full refresh or when their own
            // image key changed. Other keys leave them as they are.
            if (str.length() == 0 || str.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey())) {
               applySkyBackground(MilkyWayOption.MilkyWayOptical);
            }
            if (this.gridRenderer != null) {
               this.gridRenderer.setBrightness(PreferenceSlider.MilkyWayBrightnessZenith.getValue(sharedPreferences));
            }
            if (str.length() == 0 || str.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey())) {
               setLandscape(LandscapeOption.LandscapeBlack);
            }
         }
         if (!this.dirty) {
            this.soundScape = false;
         }
         // The key comparisons ignore case. A change to any of the four satellite keys starts a
         // background reload of the data source.
         if (str.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey()) || str.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey()) || str.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey()) || str.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
            this.dataSource.startBackgroundLoad(this.context);
         }
         if (str.length() == 0 || str.equalsIgnoreCase(PreferenceSlider.LabelSizeDirectionsZenith.getKey()) || str.equalsIgnoreCase(PreferenceSlider.LabelSizeObjectsZenith.getKey()) || str.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellationsZenith.getKey())) {
            updateTextSizes();
         }
         refreshSky();
         // Returns early unless the key is empty or is one of light pollution, elevation, either
         // image key, or haze. Only those keys make the observer be recomputed below.
         if (!(str.length() != 0 ? str.equals(PreferenceSlider.LightPollutionZenith.getKey()) || str.equals(PreferenceSlider.ObserverElevationZenith.getKey()) || str.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey()) || str.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey()) || str.equals(PreferenceSlider.HazeBrightnessZenith.getKey()) : true)) {
            return;
         }
         onObjectToggled(this.observer, false);
      }
   }

   /**
    * Pushes the per-frame constants the renderer needs. Sines and cosines of the view altitude and
    * rotation are computed once here rather than per star.
    */
   @Override
   void setConstantFactorsRenderScript(SkyRenderer skyRenderer) {
      skyRenderer.setAzimuth((float) this.skyState.getViewDirection().getAzimuth());
      skyRenderer.setSiderealTime((float) AstroMath.getLocalSiderealTime(this.observer)); // the chart's place, not Greenwich
      skyRenderer.setCenterX(this.projection.getCenterPoint().x);
      skyRenderer.setCenterY(this.projection.getCenterPoint().y);
      skyRenderer.setRadius(this.projection.getZoomFactor());
      skyRenderer.setSinViewAltitude((float) Math.sin(this.skyState.getViewDirection().getAltitude()));
      skyRenderer.setCosViewAltitude((float) Math.cos(this.skyState.getViewDirection().getAltitude()));
      skyRenderer.setCosRotation((float) Math.cos(this.projection.getRotation().getRadians()));
      skyRenderer.setSinRotation((float) Math.sin(this.projection.getRotation().getRadians()));
      // This limit lies just past π/2 radians.
      skyRenderer.setHorizonLimit(1.5865043f);
      skyRenderer.setBrightness(this.brightnessThreshold);
      // Extinction is zero until the data is loaded.
      skyRenderer.setExtinction(this.isLoaded ? (float) this.projection.getExtinctionValue() : 0.0f);
      skyRenderer.setMagnitudeLimit(this.projection.getLimitSize());
      // Scaled by baseSize, which drawFrame sets to 1 on every frame.
      skyRenderer.setBright(this.projection.getIntensityScale() * this.baseSize);
      skyRenderer.setWidth(this.viewWidth);
      skyRenderer.setHeight(this.viewHeight);
   }

   /**
    * Recentres the view, computes the field of view and stores it in the sky state. The mode
    * argument does not affect the result.
    */
   @Override
   public void setProjectionMode(int mode) {
      this.isDirty = false;
      this.center.set(this.viewWidth / 2, this.viewHeight / 2);
      this.skyState.setCenterPoint(this.viewWidth / 2, this.viewHeight / 2);
      getFOV();
      // When the projection's stored position starts with 0, the fovScale just computed by getFOV
      // is used instead.
      if (this.projection.getPosition()[0] == 0.0f) {
         this.skyState.setFieldOfView(this.fovScale);
      } else {
         this.skyState.setFieldOfView(this.projection.getPosition());
      }
      this.skyState.setZoom(this.projection.getZoomFactor(), false, true, false);
      // pixelScale is the scale passed to the tap search in onTouchEvent.
      this.pixelScale = this.projection.getProjectedScale();
   }

   /** Puts the zenith back at the middle of the view (after a resume or a size change) and asks for a new frame. */
   public void resetView2() {
      // Same direction as startSky, but the zoom is left unchanged.
      this.skyState.setViewDirection(Math.PI, Math.PI / 2.0d, 0.0d, true);
      this.skyState.setCenterPoint(this.viewWidth / 2, this.viewHeight / 2);
      this.center.set(this.skyState.getCenterPoint());
      // The pending flag and invalidate() together make the next draw pick up the new time and
      // view.
      this.timeUpdatePending = true;
      invalidate();
   }
}
