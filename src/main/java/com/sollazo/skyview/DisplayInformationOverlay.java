/*
 * Draws a block of left-aligned status lines over the sky view: date and time, sidereal time, the
 * view centre's azimuth and altitude with a compass point, field of view, the sun's position and
 * the observer's location. setObserver caches the observer-derived texts, and they are rebuilt
 * only when the observer changes or setDirty(true) clears the cache. Each draw method shares
 * textBuilder and advances textY, so lines stack downward in call order. Visibility combines the
 * stored preference, setActive and live preference changes, while start and stop attach the
 * overlay to the model's fullscreen and projection callbacks.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CoordinateFormatter;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class DisplayInformationOverlay implements BooleanListener,ProjectionSettable,
		SharedPreferences.OnSharedPreferenceChangeListener
{

	private final Context context;
	
	private float textSize;
	
	/**
	 * Baseline position of the next line; drawOverlay resets both each frame and advanceTextY
	 * moves textY down.
	 */
	float textX=4,textY=0;	

	private boolean showTitle,showFov = true;
	private String locationText = "";
	
	/**
	 * Observer of the last rebuild; null forces the next setObserver call to rebuild every cached
	 * text.
	 */
	private DatePosition lastObserver;
	private float sunAzimuth, sunAltitude, siderealTime;
	private ObserverDateFormatters formatter;
	private String latitudeText, longitudeText;
	
	final Paint textPaint = new Paint();
	
	
	private final SharedPreferences preferences;
	
	/**
	 * Reused by every draw method; each clears it first, so draws must not interleave.
	 */
	private final StringBuilder textBuilder = new StringBuilder();
	
	private DatePositionModel model;
	

	private boolean compactMode=false;


	boolean showDisplayInfo;

	private final String[] directionNames;

	private final String siderealTimeLabel;
	private final String azimuthLabel;
	private final String altitudeLabel;


    public DisplayInformationOverlay(Context context, DatePositionModel model)
	{
		this.context=context;
		this.model=model;
		formatter = ObserverDateFormatters.getInstance(context, model.getDatePosition());
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
		showDisplayInfo=preferences.getBoolean("preferenceShowDisplayInformation", true);

        textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		// Overridden to LEFT in drawOverlay before any text is drawn.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.argb(150,200,200,200));
		
		textPaint.setTextSize(context.getResources().getDimensionPixelSize(
				R.dimen.SkyViewTextInformation));
		textSize = textPaint.getTextSize();

		compactMode=false;

		directionNames = new String[] { 
				context.getString(R.string.DirectionN), 
				context.getString(R.string.DirectionNE),
				context.getString(R.string.DirectionE), 
				context.getString(R.string.DirectionSE),
				context.getString(R.string.DirectionS), 
				context.getString(R.string.DirectionSW),
				context.getString(R.string.DirectionW), 
				context.getString(R.string.DirectionNW) };

		siderealTimeLabel = context.getString(R.string.SiderialTime);
		azimuthLabel = context.getString(R.string.AzimuthAbbrev)+"=";
		altitudeLabel = context.getString(R.string.AltitudeAbbrev)+"=";
	}

	public static void putDefaultPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean("preferenceShowDisplayInformation", true);
	}

	private void drawAzimuthAltitude(Canvas canvas)
	{
		// Radians to whole degrees, truncated toward zero.
		int azimuth = (int) (model.getCenterAzimuth() * 57.2957763671875);
        int altitude = (int) (model.getCenterAltitude() * 57.2957763671875);

        // Rounds to the nearest of eight 45° sectors: azimuth 100 gives (122.5/45)=2, the third
        // name in directionNames, and 350 gives 8, which wraps to 0.
        int directionIndex = (int) ((azimuth + 22.5f) / 45) % 8;

		textBuilder.delete(0, textBuilder.length());
		textBuilder.append(azimuthLabel);
        textBuilder.append(azimuth);
		textBuilder.append("° ");
		textBuilder.append(altitudeLabel);		
		textBuilder.append(altitude);
        textBuilder.append("° ");
		textBuilder.append(directionNames[directionIndex]);
        canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
	}

	private void drawFieldOfView(Canvas canvas)
	{
		if(!showFov)
			return;
		float[]fov = model.getFieldOfViewDegrees();
		textBuilder.delete(0, textBuilder.length());
		textBuilder.append("FOV ");
		Formatter.appendFloat(textBuilder, fov[0], 1);
		textBuilder.append(" x ");
		Formatter.appendFloat(textBuilder, fov[1], 1);
		canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
	}

	Vector3 timeBuffer = new Vector3();
	
	private void drawTime(Canvas canvas)
	{
		
		model.fillTime(timeBuffer, lastObserver);
		textBuilder.delete(0, textBuilder.length());
		Formatter.appendTime(textBuilder, timeBuffer);

		canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
	}

	private void drawSiderealTime(Canvas canvas)
    {
		textBuilder.delete(0, textBuilder.length());
		textBuilder.append(siderealTimeLabel);
		textBuilder.append(" ");
		// Dividing by 15 before the degree conversion turns 15° into one unit: a sidereal angle of
		// π/2 is passed as 6.
		Formatter.appendAngle(textBuilder, Math.toDegrees((siderealTime) / 15.0), true);
		canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
	}

	private void drawSunPosition(Canvas canvas)
	{
		// Same conversion and sector rounding as drawAzimuthAltitude, applied to the sun angles
		// cached by setObserver.
		int azimuth_sun = (int) (sunAzimuth * 57.295776F);
		int altitude_sun = (int) (sunAltitude * 57.295776F);
		int azimuth_same_notation = (int) ((azimuth_sun + 22.5f) / 45) % 8;
		textBuilder.delete(0, textBuilder.length());
		textBuilder.append(context.getString(R.string.Sun) + " ");
		textBuilder.append(azimuthLabel);
		textBuilder.append(azimuth_sun);
		textBuilder.append("° ");
		textBuilder.append(altitudeLabel);
		textBuilder.append(altitude_sun);
		textBuilder.append("° ");
		textBuilder.append(directionNames[azimuth_same_notation]);
		canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
	}

	private void drawLocationText(Canvas canvas) {
		if(locationText.length()>0) {
			canvas.drawText(locationText, textX, advanceTextY(), textPaint);
		}
	}

	/**
	 * Advances before returning, so the first line's baseline sits one line height below the start
	 * value.
	 */
	private float advanceTextY() {
		textY += 1.2f * textSize;
		return textY;
	}

	/**
	 * Reads exactly one boolean and must mirror writePreferences in order.
	 */
	public static void readPreferences(ObjectInputStream ois, SharedPreferences.Editor editor, int versionMajor, int versionMinor) throws IOException {
		editor.putBoolean("preferenceShowDisplayInformation", ois.readBoolean());
	}

	public static void writePreferences(ObjectOutputStream oos, SharedPreferences preferences) throws IOException {
		oos.writeBoolean(preferences.getBoolean("preferenceShowDisplayInformation",true));
	}


	public void drawOverlay(Canvas canvas) {
		if(!showDisplayInfo)
			return ;
		if (compactMode) {
			textY = 4;
		} else {
			// Reserves 8 line heights when a location line exists, else 7. With a textSize of 20
			// on a 1000 px canvas and location text present, textY starts at 808 and the first
			// baseline is 832.
			textY = canvas.getHeight()-textSize*(locationText.length()>0?8:7)*1.2f;
		}
		textX = 4;
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The title line is drawn before the mode check, so compact mode shows only it, at 4 plus
		// one line height.
		drawTitleLine(canvas);
		if (!compactMode) {
			drawSiderealTime(canvas);
			drawTime(canvas);
			drawAzimuthAltitude(canvas);
			drawFieldOfView(canvas);
			drawSunPosition(canvas);
			drawLocationText(canvas);
		}
	}

	void drawTitleLine(Canvas canvas) {
		// The title line appears in fullscreen, which onFlagChanged tracks, or in compact mode.
		if(this.showTitle || compactMode) {
			textBuilder.delete(0, textBuilder.length());
			// longitudeText holds the numeric date and latitudeText the time, as set in
			// setObserver.
			textBuilder.append(longitudeText).append("  ").append(latitudeText);
			canvas.drawText(textBuilder.toString(), textX, advanceTextY(), textPaint);
		}
	}

	@Override
	public void onFlagChanged(boolean flag) {
		showTitle = flag;
	}

	@Override
	public void setProjectionMode(int mode) {
	}

	public void setObserver(Context context, DatePosition datePosition,
			float lastSunAzimuth, float lastSunAltitude) {
		// The sun angles are taken only together with an observer change; new sun values passed
		// with an equal observer are ignored.
		if(lastObserver==null ||!lastObserver.equals(datePosition)){
			lastObserver = datePosition.copy();
			sunAzimuth = lastSunAzimuth;
			sunAltitude = lastSunAltitude;
			siderealTime = (float) AstroMath.siderealTimeOf(datePosition);
			latitudeText = formatter.formatTime(datePosition.getDateTime());
			longitudeText = formatter.formatNumericDate(datePosition.getDateTime());
			locationText = CoordinateFormatter.format(context, datePosition.getLatitude(), datePosition.getLongitude());
		}
	}

	public void start() {
		model.addBooleanListener(this);
		model.addProjectionSettable(this);
		// Pulls the current projection mode and fullscreen state so the overlay matches the model
		// before its first callback.
		setProjectionMode(model.getProjectionMode());
		onFlagChanged(model.isFullscreen());
	}
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only the display-information key is handled; other keys leave the flag unchanged.
		if (Objects.equals(key, "preferenceShowDisplayInformation")) {
			showDisplayInfo=preferences.getBoolean("preferenceShowDisplayInformation", true);	
		}
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public DisplayInformationOverlay setShowFov(boolean showFov) {
		this.showFov = showFov;
		return this;
	}

	public void setEventMode(boolean compactMode) {
		this.compactMode=compactMode;
	}

	public void setActive(boolean showDisplayInfo) {
		// The overlay is shown only when both the caller and the stored preference allow it.
		this.showDisplayInfo=showDisplayInfo && preferences.getBoolean("preferenceShowDisplayInformation", true);
	}

	public void stop() {
		model.removeBooleanListener(this);
		model.removeProjectionSettable(this);
	}


	public void attachListeners() {
		start();
	}

	public void detachListeners() {
		stop();
	}

	/** A dirty overlay builds its texts again at the next observer update. */
	public void setDirty(boolean dirty) {
		if (dirty) {
			lastObserver = null;
		}
	}
}
