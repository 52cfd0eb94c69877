package com.sollazo.mobileobservatoryfree.celestial;

import android.os.Parcel;
import android.os.Parcelable;
import com.sollazo.mobileobservatoryfree.DatePosition;

/*! \class MoonPosition
 * 
 * \brief Holds angles computed for the moon at a given DatePosition.
 */
public class MoonPosition implements Parcelable 
{
	private final MoonCalculator ephemeris = new MoonCalculator ();	//!< The moon's ephemeris.
	private DatePosition target;		//!< The date and location for the position.
	private float altitude,				//!< The moon's altitude.
				  azimuth,				//!< The moon's azimuth.
				  declination,			//!< The moon's declination.
				  azimuthCorrection,
				  altitudeCorrection;
	/**
	 * eclipticLat and eclipticLon stay 0 until computePerturbations runs or a Parcel restores
	 * them.
	 */
	private double parallacticAngle, 	//!< The moon's parallactic angle.
				   meanLongitude,		//!< The moon's mean longitude.
				   meanAnomaly, 		//!< The moon's mean anomaly.
				   eclipticLat = 0,		//!< The moon's ecliptic latitude.
				   eclipticLon = 0;		//!< The moon's ecliptic longitude.
	
	/*! 
	 * \brief Creates a new instance of MoonPosition.  This constructor should be used when 
	 * reconstructing this class from a Parcel.
	 * 
	 * \param source Parcel to be used to reconstruct this class.
	 */
	protected MoonPosition ( Parcel source )
	{
		// Fields must be read in exactly the order writeToParcel writes them: target, then five
		// doubles, then five floats. A change on one side alone shifts every later value.
		target = source.readParcelable ( DatePosition.class.getClassLoader () );
		
		parallacticAngle = source.readDouble ();
		meanLongitude = source.readDouble ();
		meanAnomaly = source.readDouble ();
		eclipticLat = source.readDouble ();
		eclipticLon = source.readDouble ();
		
		altitude = source.readFloat ();
		azimuth = source.readFloat ();
		declination = source.readFloat ();
		azimuthCorrection = source.readFloat ();
		altitudeCorrection = source.readFloat ();
	}
	
	/*! 
	 * \brief Creates a new instance of MoonPosition.  This constructor does not do 
	 * any initialization.
	 */
	public MoonPosition () { }
	
