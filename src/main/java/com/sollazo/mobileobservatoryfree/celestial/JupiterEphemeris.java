/*
 * Computes Jupiter's rotational ephemeris for one date: three rotation-system longitudes, two
 * planetocentric angles, and times when a tracked longitude crosses the central meridian.
 * computeEphemeris must run first, because every getter reads fields it sets. It combines Earth's
 * position, taken from SunCalculator, with the heliocentric position of a fresh Jupiter. The
 * inherited distance field holds the epoch value, phase holds System I, latitude and radius hold
 * the two declination-like angles, and longitude holds the position angle.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class JupiterEphemeris extends OrbitVector
{
	/**
	 * Grows linearly from 283 degrees at epoch 2458118.5, by one degree per 15 days, so 30 days
	 * later it gives 285. The result is not reduced, and fillTable wraps it.
	 */
	public static float getCentralMeridianLongitude(final DatePosition datePosition)
	{	
		return (float)(283+(OrbitMath.getEpochValue(datePosition)-2458118.5)/15);
	}
	
	public void computeEphemeris(final DatePosition datePosition)
	{		
		distance=OrbitMath.getEpochValue(datePosition);
		// Holds the same longitude as getCentralMeridianLongitude, converted to radians. It is
		// kept for the transit-time calculation.
		longitudeRad=(283.0+(distance-2458118.5)/15.0)*0.017453292519943295;
		
		final double d=distance-2433282.5;
		final double T=d/36525;		
		final double alpha=Math.toRadians(268.0+0.1061*T);
		final double delta=Math.toRadians(64.5-0.0164*T);		
		final double Wi=Math.toRadians((17.710+877.90003539*d)%360);

		double C=0;
		double r=0; double B=0; double l=0;
		anomaly=Math.toRadians((16.838+870.27003539*d)%360);
						
		// valid is inherited. Earth's position is loaded only when valid is false. Otherwise l, B
		// and r stay 0 and the vector below is Jupiter's heliocentric position.
		if (!valid)
		{			
			// Heliocentric position of the Earth
			
			final SunCalculator sunCalculator=new SunCalculator();
			sunCalculator.update(datePosition);
			
			final Vector3 sun=sunCalculator.getSunPosition();
			
			// Earth's heliocentric longitude is the Sun's geocentric longitude plus π, and its
			// latitude is the negated solar latitude.
			l=(Math.PI+sun.getLongitude())%(2*Math.PI);
			B=-sun.getLatitude();
			r=sun.getRadius();
		}
		
		final Jupiter object=new Jupiter();
		
		object.updatePosition(datePosition);
		
		final Vector3 position=object.getHeliocentricPosition();
		
		double L0=position.getLongitude();		
		double B0=position.getLatitude();
		double R=position.getRadius();
		
		x=R*Math.cos(B0)*Math.cos(L0)-r*Math.cos(l);
		y=R*Math.cos(B0)*Math.sin(L0)-r*Math.sin(l);
		z=R*Math.sin(B0)-r*Math.sin(B);
		
		// The first pass gives a distance that scales a correction to L0. The coordinates are then
		// recomputed once, with the corrected longitude.
		double tauStep=Math.sqrt(x*x+y*y+z*z)*0.0002267182698;
		L0-=tauStep/(R*R);
		
		x=R*Math.cos(B0)*Math.cos(L0)-r*Math.cos(l);
		y=R*Math.cos(B0)*Math.sin(L0)-r*Math.sin(l);
		z=R*Math.sin(B0)-r*Math.sin(B);

		C=Math.sqrt(x*x+y*y+z*z);
		
		final double epsilon=Obliquity.obliquityAt(distance);
		
		final double alpha0=Math.atan2(Math.cos(epsilon)*Math.sin(L0)-Math.sin(epsilon)*Math.tan(B0),Math.cos(L0));
		final double dec=Math.asin(Math.cos(epsilon)*Math.sin(B0)+Math.sin(epsilon)*Math.cos(B0)*Math.sin(L0));
		
		latitude=Math.asin(-Math.sin(delta)*Math.sin(dec)-Math.cos(delta)*Math.cos(dec)*Math.cos(alpha-alpha0));
		
		double y0=y*Math.cos(epsilon)-z*Math.sin(epsilon);
		double z0=y*Math.sin(epsilon)+z*Math.cos(epsilon);

		double L1=Math.atan2(y0,x);
		
		double B1=Math.atan2(z0,Math.sqrt(x*x+y0*y0));
		
		double DS=Math.atan2(Math.sin(delta)*Math.cos(B1)*Math.cos(alpha-L1)-Math.sin(B1)*Math.cos(delta),Math.cos(B1)*Math.sin(alpha-L1));

		phase=(Wi-DS-0.0884939527*C)%(2*Math.PI);
		
		rotationOffset=(anomaly-DS-0.0877247861*C)%(2*Math.PI);

		phase+=Math.signum(Math.sin(L0-l))*(2*R*C+r*r-R*R-C*C)/(4*R*C);
		rotationOffset+=Math.signum(Math.sin(L0-l))*(2*R*C+r*r-R*R-C*C)/(4*R*C);

		// % keeps the sign of its left operand, so a negative angle is lifted by one full turn;
		// for example, -0.5 rad becomes about 5.783 rad.
		if (phase<0)
			phase+=(float)(2*Math.PI);
		
		if (rotationOffset<0)
			rotationOffset+=(float)(2*Math.PI);
		
		if (anomaly<0)
			anomaly+=(float)(2*Math.PI);
		
		radius=Math.asin(-Math.sin(delta)*Math.sin(B1)-Math.cos(delta)*Math.cos(B1)*Math.cos(alpha-L1));

		longitude=Math.atan2(Math.cos(delta)*Math.sin(alpha-L1),Math.sin(delta)*Math.cos(B1)-Math.cos(delta)*Math.sin(B1)*Math.cos(alpha-L1));
	}
	
	public double getSystemI() 
	{
		return phase;
	}
	
	public double getSystemII() 
	{
		return rotationOffset;
	}
	
	public double getSystemIII() 
	{
		return anomaly;
	}
	
	public double getTransitTime(final int number) 
	{
		// Transit n comes n full turns after transit 0. Both 2π·n and the offset
		// longitudeRad-rotationOffset are divided by the same rate and added to the epoch, so each
		// step adds about 0.4137. A negative offset puts transit 0 before the epoch.
		return distance+((6.2831855f*number)/15.189077499003073+(longitudeRad-rotationOffset)/15.189077499003073);
	}
	
	public float getCentralMeridianOffset() 
	{
		return (float)(longitudeRad-rotationOffset);		
	}
	
	private double longitudeRad;
	private double rotationOffset;
	private double anomaly;
}
