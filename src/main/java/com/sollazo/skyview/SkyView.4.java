package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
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
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.RayedCircleSymbol;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import java.util.HashMap;
import java.util.Objects;

public class SkyView extends RelativeLayout implements BooleanListener, DualBooleanListener, ObjectToggleListener, ScaleProvider, ValueListener, ProjectionSettable, SelectionListener, ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker, BodyListener, TimeSliderView.TimeSliderListener, ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {

    final Paint outlinePaint;

    final Paint greenAccentPaint;

    final Paint brightGreenPaint;
    final Paint textPaint;
    DatePosition observer;


    boolean autoZoom;
    boolean autoLoad;

    StarRenderer projection;
    private float[] projectedPoints;
    float meridianX;
    DatePositionModel skyState;
    float labelScale;
    final Context context;
    float scaleY;
    private double latitude;
    private final HashMap<Integer, Long> lastUpdateTimes;
    protected int constellationAlpha;
    public static float baseStarSize;
    float fovAngle;
    final com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer colorCalculator;
    protected final Vector3 sunPosition;
    protected final Vector3 moonPosition;
    boolean showLabels;

    final HashMap<String, Throttle> throttles;
    protected boolean drawEnabled;
    CelestialObjectFactory.ObjectType selectedType;
    int selectedIndex;


    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(Void... empty) {
            int delta;
            if (autoLoad) {
                delta = 20;
                dataSource.fillPlanetArray(context, delta, observer);
            } else {
                delta = 5;
                dataSource.fillPlanetArray(context, delta, observer);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected2(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

    }

    private class CatalogLoadTask2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... empty) {
            int delta;
            if (fastRefresh) {
                delta = 1000;
                dataSource.loadTopObjects(context, delta);
            } else {
                delta = 5;
                dataSource.loadTopObjects(context, delta);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected2(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

    }



    private class RefreshTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... empty) {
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

    }

    ObjectCoordinatesManager dataSource;

    class Throttle {
        long elapsedMillis = 0;
        final double minInterval;
        Throttle(double intervalS0) {
            minInterval = Math.max(0.03, intervalS0);
        }
        void reset() {
            elapsedMillis = 0;
        }
    }



    // True when the named throttle's interval has passed since its last use; then records the current time.
    private boolean isLayerEnabled(String name){
        boolean enabled = false;
        if(throttles.get(name).minInterval ==0.0)
            enabled = true;
        else {
            double dt = Math.abs(
                    observer.getMillis() - throttles.get(name).elapsedMillis
            );
            if (dt > throttles.get(name).minInterval * 1000.0) {
                enabled = true;
            }
        }
        if(enabled) throttles.get(name).elapsedMillis = observer.getMillis();
        return enabled;
    }


    private boolean isCacheExpired(int cacheKey) {
        return (lastUpdateTimes.get(cacheKey) == null || Math.abs(observer.getMillis() - lastUpdateTimes.get(cacheKey)) > 60000);
    }

    private com.sollazo.mobileobservatoryfree.atmosphere.Vector3 getSunRawColor() {
        if (fastMode) {
            return colorCalculator.computeScaledSkyColor(dataSource.solarSystemArray.getAltitude(0), 25.0, latitude);
        } else {
            return colorCalculator.computeScaledSkyColor(dataSource.solarSystemArray.getAltitude(0), 0.0, latitude);
        }
    }

    private com.sollazo.mobileobservatoryfree.atmosphere.Vector3 getMoonRawColor() {
        dataSource.solarSystemArray.getMoon().getIllumination();
        float horizontalDistance = dataSource.solarSystemArray.getMoon().getHorizonDistance();
        double moonBlendFactor = 1.0d;
        if (dataSource.brightnessModel.getLevel() > 0.7d && dataSource.brightnessModel.getLevel() < 1.0d) {
            moonBlendFactor = com.sollazo.mobileobservatoryfree.celestial.Interpolation.linearClamp(dataSource.brightnessModel.getLevel(), 0.7d, 1.0d, 0.9d, 2.0E-4d);
        } else if (dataSource.brightnessModel.getLevel() >= 1.0d) {
            moonBlendFactor = 2.0E-4d;
        }
        float moonAltitude = dataSource.solarSystemArray.getAltitude(1);
        double extinction = 0.0d;
        if (fastMode) {
            extinction = colorCalculator.hazeFactor(30.0d, horizontalDistance);
        }
        return colorCalculator.computeScaledSkyColor(moonAltitude, extinction, moonBlendFactor);
    }


    private double getRACenterFOV() {
        return com.sollazo.mobileobservatoryfree.celestial.AstroMath.computeFieldCenter(observer, baseAngle, skyState.getViewDirection()).getRightAscension();
    }




    public static void applyDefaultPreferences(SharedPreferences.Editor editor) {

        editor.putBoolean("preferenceShowHorizontalGrid", false);
        editor.putBoolean("preferenceShowEquatorialGrid", false);
        editor.putBoolean("preferenceShowEcliptic", true);
        editor.putBoolean("preferenceShowStarLabels", true);
        editor.putString("bla", "16");
        editor.putBoolean("preferenceShowMeteorShowers", true);
        editor.putBoolean("preferenceShowMeteorShowerLabels", false);
        editor.putBoolean("preferenceShowDeepSky", true);
        editor.putString("preferenceSetPlanetLabels", "2");
        editor.putString("preferenceSetCometLabels", "2");
        editor.putString("preferenceSetDeepSkyLabels", "2");
        editor.putBoolean("preferenceShowMinorPlanetLabels", true);
        editor.putBoolean("preferenceShowMinorPlanets", false);
        editor.putBoolean("preferenceShowCometsNew", true);
        editor.putString("preferenceShowConstellationLabels", "2");
        editor.putBoolean("preferenceShowConstellationLines", true);
        editor.putBoolean("preferenceShowConstellationArts", false);
        editor.putBoolean("preferenceRealisticMoonBrightness", false);

        editor.putBoolean("preferenceShowMilkyWay", true);
        editor.putBoolean("preferenceShowGalacticPlane", false);
        editor.putBoolean("ShowLabels", true);
        editor.putFloat(Obliquity.StarFieldDepth.getKey(), Obliquity.StarFieldDepth.getDefaultValue());
        editor.putBoolean("PREFERENCE_SHOW_LANDSCAPE", true);
        editor.putBoolean("PREFERENCE_SHOW_CLOUDS", false);
        editor.putBoolean("preferenceShowSunMoonTrueSize", true);
        editor.putBoolean("preferenceShowMoonFlare", true);
        editor.putBoolean("preferenceShowSunFlare", true);

        editor.putFloat(Obliquity.AbsoluteStarSize.getKey(), Obliquity.AbsoluteStarSize.getDefaultValue());
        editor.putFloat(Obliquity.RelativeStarSize.getKey(), Obliquity.RelativeStarSize.getDefaultValue());
        editor.putFloat(Obliquity.LightPollution.getKey(), Obliquity.LightPollution.getDefaultValue());
        editor.putFloat(Obliquity.HazeBrightness.getKey(), Obliquity.HazeBrightness.getDefaultValue());
        editor.putFloat(Obliquity.ExposureCompensation.getKey(), Obliquity.ExposureCompensation.getDefaultValue());
        editor.putFloat(Obliquity.ObserverElevation.getKey(), Obliquity.ObserverElevation.getDefaultValue());

        editor.putBoolean("PREFERENCE_SHOW_TELRAD", false);
        editor.putString("preferenceTelradSize", "0");
        editor.putBoolean("preferenceShowQuickPopupSkyMap", true);
        editor.putFloat(Obliquity.MilkyWayBrightness.getKey(), Obliquity.MilkyWayBrightness.getDefaultValue());
        editor.putBoolean("preferenceSoundScape", false);
        editor.putBoolean("PREFERENCE_ZOOMBUTTONS", false);
        editor.putFloat(Obliquity.LabelSizeConstellations.getKey(), Obliquity.LabelSizeConstellations.getDefaultValue());
        editor.putFloat(Obliquity.LabelSizeObjects.getKey(), Obliquity.LabelSizeObjects.getDefaultValue());
        editor.putFloat(Obliquity.LabelSizeDirections.getKey(), Obliquity.LabelSizeDirections.getDefaultValue());
        editor.putFloat(Obliquity.ConstellationLinesAlpha.getKey(), Obliquity.ConstellationLinesAlpha.getDefaultValue());
        editor.putFloat(Obliquity.ConstellationArtsBrightness.getKey(), Obliquity.ConstellationArtsBrightness.getDefaultValue());
        editor.putFloat(Obliquity.LabelsAlpha.getKey(), Obliquity.LabelsAlpha.getDefaultValue());
        editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);

        editor.putBoolean(ViewOption.ShowEcliptic.getKey(), true);
        editor.putBoolean(ViewOption.ShowHorizon.getKey(), false);
        editor.putBoolean(ViewOption.ShowLocalMeridian.getKey(), false);
        editor.putBoolean(ViewOption.ShowCelestialEquator.getKey(), false);
        editor.putFloat(Obliquity.TelradCircle1.getKey(), Obliquity.TelradCircle1.getDefaultValue());
        editor.putFloat(Obliquity.TelradCircle2.getKey(), Obliquity.TelradCircle2.getDefaultValue());
        editor.putFloat(Obliquity.TelradCircle3.getKey(), Obliquity.TelradCircle3.getDefaultValue());
        editor.putBoolean("preferenceShowVariableStars", false);
        editor.putBoolean("preferenceShowBinaryStars", false);
        editor.putBoolean("PREFERENCE_NATURALVIEW", false);
        editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
        editor.putBoolean(ViewOption.AlwaysShowFaintDeepSky.getKey(), false);
        editor.putFloat(Obliquity.DeepSkyMagnitudeLimit.getKey(), Obliquity.DeepSkyMagnitudeLimit.getDefaultValue());
        editor.putBoolean(ViewOption.ShowDeepSkyLabels.getKey(), true);
        editor.putBoolean(ViewOption.ShowStars.getKey(), true);
        editor.putBoolean(ViewOption.ShowStarsLabels.getKey(), true);
        editor.putFloat(Obliquity.StarsMagnitudeLimit.getKey(), Obliquity.StarsMagnitudeLimit.getDefaultValue());
        editor.putBoolean(ViewOption.FlipX.getKey(), false);
        editor.putBoolean(ViewOption.FlipY.getKey(), false);
        editor.putBoolean(ViewOption.ShowArtificialSatellites.getKey(), true);
        editor.putBoolean(ViewOption.ShowArtificialSatellites.getKey(), true);


        editor.putBoolean(ViewOption.ShowArtificialSatellitesISS.getKey(), true); // ISS visible by default
        editor.putBoolean(ViewOption.ShowArtificialSatellitesHST.getKey(), false);
        editor.putBoolean(ViewOption.ShowArtificialSatellitesStarlink.getKey(), false);
        editor.putBoolean(ViewOption.ShowArtificialSatellitesOthers.getKey(), false);
        editor.putFloat(Obliquity.MarkerLinesAlpha.getKey(), Obliquity.MarkerLinesAlpha.getDefaultValue());
    }

    float[] azimuthPoint;

    float pixelScale;
    float sizeFactor;

    float baseAngle;
    boolean showDaylight;
    int labelMode;
    float zoomFactor;

    float scaleX;

    boolean fullReload;

    boolean fastMode;


    private void setUpdateCelestialObjectManager(boolean fast) {

    }

    private void drawLabel(Canvas canvas, int index, boolean indent, float charHeight, Paint p) {
        if (!drawEnabled) return;
        if (!dataSource.comets.isActive()) return;

        // four floats per object in the screen position array
        float proj[] = dataSource.comets.getScreenPositions();
        int idx = index * 4;
        if (proj[idx + 3] < 1.0f) return;

        Comet2 comet = dataSource.comets.getComets()[index];

        float angle = SphericalGeometry.computeScreenAngle(comet.getCoordinates().getRightAscension(),
                comet.getCoordinates().getDeclination(),
                CelestialObject.azimuth(dataSource.solarSystemArray.getRightAscension(0),
                        dataSource.solarSystemArray.getDeclination(0),
                        comet.getCoordinates()),
                baseAngle, observer, projection, sunPosition, moonPosition, dataSource) * 57.2957795f;

        float z = dataSource.comets.getScreenPositions()[idx + 2];

        RayedCircleSymbol.drawSymbol(canvas, dataSource.comets.getScreenPositions()[idx], dataSource.comets.getScreenPositions()[idx + 1], z, angle, outlinePaint, dataSource);

        if (!indent) {
            return;
        }

        if (!dataSource.comets.getLabelHidden()[index] && dataSource.comets.getLabels()[index] != null) {
            canvas.save();
            canvas.scale(scaleX, scaleY, dataSource.comets.getScreenPositions()[idx] + 30, dataSource.comets.getScreenPositions()[idx + 1]);

            switch (labelMode) {
                case 2:
                    LabelDrawer.drawText(canvas, dataSource.comets.getScreenPositions()[idx] + 30, dataSource.comets.getScreenPositions()[idx + 1], 10, dataSource.comets.getLabels()[index], 0, p, labelScale);
                    break;
                case 1:
                    LabelDrawer.drawText(canvas, dataSource.comets.getScreenPositions()[idx] + 30, dataSource.comets.getScreenPositions()[idx + 1], 10, comet.getFullName(), 0, p, labelScale);
                    break;
            }

            canvas.restore();
        }
    }


    private void drawObject2(Canvas canvas, int index) {

        float positions[] = dataSource.deepSkyObjects.getScreenPositions();
        int idx = index * 4;

        float avg = positions[idx + 2];

        // hidden objects are only drawn while they are the selected deep-sky object
        if (avg >= 99 && (selectedType != CelestialObjectFactory.ObjectType.DeepSky || selectedIndex != index))
            return;

        float opacity = dataSource.deepSkyObjects.getScreenPositions()[idx + 3];

        float c = 4.8f;
        float size0 = baseStarSize * c;
        float size = baseStarSize * c * dataSource.deepSkyObjects.getHeights()[index] /
                dataSource.deepSkyObjects.getWidths()[index];
        float w = dataSource.deepSkyObjects.getWidths()[index] * pixelScale;
        float h = dataSource.deepSkyObjects.getHeights()[index] * pixelScale;

        // objects smaller than the minimum symbol size keep their aspect ratio at that size
        if (!(w > size0)) {
            h = size;
            w = size0;
        }
        dataSource.deepSkyObjects.updateObject(index);
        DeepSkyDrawObject drawObject = dataSource.deepSkyObjects.getDrawObjects()[index];
        if (drawObject != null)
            drawObject.draw(context,
                    canvas,
                    dataSource.deepSkyObjects.getScreenPositions()[idx],
                    dataSource.deepSkyObjects.getScreenPositions()[idx + 1],
                    w,
                    h,
                    opacity,
                    greenAccentPaint,
                    true,
                    constellationAlpha);

        if (!showLabels) {

            return;
        }

        if (!showDaylight) return;
        if (dataSource.deepSkyObjects.getLabelHidden()[index]) return;

        String label;
        if (projection.getBrightnessOffset() - avg > 3) {
            label = dataSource.deepSkyObjects.getPrimaryLabels()[index];

        } else {
            label = dataSource.deepSkyObjects.getSecondaryLabels()[index];
        }

        try {
            if (!Objects.equals(label, "")) {


                canvas.save();

                canvas.scale(scaleX, scaleY,
                        dataSource.deepSkyObjects.getScreenPositions()[idx],
                        dataSource.deepSkyObjects.getScreenPositions()[idx + 1]);

                LabelDrawer.drawObjectLabel(canvas,
                        dataSource.deepSkyObjects.getScreenPositions()[idx],
                        dataSource.deepSkyObjects.getScreenPositions()[idx + 1],
                        dataSource.deepSkyObjects.getLabelSizes()[idx + 2],
                        w,
                        label,
                        projection.getBrightnessOffset(),
                        fovAngle,
                        brightGreenPaint);

                canvas.restore();
            }
        } catch (Exception ignored) {

        }
    }


}