	/*! 
	 * \brief Computes the periodic correction terms that are added to the azimuth and altitude.
	 */
	private void computePerturbations ()
	{
		altitudeCorrection = 0;
		azimuthCorrection = 0;
		
		double 	sunMeanAnomaly = ephemeris.getMeanElongation (),
				moonMeanAnomaly = ephemeris.getSunMeanAnomaly (),
				moonArgLatitude = ephemeris.getMoonMeanAnomaly (),
				earthOrbitEccentricity = ephemeris.getEccentricity (),
				moonLongAscNode = Math.toRadians ( ( 119.75 ) + ( 131.849 * ephemeris.centuries ) ),
				venusLongitude = Math.toRadians ( 72.56 + 20.186 * ephemeris.centuries );
		
		eclipticLon = -0.02752 * Math.cos ( moonArgLatitude ) - 0.02245 * Math.sin ( meanAnomaly )
						+ 0.00684 * Math.cos ( moonArgLatitude - 2 * meanAnomaly ) - 0.00293 * Math.cos ( 2 * meanAnomaly )
						- 0.00085 * Math.cos ( 2 * meanAnomaly - 2 * sunMeanAnomaly ) - 0.00054 * Math.cos ( moonArgLatitude - 2 * sunMeanAnomaly )
						- 0.0002 * Math.sin ( meanAnomaly + moonArgLatitude ) - 0.0002 * Math.cos ( 2 * meanAnomaly + moonArgLatitude )
						- 0.0002 * Math.cos ( moonArgLatitude - meanAnomaly ) + 0.00014 * Math.cos ( 2 * meanAnomaly + moonArgLatitude - 2 * sunMeanAnomaly );
				
		eclipticLat =  -0.02816 * Math.sin ( moonArgLatitude ) + 0.02244 * Math.cos ( meanAnomaly )
						- 0.00682 * Math.sin ( moonArgLatitude - 2 * meanAnomaly ) - 0.00279 * Math.sin ( 2 * meanAnomaly )
						- 0.00083 * Math.sin ( 2 * meanAnomaly - 2 * sunMeanAnomaly ) + 0.00069 * Math.sin ( moonArgLatitude - 2 * sunMeanAnomaly ) 
						+ 0.0004 * Math.cos ( meanAnomaly + moonArgLatitude ) - 0.00025 * Math.sin ( 2 * moonArgLatitude )
						- 0.00023 * Math.sin ( 2 * meanAnomaly + moonArgLatitude ) + 0.0002 * Math.cos ( moonArgLatitude - meanAnomaly )  
						+ 0.00019 * Math.sin ( moonArgLatitude - meanAnomaly ) + 0.00013 * Math.sin ( 2 * meanAnomaly + moonArgLatitude - 2 * sunMeanAnomaly)
						- 0.0001 * Math.cos ( moonArgLatitude - 3 * meanAnomaly );
		
		double azimuthTerm = earthOrbitEccentricity * 0.0252 * Math.sin ( moonMeanAnomaly ) + 0.00473 * Math.sin ( 2 * moonArgLatitude - 2 * meanAnomaly )
						- 0.00467 * Math.sin ( moonArgLatitude ) + 0.00396 * Math.sin ( moonLongAscNode ) + 0.00276 * Math.sin ( 2 * moonArgLatitude - 2 * sunMeanAnomaly )
						+ 0.00196 * Math.sin ( meanLongitude ) - 0.00183 * Math.cos ( moonArgLatitude - meanAnomaly ) + 0.00115 * Math.sin ( moonArgLatitude - 2 * sunMeanAnomaly )
						- 0.00096 * Math.sin ( moonArgLatitude - sunMeanAnomaly ) + 0.00046 * Math.sin ( 2 * meanAnomaly - 2 * sunMeanAnomaly )
						- 0.00039 * Math.sin ( moonArgLatitude - meanAnomaly ) - 0.00032 * Math.sin ( moonArgLatitude - moonMeanAnomaly - sunMeanAnomaly )
						+ 0.00027 * Math.sin ( 2 * moonArgLatitude - moonMeanAnomaly - 2 * sunMeanAnomaly ) + 0.00023 * Math.sin ( venusLongitude )
						- 0.00014 * Math.sin ( 2 * sunMeanAnomaly ) + 0.00014 * Math.cos ( 2 * moonArgLatitude - 2 * meanAnomaly )
						- 0.00012 * Math.sin ( moonArgLatitude - 2 * meanAnomaly ) - 0.00012 * Math.sin ( 2 * moonArgLatitude )
						+ 0.00011 * Math.sin ( 2 * moonArgLatitude - 2 * moonMeanAnomaly - 2 * sunMeanAnomaly );
		
		// The series above give degrees, and they are converted to radians before being mixed with
		// the radian angles in the correction formulas.
		eclipticLon = Math.toRadians ( eclipticLon );
		eclipticLat = Math.toRadians ( eclipticLat );
		
		// azimuthTerm stays in degrees until this conversion. tan(declination) grows without bound
		// as declination nears ±π/2.
		azimuthCorrection = (float) ( -Math.toRadians ( azimuthTerm ) + ( ( eclipticLon * Math.cos ( parallacticAngle ) + eclipticLat * Math.sin ( parallacticAngle ) ) * Math.tan ( declination ) ) );
		altitudeCorrection = (float) ( eclipticLat * Math.cos ( parallacticAngle ) - eclipticLon * Math.sin ( parallacticAngle ) );
	}
	
	/*! 
	 * \brief Combines altitude and azimuth into a single magnitude.
	 * 
	 * \return Square root of the sum of the squared altitude and azimuth.
	 */
	public float getRadialOffset ()
	{ 
		// With altitude 0.03 and azimuth 0.04, this returns 0.05.
		return (float) ( Math.sqrt ( altitude * altitude + azimuth * azimuth ) );
	}

	// get accessors
	public float getAltitude () { return altitude; }	
	public float getAzimuth () { return azimuth; }

    /*! 
     * \brief Projects the computed offset onto the given reference angle, divided by the cosine of the altitude.
     */
    public double getProjectedDistance ( double refAngle )
    {
            // Since sin(0.02692030742764473) is about 0.0269, eclipticLat enters longitudeFixed
            // multiplied by roughly 37.
            double 	longitudeFixed = meanLongitude + eclipticLat / Math.sin ( 0.02692030742764473 ),
                    eclipticMoonLon = eclipticLon + 0.02692030742764473,
                    yPosition = Math.sin ( eclipticMoonLon ) * Math.sin ( longitudeFixed ),
                    obliquity = Obliquity.obliquityAt ( target.getDecimalHours () ),
                    xPosition = Math.sin ( eclipticMoonLon ) * Math.cos ( longitudeFixed ) * Math.cos ( obliquity ) - Math.cos ( eclipticMoonLon ) * Math.sin ( obliquity ),
                    phase = Math.atan2 ( yPosition, xPosition ),
                    positionMagnitude = Math.sqrt ( xPosition * xPosition + yPosition * yPosition );

            // Dividing by cos(altitude) grows without bound as altitude nears ±π/2. When refAngle
            // equals phase, the result is positionMagnitude / cos(altitude).
            return positionMagnitude * Math.cos ( refAngle - phase ) / Math.cos ( altitude );
    }
			
