/*
 * Computes an object's position for one date and position, plus 24 hourly samples over the
 * following day. It uses a private copy of the object put into calculating mode. calculate() skips
 * the work when the date equals the last one; otherwise it stores a copy and builds a fresh
 * TrackData, which getResult returns. An exception ends the filling, and the partly built track
 * stays the result.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.joda.time.DurationFieldType;

public class TrackBuilder {
	CelestialObject observer;
	TrackData track=null;
	DatePosition source;
	
	public TrackBuilder(Context context, CelestialObject observer) {
		// With a null object, every computeTrack sets the track to null.
		if (observer!=null) {
			this.observer=observer.copy();
			this.observer.setCalculating(true);
		}
		else this.observer=null;
	}
	
	void computeTrack() {
		if (observer==null) { track=null; return; }
		Vector3 coordinates;
		Vector3 topocentric;
		try {
			// создать запись
			track=new TrackData();
			// получить координаты объекта и сохранить их как текущие
			coordinates=observer.getCoordinates(source);
				
			// track.current holds the coordinates for the source time itself.
			AstroMath.computeCoordinates(source, coordinates, track.current, ObjectCoordinatesManager.ephemerisSourceB);

			DatePosition date=source.copy();

			track.samples.clear();
				
			Vector3 result=new Vector3();
				
			// почасовые отсчёты в течение суток
			for (int u=0; u<24*60; u+=1*60) {
				topocentric=observer.getCoordinates(date);
				result=new Vector3();
				AstroMath.computeCoordinates(date, topocentric, result, ObjectCoordinatesManager.ephemerisSourceB);
				track.samples.add(result);
				
				date.addToField(DurationFieldType.minutes(), 60);
			}
		}
		catch (Exception e) { 
			
		}
	}
	
	public TrackData getResult() { return track; }
	
	/** Установить дату/позицию (с пересчётом) **/
	public void calculate(DatePosition date) {
		// The first call always computes because source starts null.
		if ((source!=null && source.equals(date))) return;
		source=date.copy();
		computeTrack();
	}
}
