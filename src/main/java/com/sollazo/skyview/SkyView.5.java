package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SkyView extends RelativeLayout
    implements BooleanListener,
        DualBooleanListener,
        ObjectToggleListener,
        ScaleProvider,
        ValueListener,
        ProjectionSettable,
        SelectionListener,
        ObjectChooser,
        SharedPreferences.OnSharedPreferenceChangeListener,
        FlagListener,
        Marker,
        BodyListener,
        TimeSliderView.TimeSliderListener,
        ViewUpdater,
        ImageOrientationTool.OrientationListener,
        RefreshListener {

  private final float ANGLE_45 = (float) Math.toRadians(45.0f);
  private final float ANGLE_90 = (float) Math.toRadians(90.0f);
  private final float ANGLE_135 = (float) Math.toRadians(135.0f);
  private final float ANGLE_180 = (float) Math.toRadians(180.0f);
  private final float ANGLE_225 = (float) Math.toRadians(225.0f);
  private final float ANGLE_270 = (float) Math.toRadians(270.0f);
  private final float ANGLE_315 = (float) Math.toRadians(315.0f);
  final Context context;
  // Paint
  final Paint greenAccentPaint;
  final Paint fillPaint;
  final Paint boldTextPaint;
  final Paint gridPaint2;
  final Paint textPaint;
  int viewWidth, viewHeight;
  float pixelScale;
  float slewOffset;
  protected boolean cardboard;
  private volatile boolean mapReady;
  private final Handler frameHandler;
  private Runnable refreshRunnable;
  float scaleX, scaleY;
  DatePositionModel skyState;
  private RefreshTask loadTask;
  ObjectCoordinatesManager dataSource;
  StarRenderer projection;
  volatile CelestialObjectPopup astroEngine;
  boolean autoZoom;
  DatePosition observer;
  double fovDegrees;
  private Vector3 observerLocation;
  String selectedName;
  /**
   * Holds x, y coords temporarily.
   */
  private float[] projectedPoints;
  float fovAngle;
  float fieldOfView2;
  boolean flagX1;
  boolean flagY1;

  public static void readPreferences(final ObjectInputStream ois,
                                     final SharedPreferences.Editor editor, int saveValue, int max) throws IOException {
    editor.putBoolean(
        "preferenceShowHorizontalGrid", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowEquatorialGrid", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowEcliptic", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowStarLabels", ois.readBoolean());

    String blaValue = ois.readUTF();
    editor.putString("bla",
        blaValue);

    editor.putBoolean(
        "preferenceShowMeteorShowers", ois.readBoolean());

    editor.putBoolean("preferenceShowMeteorShowerLabels",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowDeepSky", ois.readBoolean());

    String planetLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetPlanetLabels", planetLabels);
    String cometLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetCometLabels", cometLabels);
    String deepSkyLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetDeepSkyLabels", deepSkyLabels);
    editor.putBoolean("preferenceShowMinorPlanetLabels",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowMinorPlanets", ois.readBoolean());
    editor.putBoolean("preferenceShowCometsNew",
        ois.readBoolean());

    String constellationLabels =
        ois.readUTF();
    editor.putString("preferenceShowConstellationLabels",
        constellationLabels);
    editor.putBoolean("preferenceShowConstellationLines",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowConstellationArts", ois.readBoolean());
    editor.putBoolean("preferenceRealisticMoonBrightness",
        ois.readBoolean());
    editor.putBoolean("preferenceShowMilkyWay",
        ois.readBoolean());

    editor.putBoolean(
        "preferenceShowGalacticPlane", ois.readBoolean());
    editor.putBoolean(
        "ShowLabels", ois.readBoolean());
    editor.putFloat(Obliquity.StarFieldDepth.getKey(),
        ois.readFloat());
    editor.putBoolean(
        "PREFERENCE_SHOW_LANDSCAPE", ois.readBoolean());
    editor.putBoolean(
        "PREFERENCE_SHOW_CLOUDS", ois.readBoolean());
    editor.putBoolean("preferenceShowSunMoonTrueSize",
        ois.readBoolean());
    editor.putBoolean("preferenceShowMoonFlare",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowSunFlare", ois.readBoolean());

    editor.putFloat(Obliquity.AbsoluteStarSize.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.RelativeStarSize.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.LightPollution.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.HazeBrightness.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.ExposureCompensation.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.ObserverElevation.getKey(),
        ois.readFloat());
    editor.putBoolean("PREFERENCE_SHOW_TELRAD",
        ois.readBoolean());
    String telradSize =
        ois.readUTF();
    editor.putString("preferenceTelradSize", telradSize);
    editor.putBoolean(
        "preferenceShowQuickPopupSkyMap", ois.readBoolean());
    editor.putFloat(Obliquity.MilkyWayBrightness.getKey(),
        ois.readFloat());

    editor.putBoolean(
        "preferenceSoundScape", ois.readBoolean());
    editor.putBoolean(
        "PREFERENCE_ZOOMBUTTONS", ois.readBoolean());

    editor.putFloat(Obliquity.LabelSizeConstellations.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.LabelSizeObjects.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.LabelSizeDirections.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.ConstellationLinesAlpha.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.ConstellationArtsBrightness.getKey(),
        ois.readFloat());
    editor.putFloat(Obliquity.LabelsAlpha.getKey(),
        ois.readFloat());
    if (saveValue > 2) {
      editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY",
          ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowEcliptic.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowHorizon.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowLocalMeridian.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowCelestialEquator.getKey(), ois.readBoolean());
      editor.putFloat(Obliquity.TelradCircle1.getKey(),
          ois.readFloat());
      editor.putFloat(Obliquity.TelradCircle2.getKey(),
          ois.readFloat());
      editor.putFloat(Obliquity.TelradCircle3.getKey(),
          ois.readFloat());

    }
    if (saveValue > 3) {
      editor.putBoolean(
          "preferenceShowVariableStars", ois.readBoolean());
      editor.putBoolean(
          "preferenceShowBinaryStars", ois.readBoolean());

    }

    if (saveValue > 5) {
      editor.putBoolean(
          "PREFERENCE_NATURALVIEW", ois.readBoolean());

    }

    if (saveValue > 7) {
      editor.putBoolean(
          "PREFERENCE_SET_ELEVATION_FROM_LOCATION",
          ois.readBoolean());

    }

    if (saveValue > 8) {
      editor.putBoolean(
          SettingKey.AlwaysShowFaintDeepSky.getKey(), ois.readBoolean());

    }
    if (saveValue > 9) {
      editor.putFloat(
          Obliquity.DeepSkyMagnitudeLimit.getKey(), ois.readFloat());

      editor.putBoolean(
          SettingKey.ShowDeepSkyLabels.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowStars.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowStarsLabels.getKey(), ois.readBoolean());
      editor.putFloat(
          Obliquity.StarsMagnitudeLimit.getKey(), ois.readFloat());
      editor.putBoolean(SettingKey.FlipX.getKey(), ois.readBoolean());
      editor.putBoolean(SettingKey.FlipY.getKey(), ois.readBoolean());
    }
    if (saveValue > 10) {
      editor.putBoolean(
          SettingKey.ShowArtificialSatellites.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesISS.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesHST.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesStarlink.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesOthers.getKey(), ois.readBoolean());
    }
    if (saveValue > 12) {
      editor.putFloat(Obliquity.MarkerLinesAlpha.getKey(), ois.readFloat());
    }

  }

  private void drawObject3(Canvas canvas, int index) {
    float visibility = dataSource.deepSkyImageArray.getPositions()[index * 4
        + 2];
    // Values of 99 and above mark objects that are not to be drawn
    if (visibility >= 99.0f) {
      return;
    }
    float angle = dataSource.deepSkyImageArray.getPositions()[index * 4
        + 3];
    float size = dataSource.deepSkyImageArray.getSizes()[index] * pixelScale;
    DeepSkyDrawObject deepSkyDrawer = dataSource.deepSkyImageArray.getDrawObjects()[index];
    if (deepSkyDrawer != null) {
      deepSkyDrawer.draw(context, canvas,
          dataSource.deepSkyImageArray.getPositions()[index * 4 + 0],
          dataSource.deepSkyImageArray.getPositions()[index * 4 + 1],
          size, size, angle, greenAccentPaint, false, 0);
    }
  }

  public static void writePreferences(final ObjectOutputStream oos,
                                      final SharedPreferences sharedPreferences) throws IOException {
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowHorizontalGrid", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowEquatorialGrid", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowEcliptic", true));
    oos
        .writeBoolean(sharedPreferences.getBoolean("preferenceShowStarLabels",
            true));
    oos.writeUTF(sharedPreferences.getString("bla", "16"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMeteorShowers", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMeteorShowerLabels", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowDeepSky", true));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetPlanetLabels", "2"));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetCometLabels", "2"));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetDeepSkyLabels", "2"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMinorPlanetLabels", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMinorPlanets", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowCometsNew", true));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceShowConstellationLabels", "2"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowConstellationLines", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowConstellationArts", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceRealisticMoonBrightness", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMilkyWay", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowGalacticPlane", false));
    oos.writeBoolean(sharedPreferences.getBoolean("ShowLabels",
        true));
    oos.writeFloat(Obliquity.StarFieldDepth.getValue(sharedPreferences));

    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SHOW_LANDSCAPE", true));
    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_CLOUDS",
        false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowSunMoonTrueSize", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMoonFlare", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowSunFlare", true));

    oos.writeFloat(Obliquity.AbsoluteStarSize.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.RelativeStarSize.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.LightPollution.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.HazeBrightness.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.ExposureCompensation.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.ObserverElevation.getValue(sharedPreferences));

    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_TELRAD",
        false));
    oos.writeUTF(sharedPreferences.getString("preferenceTelradSize", "0"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowQuickPopupSkyMap", true));
    oos.writeFloat(Obliquity.MilkyWayBrightness.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean("preferenceSoundScape",
        false));

    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_ZOOMBUTTONS",
        false));

    oos.writeFloat(Obliquity.LabelSizeConstellations.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.LabelSizeObjects.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.LabelSizeDirections.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.ConstellationLinesAlpha.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.ConstellationArtsBrightness.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.LabelsAlpha.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SHOW_STARS_DURING_DAY", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowEcliptic.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowHorizon.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowLocalMeridian.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowCelestialEquator.getKey(), false));
    oos.writeFloat(Obliquity.TelradCircle1.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.TelradCircle2.getValue(sharedPreferences));
    oos.writeFloat(Obliquity.TelradCircle3.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowVariableStars", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowBinaryStars", false));
    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_NATURALVIEW",
        false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SET_ELEVATION_FROM_LOCATION", false));

    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.AlwaysShowFaintDeepSky.getKey(), false));

    oos.writeFloat(Obliquity.DeepSkyMagnitudeLimit.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowDeepSkyLabels.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowStars.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowStarsLabels.getKey(), true));
    oos.writeFloat(Obliquity.StarsMagnitudeLimit.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(SettingKey.FlipX.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(SettingKey.FlipY.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellites.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesISS.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesHST.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesStarlink.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesOthers.getKey(), false));
    oos.writeFloat(Obliquity.MarkerLinesAlpha.getValue(sharedPreferences));
  }

  private void drawDirectionLabel(final Canvas canvas, final float direction, final int stringId) {
    projection.convertFromScreen(direction, slewOffset, projectedPoints);
    canvas.save();
    canvas.scale(scaleX, scaleY, projectedPoints[0], projectedPoints[1]);
    final String bla = context.getResources().getString(stringId);
    BitmapDrawHelper.drawRotatedText(canvas, bla, projectedPoints[0],
        projectedPoints[1], fovAngle, boldTextPaint);
    canvas.restore();
  }

  private void initRefreshRunnable() {
    refreshRunnable = new Runnable() {
      public void run() {
        frameHandler.removeCallbacks(refreshRunnable);
        mapReady = true;
        if (astroEngine != null && fovDegrees < 20.0d) {
          if (loadTask != null) {
            loadTask.cancel(false);
          }
          loadTask = new RefreshTask();
          loadTask.execute();
          skyState.setObserver(observerLocation, observer);
          dataSource.observerSettings.setLocation(observerLocation);
          selectedName = dataSource.observerSettings.getLabel();
        }
        frameHandler.postDelayed(refreshRunnable, 1000);
      }
    };
  }

  /**
   * Draws the compass rose.
   */
  void drawCompass(final Canvas canvas) {
    if (cardboard && skyState.isEnabled()) {
      return;
    }
    drawDirectionLabel(canvas, 0.0f, R.string.DirectionN);
    drawDirectionLabel(canvas, ANGLE_45, R.string.DirectionNE);
    drawDirectionLabel(canvas, ANGLE_90, R.string.DirectionE);
    drawDirectionLabel(canvas, ANGLE_135, R.string.DirectionSE);
    drawDirectionLabel(canvas, ANGLE_180, R.string.DirectionS);
    drawDirectionLabel(canvas, ANGLE_225, R.string.DirectionSW);
    drawDirectionLabel(canvas, ANGLE_270, R.string.DirectionW);
    drawDirectionLabel(canvas, ANGLE_315, R.string.DirectionNW);
    projection
        .convertFromScreen((float) Math.toRadians(0), (float) (Math.PI / 2), projectedPoints);
    final String bla = context.getResources().getString(R.string.DirectionZ);
    BitmapDrawHelper.drawRotatedText(
        canvas, bla, projectedPoints[0], projectedPoints[1] + boldTextPaint.getTextSize() / 2,
        fovAngle, boldTextPaint);
  }

  private class CatalogLoadTask2 extends
      AsyncTask<Void, Void, Void> {
    protected Void doInBackground(final Void... params) {
      if (fastRefresh) {
        dataSource.loadTopObjects(context, 1000);
      } else {
        dataSource.loadTopObjects(context, 5);
      }
      return null;
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(final Void fact) {
      if (!isCancelled()) {
        try {
          refreshSky();
          onObjectSelected2(skyState.getSelection());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(final Void... params) {
      if (autoLoad) {
        dataSource.fillPlanetArray(context, 20, observer);
      } else {
        dataSource.fillPlanetArray(context, 5, observer);
      }
      return null;
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(final Void fact) {
      if (!isCancelled()) {
        try {
          refreshSky();
          onObjectSelected2(skyState.getSelection());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  private class RefreshTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(final Void... params) {
      updateCalculations();
      return null;
    }

    protected void onCancelled() {
      skyRenderer.reset();
    }

    protected void onPostExecute(final Void fact) {
      if (!isCancelled()) {
        skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
      }
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  class Throttle {

    long elapsedMillis = 0;
    final double minInterval;

    Throttle(double msPerFrame) {
      minInterval = Math.max(0.03, msPerFrame);
    }

    void reset() {
      elapsedMillis = 0;
    }
  }

}
