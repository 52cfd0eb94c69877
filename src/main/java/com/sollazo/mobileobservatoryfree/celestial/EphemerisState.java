/*
 * Caches two values computed by AstroMath.computeValue for a DatePosition in one shared
 * EphemerisState, which the Accessor creates on first use. radiusAt recomputes only when the epoch
 * value or the place longitude differs from its cached pair. distanceAt recomputes only when the
 * epoch value changes, and it always evaluates at AstroMath.DEFAULT_PLACE. Both Accessor methods
 * lock the single Accessor object, so they never run at the same time. The static getters and
 * setters act on whatever state is passed in, and setInstance replaces the shared one.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public final class EphemerisState {
    public final static Accessor accessor = new Accessor();
    /**
     * Shared by both Accessor methods; it stays null until one of them runs or setInstance is
     * called, so getInstance can return null.
     */
    private static EphemerisState instance;
    private DatePosition position = new DatePosition();
    
    private double longitude;
    private double latitude;
    private double epoch;
    private double timeValue;
    private double distance;
    private double radius;
    
    public EphemerisState() {
    	
    }

    @SuppressWarnings("WeakerAccess")
    static public final class Accessor {

        private Accessor() {

        }

        synchronized public final double radiusAt(DatePosition datePosition) {
            if (instance == null) {
                instance = new EphemerisState();
            }
            double epochValue = TimeConversion.getEpochValue(datePosition);
            double longitude = datePosition.getPlaceLongitude();
            // The cache key is the pair (timeValue, epoch). In this method the epoch field holds
            // the place longitude and the latitude field holds the Julian day, whatever their
            // names say.
            if (instance.timeValue != epochValue || instance.epoch != longitude) {
                instance.timeValue = epochValue;
                instance.latitude = TimeConversion.getJulianDayOfTime(datePosition.getDateTime());
                instance.epoch = longitude;
                instance.radius = AstroMath.computeValue(instance.timeValue, instance.latitude, instance.epoch);
            }
            return instance.radius;
        }

        public final double distanceAt(DatePosition datePosition) {
            synchronized (this) {
                if (instance == null) {
                    instance = new EphemerisState();
                }
                double epochValue = TimeConversion.getEpochValue(datePosition);
                // The longitude field caches the epoch value for this method alone, apart from the
                // timeValue used by radiusAt, so a call to one method never invalidates the
                // other's cache.
                if (instance.longitude != epochValue) {
                    instance.longitude = epochValue;
                    // The copy replaces the place with DEFAULT_PLACE, so the distance depends on
                    // the date alone; position serves as scratch storage for that copy.
                    datePosition.copyToWithPlace(instance.position, AstroMath.DEFAULT_PLACE);
                    double julianDay = TimeConversion.getJulianDayOfTime(instance.position.getDateTime());
                    instance.distance = AstroMath.computeValue(instance.longitude, julianDay, 0.0);
                }
                return instance.distance;
            }
        }
    }

	public static final DatePosition getPosition(EphemerisState state) {
		return state.position;
	}

	public static final double getTimeValue(EphemerisState state) {
		return state.timeValue;
	}

	public static final double getLongitude(EphemerisState state) {
		return state.longitude;
	}

	public static final double getLatitude(EphemerisState state) {
		return state.latitude;
	}

	public static final double getEpoch(EphemerisState state) {
		return state.epoch;
	}

	public static final double getRadius(EphemerisState state) {
		return state.radius;
	}

	public static final double getDistance(EphemerisState state) {
		return state.distance;
	}

	public static final EphemerisState getInstance() {
		return instance;
	}

	public static final void setTimeValue(EphemerisState state, double value) {
		state.timeValue = value;
	}

	public static final void setLongitude(EphemerisState state, double value) {
		state.longitude = value;
	}

	public static final void setLatitude(EphemerisState state, double value) {
		state.latitude = value;
	}

	public static final void setEpoch(EphemerisState state, double value) {
		state.epoch = value;
	}

	public static final void setRadius(EphemerisState state, double value) {
		state.radius = value;
	}

	public static final void setDistance(EphemerisState state, double value) {
		state.distance = value;
	}

	public static final void setInstance(EphemerisState newInstance) {
		instance = newInstance;
	}
}
