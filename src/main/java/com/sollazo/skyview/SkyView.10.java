package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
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
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;

public class SkyView extends RelativeLayout implements
        BooleanListener, DualBooleanListener, ObjectToggleListener,
        ScaleProvider, ValueListener, ProjectionSettable, SelectionListener, ObjectChooser,
        SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker, BodyListener, TimeSliderView.TimeSliderListener, ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener
{

    float pixelScale;

    // Calculations
    ObjectCoordinatesManager dataSource;
    ObjectPathOverlay controller;
    DatePositionModel skyState;
    final Context context;
    ClockController clockControl;

    // Display
    final BrightnessLayer gridRenderer;
    final SkyRenderLayer planetRenderer;
    final LandscapeLayer projector;
    StarRenderer projection;

    // Settings
    protected final float[] fovScale;
    DisplayInformationOverlay overlay;
    protected float centerX;

    // Control
    volatile CelestialObjectPopup astroEngine;

    // Misc
    ObjectFinder skyRenderer;
    final PointF center;

    // Paints
    final Paint textPaint;
    final Paint ivoryPaint;
    final Paint aquaPaint;
    final Paint additiveFillPaint;
    final Paint greenPaint;
    private final Paint gradientPaint;
    private final Paint bitmapPaint2;
    private final Paint alphaStrokePaint;
    final Paint coralGlowPaint;

    // Image management
    private MilkyWayOption currentSkyBackground;
	protected LandscapeOption currentLandscape;

    DatePosition observer;
    boolean fastRefresh;
    boolean isFirstRun;

    // Dimensions
    float sizeFactor;
    float viewAngle;
    int viewHeight;
    int viewWidth;
    float baseAngle;

    protected float aspectFactor;
    float fovAngle;
    float touchX;
    float scaleX;
    float scaleY;

    // Angles
    float brightnessThreshold;
    protected float minZoom;
    final float maxZoom;

    // Temporary Arrays
    float[] azimuthPoint;
    float[] altitudePoint;
    float[] projectedPoint;

    // Display Flags
    boolean autoZoom;
    boolean flagI2;
    boolean flagH1;
    protected boolean flagJ2;
    protected boolean flagJ3;
    boolean isLoaded;

    final float density;
    boolean hasDeviceSensor;
    float baseFactor;

    private final ColorMatrix colorMatrix;

    private CatalogLoadTask loadTask2;
    private CatalogLoadTask2 saveTask;
    private Runnable pendingTask;

    private class CatalogLoadTask2 extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            if(fastRefresh) {
                dataSource.loadTopObjects(context, 1000);
            } else {
                dataSource.loadTopObjects(context, 5);
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            if(isCancelled())
                return;
            try {
                refreshSky();
                onObjectSelected2(skyState.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onCancelled() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            if(autoLoad) {
                dataSource.fillPlanetArray(context, 20, observer);
            } else {
                dataSource.fillPlanetArray(context, 5, observer);
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            if(isCancelled())
                return;
            try {
                refreshSky();
                onObjectSelected2(skyState.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onCancelled() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			updateCalculations();
			return null;
		}

        protected void onPostExecute(Void param) {
            if(isCancelled()) {
                return;
            }
            skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
        };

		protected void onCancelled() {
			skyRenderer.reset();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class Throttle {

		final double minInterval;
		 long elapsedMillis;

		Throttle(double minInterval) {
			this.elapsedMillis = 0;
			this.minInterval = Math.max(0.03, minInterval);
		}

		void reset() {
			this.elapsedMillis = 0;
		}
	}

	void setLandscape(LandscapeOption landscape) {
		if(projector == null || currentLandscape == null || !currentLandscape.equals(landscape)) {
			currentLandscape = landscape;

			projector.setRenderScript(dataSource.renderScript, dataSource.saturationScript);

			try {
				switch (landscape) {
				case LandscapeFreiburg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "freiburg_schlossbergturm.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 468,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeCaussols:
					dataSource.getStarLookupList().loadTextureBitmap(context, "caussols_observatory_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 385,
							1f, (float) Math.PI, dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeDreiSchwestern:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.dreischwestern_s);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 476,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeBlack:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.landscape_black);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 32,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeAugumented:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.landscape_horizon);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 32,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeLueneburg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "lueneburg_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 324,
							1f, (float) -(Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeTuetsberg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "tuetsberg_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 454,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeSeppensen:
					dataSource.getStarLookupList().loadTextureBitmap(context, "seppensen_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 397,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
                case LandscapeAltenwalderHeide:
                    dataSource.getStarLookupList().loadTextureBitmap(context, "altenwalderheide_s.png");
                    projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 424,
                            1f, 0f, dataSource.renderScript, dataSource.saturationScript);
                    break;
				case LandscapeConcordia:
					dataSource.getStarLookupList().loadTextureBitmap(context, "concordia_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 469,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
				}
			} catch (Exception ex) {
				TipOfTheDayDialogFragment.newInstance(R.string.LandscapesUpdated, R.string.LandscapesUpdatedHelp,
						"LANDSCAPES_UPDATED")
						.showIfEnabled(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(),
								"LANDSCAPES_UPDATED", context, "LANDSCAPES_UPDATED");
				// fall back to the bundled landscape
				currentLandscape = LandscapeOption.LandscapeDreiSchwestern;
				dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.dreischwestern_s);
				projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 476,
						1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
			}

			planetRenderer.updateLandscapeMask(projector);
		}
	}

	void getBrightestComets() {
		if(dataSource != null && dataSource.updateDateIfChanged(context, observer)) {
			if(loadTask2 != null) {
				loadTask2.cancel(true);
			}
			loadTask2 = new CatalogLoadTask();
			loadTask2.execute();
		}
	}

	void getBrightestMinorPlanets() {
		if(dataSource != null && flagJ2) {
			if(saveTask != null) {
				saveTask.cancel(true);
			}
			saveTask = new CatalogLoadTask2();
			saveTask.execute();
		}
	}

    public float getCanvasHeight() {
        return viewHeight;
    }

    public CelestialObjectPopup getCelestialObjectPopupWindow() {
        return astroEngine;
    }

    public float getCurrentPixelScale() {
        return pixelScale;
    }

    public DatePosition getDatePosition() {
        return observer;
    }

    public float getDiameterPixelsMoonSunStandard() {
        return baseFactor;
    }

    public float getDisplayDensity() {
        return density;
    }

    public float getDrawAltitude() {
        return brightnessThreshold;
    }

	public float[] getFOV() {
        projection.convertToSky(0, viewHeight / 2, azimuthPoint);
        projection.convertToSky(viewWidth / 2, viewHeight / 2, altitudePoint);
        projection.convertToSky(viewWidth, viewHeight / 2, projectedPoint);
        final float angle2 = (float) (SphericalGeometry.greatCircleAngle(azimuthPoint[0],
                azimuthPoint[1], altitudePoint[0], altitudePoint[1])
                + SphericalGeometry.greatCircleAngle(projectedPoint[0],
                projectedPoint[1], altitudePoint[0], altitudePoint[1]));

        aspectFactor = (float) Math.sqrt(Math.pow(viewHeight / (float)viewWidth, 2) + 1);
        float scale = angle2 * aspectFactor;

        projection.setTextScale(scale);
		fovScale[0] = angle2 * 57.295776f;
		fovScale[1] = viewHeight * 57.295776f * angle2 / (float) viewWidth;
		projection.setPosition(fovScale);
        return fovScale;
    }

    public Paint getMoonPaint() {
        return bitmapPaint2;
    }

    public Vector3 getRADecCenterFOV() {
        return AstroMath.getRADecCenter(observer, baseAngle, skyState.getViewOrientation());
    }

    public float getRotationAngleDeg() {
        return fovAngle;
    }

    public ObjectPathOverlay getSkyPathDrawer() {
        return controller;
    }

    public Paint getStarPaint() {
        return additiveFillPaint;
    }

    public Paint getSunPaint() {
        return gradientPaint;
    }

    @Override
    public void onValueChanged(float fieldOfView, boolean score) {
        minZoom = fieldOfView;
        flagJ3 = true;
        projection.setViewAngle(fieldOfView);
    }

    float clampFloat(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

	void applySkyBackground(MilkyWayOption skyBackground) {
		if(gridRenderer != null && currentSkyBackground != null && currentSkyBackground.equals(skyBackground)) {
			return;
		}
        currentSkyBackground = skyBackground;
        switch (skyBackground) {
		case MilkyWayIRWise:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "milky_way_wise.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0, 0, 0, 0);
			break;
		case MilkyWayNearIR:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "allsky_2mass_s.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0, 0, 0, 0);
			break;
        case MilkyWayOptical:
            dataSource.getDeepSkyLookupList().loadResourceBitmap(context, R.drawable.map_eso_milkyway_6s);
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
            break;
        case MilkyWayOpticalExtremeHiRes:
            dataSource.getDeepSkyLookupList().loadResourceBitmap(context, R.drawable.milkyway_visible_huge3);
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
            break;
        case MilkyWayHAlpha:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "milky_way_halpha_s.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0.03490658503988659, 6.736970912698112, 0.3141592653589793, -0.03316125578789226);
            break;
		case CosmicBackground:
			dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "microwave_background_planck_s.jpg");
			gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0, 1f, 0f, dataSource.renderScript, dataSource.saturationScript);
			gridRenderer.setOrientation(0, 0, 0, 0);
			break;
		}
	}

	@Override
    public DatePosition applyZoom(float sensitivity, int sliderMode, float timeScale) {
        updateTimestamp();
		float hours = sensitivity * maxZoom;
		// modes not listed here move by the scaled slider value unchanged
		switch (sliderMode) {
		case 0:
			hours = (float) (hours * (Math.sqrt(timeScale) * 0.01f * 0.3f));
			break;
		case 1:
			hours = (int) (hours * 10F);
			if (hours == 0) return null;
			break;
		case 2:
			hours = (int) (hours * 70F);
			if (hours == 0) return null;
			break;
		case 3:
			hours = (int) (hours * 300F);
			if (hours == 0) return null;
			break;
		case 4:
			hours = (int) (hours * 10F);
			if (hours == 0) return null;
			hours *= 0.9972696f;
			break;
		case 5:
			hours = (float) (hours * (Math.sqrt(timeScale) * 0.0001f * 0.3f));
			break;
		}
		observer.addHours(hours);
        prepareRender();
		updateFrame3();

		skyState.setSolarSystemObjects(dataSource.solarSystemArray);
		skyState.updateDatePosition(context, observer);

        projection.refresh();

        if (overlay != null) {
            overlay.setObserver(context, observer, dataSource.solarSystemArray.getRightAscension(0), dataSource.solarSystemArray.getDeclination(0));
        }

        refresh();

        return observer;
    }

    int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    void stepClock() {
        clockControl.resumeCurrent();
    }

    @Override
    public void onObjectChosen(DatePosition target) {
        setDatePosition(target, false);
    }

    @Override
    public void onFlagChanged(boolean isLocked) {

    }

	public void resetRedrawFlag() {
		isFirstRun = false;
	}

	@Override
	public void onOrientationChanged(float azimuth, float altitude, float focal,
			float rotation) {
	}

    public void clearRenderState()
    {
        skyRenderer.dismissDialog();
    }

	@Override
    public void onTimeChangeBarShown() {
		TipOfTheDayDialogFragment.newInstance(R.string.TimeChangeBar, R.string.TimeChangeBarHelp,
				"TimeChangeBarHelp2")
				.showIfEnabled(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(),
						"TimeChangeBarHelp2", context, "TimeChangeBarHelp2");

		cancelPending();
		skyState.setTimeSliderActive(false);
	}

	void drawGridLabels(Canvas canvas2) {
        float labelStep;
        int tickValue;
        int previousTick = -999;
        for (int yCoord = 0; yCoord < viewHeight; yCoord++) {
            labelStep = Math.max(
                    1,
                    Math.min(10, (int) (float) (40 / (2d + Math.pow(
                            skyState.getZoomLevel(), 1.5)))));
            if (labelStep > 5 && labelStep < 10) {
                labelStep = 5;
            } else if (labelStep > 2 && labelStep < 5) {
                labelStep = 2;
            }
            float z = projection.getAltitudeAt(viewWidth / 2, yCoord) * 57.29578f;
            if (labelStep > 1) {
                tickValue = (int) (Math.floor(z / labelStep) % labelStep);
            } else {
                tickValue = (int) (z / labelStep);
            }
            if (previousTick > -999 && previousTick != tickValue) {
                if (Math.round(z) != 0) {
                    aquaPaint.setTextAlign(Paint.Align.CENTER);
					canvas2.save();
					canvas2.scale(scaleX, scaleY, (viewWidth / 2 + 10), yCoord + aquaPaint.getTextSize()/2);
                    canvas2.drawText(Formatter.formatNumber(Math.round(z), 0), (viewWidth / 2 + 10),
                            yCoord + aquaPaint.getTextSize() / 2, aquaPaint);
					canvas2.restore();
				}
			}
			previousTick = tickValue;
		}
	}

}
