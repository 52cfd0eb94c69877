package com.sollazo.mobileobservatoryfree.celestial;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/*! \class OrbitElements
 * 
 * \brief Represent the parameters used to define a planet or comet's orbit.
 * 
 */
public class OrbitElements 
{
	private float semiMajorAxis;	//!< The semi-major axis of the planet's orbit (or the mean distance from the parent body s for heliocentric orbits).
	private float eccentricity;		//!< The eccentriciy of the orbit (1 indicates a parabolic orbit, 0 indicates a circular orbit).
	private float inclination;		//!< The angle between the plane of the planet's orbit and the ecliptic.
	private float argPerihelion;	//!< The angle between the direction of perihelion and the ascending node.
	private float ascNode;			//!< The heliocentric longitude at which the planet crosses the ecliptic plane.
	private double meanMotion;		//!< The angular speed required to move in a circular orbit with the same semi-major axis.
	private float meanAnomalyEpoch;	//!< The equivalent true longitude at the epoch time.
	private double epoch, 			//!< The reference time at which the elements are valid.
	perihelion;						//!< The shortest orbital distance measured from the center of mass.
	private byte direction = 0;		//!< 0 or 1, set from the element type.
	
	public OrbitElements ()
	{	
	}
	
	/*! 
	 * \brief Initializes with a set of orbital elements.
	 * 
	 * \param orbSemiMajorAxis The semi-major axis of the planet's orbit (or the mean distance from the parent body s for heliocentric orbits).
	 * \param orbEccentricity The eccentriciy of the orbit (1 indicates a parabolic orbit, 0 indicates a circular orbit).
	 * \param orbInc The angle between the plane of the planet's orbit and the ecliptic.
	 * \param orbArgPer The angle between the direction of perihelion and the ascending node.
	 * \param orbAnod The heliocentric longitude at which the planet crosses the ecliptic plane.
	 * \param orbMeanDaily The angular speed required to move in a circular orbit with the same semimajor axis.
	 * \param orbEpoch The reference time at which the elements are valid.
	 * \param orbMeanLon The equivalent true longitude at the epoch time.
	 */
	public OrbitElements ( float orbSemiMajorAxis, float orbEccentricity, float orbInc, float orbArgPer,
			   float orbAnod, double orbMeanDaily, double orbEpoch, float orbMeanLon )
	{
		setElements ( orbSemiMajorAxis, orbEccentricity, orbInc, orbArgPer, orbAnod, orbMeanDaily,
					  orbEpoch, orbMeanLon );
	}
	
	/*! 
	 * \brief Initializes from perihelion-based orbital elements given with an epoch date.
	 * 
	 * \param type The element type; if it contains P, the direction is set to 0, otherwise to 1.
	 * \param epochYear The year of the time when the elements are given.
	 * \param epochMonth The month (1 = January, 2 = February, etc.).
	 * \param epochDay The day of the month of the time when the elements are given.
	 * \param orbPerihelion The shortest orbital distance measured from the center of mass.
	 * \param orbEccentricity The eccentriciy of the orbit (1 indicates a parabolic orbit, 0 indicates a circular orbit).
	 * \param orbInc The angle between the plane of the planet's orbit and the ecliptic.
	 * \param orbArgPer The angle between the direction of perihelion and the ascending node.
	 * \param orbAnod The heliocentric longitude at which the planet crosses the ecliptic plane.
	 * \param orbMeanDaily The value stored as the mean anomaly at the epoch time.
	 */
	@SuppressWarnings("deprecation")
	public OrbitElements(String type, int epochYear, int epochMonth, float epochDay, float orbPerihelion, float orbEccentricity, float orbInc, 
						 float orbArgPer, float orbAnod, float orbMeanDaily)
	
	{
		MutableDateTime epoch = new MutableDateTime ( DateTimeZone.UTC );
		
		try
		{
			epoch.setDate ( epochYear, epochMonth, ( int ) epochDay );
		}
		catch ( Exception ex )	//	if the date cannot be set, adjust the date object with X ( 1 ) and set it again
		{
			epoch.setDayOfMonth ( 1 );
			epoch.setDate ( epochYear, epochMonth, ( int ) epochDay );
		}	

		if ( type.contains ( "P" ) )
			direction = 0;
		else
			direction = 1;
		
		this.epoch = OrbitMath.getJulianDayOfTime ( epoch ) + ( epochDay - ( int ) epochDay );
		perihelion = orbPerihelion; 
		semiMajorAxis = orbPerihelion / ( 1 - orbEccentricity ); 
		eccentricity = orbEccentricity; 
		inclination = orbInc; 
		argPerihelion = orbArgPer; 
		ascNode = orbAnod; 
		meanMotion = Math.toRadians ( 0.9856076686 ) / ( semiMajorAxis * Math.sqrt ( semiMajorAxis ) );
		meanAnomalyEpoch = orbMeanDaily;
	}
			
	// copies all elements into the given instance
	public void copyTo ( OrbitElements elements )
	{
		elements.semiMajorAxis = semiMajorAxis;
		elements.eccentricity = eccentricity;
		elements.inclination = inclination;
		elements.argPerihelion = argPerihelion;
		elements.ascNode = ascNode;
		elements.meanMotion = meanMotion;
		elements.meanAnomalyEpoch = meanAnomalyEpoch;
		elements.epoch = epoch;
		elements.direction = direction;
		elements.perihelion = perihelion;
	}
	public float getEccentricity() { return eccentricity; }
	public double getEpoch() { return epoch; }
	public float getInclination() { return inclination; }
	public float getMeanAnomalyEpoch() { return meanAnomalyEpoch; }
	public double getMeanMotion() { return meanMotion; }
	public float getAscNode() { return ascNode; }
	public byte getDirection() { return direction; }
	public double getPerihelion() { return perihelion; }
	public float getSemiMajorAxis() { return semiMajorAxis; }
	public float getArgPerihelion() { return argPerihelion; }
				
	/*! 
	 * \brief Set the orbital elements.
	 * 
	 * \param orbSemiMajorAxis The semi-major axis of the planet's orbit (or the mean distance from the parent body s for heliocentric orbits).
	 * \param orbEccentricity The eccentriciy of the orbit (1 indicates a parabolic orbit, 0 indicates a circular orbit).
	 * \param orbInc The angle between the plane of the planet's orbit and the ecliptic.
	 * \param orbArgPer The angle between the direction of perihelion and the ascending node.
	 * \param orbAnod The heliocentric longitude at which the planet crosses the ecliptic plane.
	 * \param orbMeanDaily The angular speed required to move in a circular orbit with the same semimajor axis.
	 * \param orbEpoch The reference time at which the elements are valid.
	 * \param orbMeanLon The equivalent true longitude at the epoch time.
	 */
	public void setElements ( float orbSemiMajorAxis, float orbEccentricity, float orbInc, float orbArgPer, 
						 	  float orbAnod, double orbMeanDaily, double orbEpoch, float orbMeanLon )
	{
		semiMajorAxis = orbSemiMajorAxis;
		eccentricity = orbEccentricity;
		inclination = orbInc;
		argPerihelion = orbArgPer;
		ascNode = orbAnod;
		meanMotion = orbMeanDaily;
		epoch = orbEpoch;
		meanAnomalyEpoch = orbMeanLon;
		direction = 0;
		perihelion = semiMajorAxis * ( 1.0 - eccentricity );
	}
};