	@Override
	public int describeContents () { return 0; }

	// creates MoonPosition instances from a Parcel
	public static final Parcelable.Creator<MoonPosition> CREATOR = new Parcelable.Creator<MoonPosition> ()
	{
		// creating an array of MoonPosition
		@Override
		public MoonPosition[] newArray ( int size ) { return new MoonPosition[size]; }

		// it is used to restore a object from the parcel
		@Override
		public MoonPosition createFromParcel ( Parcel source ) { return new MoonPosition ( source ); }
	};
	
	/*! 
	 * \brief Recomputes all values for the given date, unless it equals the current target.
	 */
	public void setTarget ( DatePosition date )
	{
		// The first call always computes because target starts null. A date equal to the current
		// target leaves every value unchanged, and a null date throws at date.copy().
		if ( target != null && target.equals ( date ) )
			return;

        target = date.copy ();
		
		// The ephemeris must be set to the date before the sun position and node angles are read
		// from it.
		ephemeris.setDate ( date );
		
		double 	sunRA = ephemeris.getSunPosition ().getRightAscension (),
				sunDeclination = ephemeris.getSunPosition ().getDeclination ();
		
		meanLongitude = ephemeris.getAscendingNode ();
		meanAnomaly = ephemeris.getArgLatitude ();

		// atan2 keeps the correct quadrant and returns a value in [-π, π], including when the
		// cosine term is zero or negative.
		parallacticAngle = Math.atan2 ( Math.sin ( sunRA - meanLongitude ) * Math.cos ( sunDeclination ) * Math.cos ( 0.02692030742764473 ) 
	                  					 - Math.sin ( sunDeclination ) * Math.sin ( 0.02692030742764473 ), Math.cos ( sunRA - meanLongitude ) 
	                  					 * Math.cos ( sunDeclination ) );
		
		float tiltCorrection = (float) ( parallacticAngle - meanAnomaly );
		
		declination = (float) Math.asin ( -Math.sin ( sunRA - meanLongitude ) * Math.cos ( sunDeclination ) * Math.sin ( 0.02692030742764473 ) -
	    	 					 		 	  Math.sin ( sunDeclination ) * Math.cos ( 0.02692030742764473 ) );

		// computePerturbations reads parallacticAngle, declination, meanLongitude and meanAnomaly,
		// so it has to run after they are set above and before azimuth and altitude are combined
		// below.
		computePerturbations ();
		
		// Java's % keeps the sign of the dividend, so the sum lands in (-2π, 2π) and the two
		// checks below fold it into [-π, π]. For example, 4.0 becomes 4.0 - 6.283 = -2.283, and
		// -4.0 becomes 2.283.
		azimuth = ( tiltCorrection + azimuthCorrection ) % ( 2 * (float) Math.PI );
		
		if ( azimuth > (float) Math.PI )
			azimuth -= 2 * (float) Math.PI;
		if ( azimuth < -(float) Math.PI )
			azimuth += 2 * (float) Math.PI;
		// Unlike azimuth, altitude is not wrapped into any range.
		altitude = declination + altitudeCorrection;
	}
	
	// writing the data of the instance object to a parcel
	@Override
	public void writeToParcel ( Parcel dest, int flags ) 
	{
		// The order here must match the Parcel constructor field for field.
		dest.writeParcelable ( target, flags );
		
		dest.writeDouble ( parallacticAngle );
		dest.writeDouble ( meanLongitude );
		dest.writeDouble ( meanAnomaly );
		dest.writeDouble ( eclipticLat );
		dest.writeDouble ( eclipticLon );
		
		dest.writeFloat ( altitude );
		dest.writeFloat ( azimuth );
		dest.writeFloat ( declination );
		dest.writeFloat ( azimuthCorrection );
		dest.writeFloat ( altitudeCorrection );
	}

	/*!
	 * \brief Computes the libration for the date.
	 */
	public MoonPosition calculate ( DatePosition date )
	{
		setTarget ( date );
		// Returning this allows chained calls, and an unchanged date is still a no-op.
		return this;
	}

	// libration in longitude and latitude, radians
	public float getLibrationLongitude () { return azimuth; }
	/**
	 * The libration getters return the same fields as getAltitude and getAzimuth.
	 */
	public float getLibrationLatitude () { return altitude; }
}
