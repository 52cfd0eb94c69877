/*
 * Models Jupiter as a CelestialBody by supplying fixed identifiers, image resources, physical
 * constants and rotation formulas, and by filling an info table with Jupiter's rotational data.
 * computeOrbit adds the periodic series stored in VsopData into the l, b and r sum fields
 * inherited from the base class, for a time argument T. getCentralMeridian, getPositionAngle and
 * fillTable each build a fresh JupiterEphemeris for a date and read angles from it.
 * registerColumns adds the same nine columns that fillTable later writes, in the same order.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

import java.nio.IntBuffer;

public class Jupiter extends CelestialBody 
{		
	public Jupiter() 
	{
		super("ID10SolarSystem5");
	}	
	
	/**
	 * Used by copy(). The model field initializer runs here as well, so each copy gets its own new
	 * PlanetModel instead of sharing the original's.
	 */
	protected Jupiter(final Jupiter other) 
	{
		super(other);
	}
	
	@Override
    public byte getType()
    {
    	return 3;
    }
	
	@Override
	public int getPlanetId()
    {
    	return 5;
    }
	
	@Override
	public int getSmallImageId()
    {
    	return R.drawable.small_image_jupiter;
    }
	
	/**
	 * Returns the same drawable whatever date or context is passed.
	 */
	@Override
    public int getImageId(DatePosition datePosition, final Context ctx)
    {
		return R.drawable.image_jupiter;
	}
	
	@Override
    public BasisObject getOrbitData() 
	{
		return model;
	}

	
	/**
	 * Created once per instance and returned by getOrbitData as the same object on every call, so
	 * callers share it with this body.
	 */
	private final PlanetModel model=new PlanetModel();

	
	/**
	 * Joins the localized name and a language-dependent word in parentheses with an underscore.
	 * Languages not matched by any branch fall back to the English suffix, so an English device
	 * gets getName(ctx)+"_(planet)".
	 */
	@Override
	public String getDisplayName(final Context ctx) 
	{
		if (LanguageSetting.isGerman())
			return getName(ctx)+"_(Planet)";
		else if (LanguageSetting.isEnglish())
			return getName(ctx)+"_(planet)";
		else if (LanguageSetting.isSpanish())
			return getName(ctx)+"_(planeta)";
		else if (LanguageSetting.isFrench())
			return getName(ctx)+"_(planète)";
		else if (LanguageSetting.isItalian())
			return getName(ctx)+"_(astronomia)";
		else
			return getName(ctx)+"_(planet)";
	}

	/**
	 * Starts at -9.4 and adds 0.005 per degree of phase angle. A phase angle of 10 degrees gives
	 * -9.4+0.05=-9.35.
	 */
	@Override
	public double getAngularCorrection() 
	{
		return -9.4+Math.toDegrees(getPhaseAngle())*0.005;
	}
	
	@Override
	public String describeDiameter(final Context ctx,final double angularDiameter,final DatePosition datePosition) 
	{
		return ctx.getString(R.string.TheAngularDiameterIs,Formatter.formatNumber(angularDiameter,1));
	}
	
	/**
	 * Converted once per instance: Math.toRadians(-0.5667) is about -0.00989 rad, and
	 * getHorizonAltitude returns it unchanged.
	 */
	private final double refractionAngle=Math.toRadians(-0.5667);
	
	@Override
	public double getHorizonAltitude() 
	{
		return refractionAngle;
	}
	
	@Override
	public String getName(final Context ctx)
	{
		return ctx.getResources().getString(R.string.Jupiter);
	}
	
	/**
	 * Each series is stored flat, with three doubles per term. Term i contributes
	 * t[3i]*cos(t[3i+1]+t[3i+2]*T), so term 2 uses entries 6, 7 and 8. The count fields bound each
	 * loop, and a count of 0 adds nothing.
	 */
	@Override
	protected void computeOrbit(final double T)
	{	
		// The sums are only ever added to with += and this method never resets them, so each sum
		// must start at zero for a single evaluation of T.
		final VsopData vsop=VsopData.getInstance();

		for (int i=0;i<vsop.jupiterTerms.l0Count;i++)
			l0Sum+=vsop.jupiterTerms.l0Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l0Terms[i*3+1]+vsop.jupiterTerms.l0Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.l1Count;i++)
			l1Sum+=vsop.jupiterTerms.l1Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l1Terms[i*3+1]+vsop.jupiterTerms.l1Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.l2Count;i++)
			l2Sum+=vsop.jupiterTerms.l2Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l2Terms[i*3+1]+vsop.jupiterTerms.l2Terms[i*3+2]*T);
		
		for (int i=0;i<vsop.jupiterTerms.l3Count;i++)
			l3Sum+=vsop.jupiterTerms.l3Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l3Terms[i*3+1]+vsop.jupiterTerms.l3Terms[i*3+2]*T);
				
		for (int i=0;i<vsop.jupiterTerms.l4Count;i++)
			l4Sum+=vsop.jupiterTerms.l4Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l4Terms[i*3+1]+vsop.jupiterTerms.l4Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.l5Count;i++)
			l5Sum+=vsop.jupiterTerms.l5Terms[i*3+0]*Math.cos(vsop.jupiterTerms.l5Terms[i*3+1]+vsop.jupiterTerms.l5Terms[i*3+2]*T);
						
		// The b series follow the same three-values-per-term layout as the l series above.
		for (int i=0;i<vsop.jupiterTerms.b0Count;i++)
			b0Sum+=vsop.jupiterTerms.b0Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b0Terms[i*3+1]+vsop.jupiterTerms.b0Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.b1Count;i++)
			b1Sum+=vsop.jupiterTerms.b1Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b1Terms[i*3+1]+vsop.jupiterTerms.b1Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.b2Count;i++)
			b2Sum+=vsop.jupiterTerms.b2Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b2Terms[i*3+1]+vsop.jupiterTerms.b2Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.b3Count;i++)
			b3Sum+=vsop.jupiterTerms.b3Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b3Terms[i*3+1]+vsop.jupiterTerms.b3Terms[i*3+2]*T);
				
		for (int i=0;i<vsop.jupiterTerms.b4Count;i++)
			b4Sum+=vsop.jupiterTerms.b4Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b4Terms[i*3+1]+vsop.jupiterTerms.b4Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.b5Count;i++)
			b5Sum+=vsop.jupiterTerms.b5Terms[i*3+0]*Math.cos(vsop.jupiterTerms.b5Terms[i*3+1]+vsop.jupiterTerms.b5Terms[i*3+2]*T);
						
		// The r series use the same layout; all eighteen sums share the one T.
		for (int i=0;i<vsop.jupiterTerms.r0Count;i++)
			r0Sum+=vsop.jupiterTerms.r0Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r0Terms[i*3+1]+vsop.jupiterTerms.r0Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.r1Count;i++)
			r1Sum+=vsop.jupiterTerms.r1Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r1Terms[i*3+1]+vsop.jupiterTerms.r1Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.r2Count;i++)
			r2Sum+=vsop.jupiterTerms.r2Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r2Terms[i*3+1]+vsop.jupiterTerms.r2Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.r3Count;i++)
			r3Sum+=vsop.jupiterTerms.r3Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r3Terms[i*3+1]+vsop.jupiterTerms.r3Terms[i*3+2]*T);
				
		for (int i=0;i<vsop.jupiterTerms.r4Count;i++)
			r4Sum+=vsop.jupiterTerms.r4Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r4Terms[i*3+1]+vsop.jupiterTerms.r4Terms[i*3+2]*T);
			
		for (int i=0;i<vsop.jupiterTerms.r5Count;i++)
			r5Sum+=vsop.jupiterTerms.r5Terms[i*3+0]*Math.cos(vsop.jupiterTerms.r5Terms[i*3+1]+vsop.jupiterTerms.r5Terms[i*3+2]*T);
	}
	
	@Override
	public int getOrbitResId() 
	{
		return R.raw.orbit_jupiter_180;
	}
	
	@Override
	public int getMapImageId(final Context ctx) 
	{
		return R.drawable.map_jupiter;
	}
	
	/**
	 * A clip of exactly 0 is treated as unset and replaced by a value that scales with
	 * getAngularDiameter()/3600. A nonzero clip is passed through unchanged.
	 */
	@Override
	public Bitmap renderImage(final Context ctx,final DatePosition datePosition,Bitmap bmpPixelMap,final IntBuffer intPixelMap,final int width,final int height,float clip,final float brightness,final boolean showCities,final boolean showCraters) 
	{				
		if (clip==0)
			clip=(float)(1.0713740587234497*getAngularDiameter()/3600.0);
		
		return super.renderImage(ctx,datePosition,bmpPixelMap,intPixelMap,width,height,clip,brightness,showCities,showCraters);
	}
	
	/**
	 * Tau counts Julian centuries from JD 2451545.0 (J2000.0). Both angles drift linearly with
	 * Tau, in degrees, before conversion to radians. At Tau=1 the first angle is
	 * 268.05-0.009+0.116=268.157 and the second is 64.49+0.003-0.018=64.475. The third Vector3
	 * component is always 0.
	 */
	@Override
	public Vector3 getPoleOrientation() 
	{					
		final double Tau=(julianDate-2451545.0)/36525.0;
		final double eta=Math.toRadians(268.05-0.009*Tau+0.116*Tau);
		final double delta=Math.toRadians(64.49+0.003*Tau-0.018*Tau);	
		
		return new Vector3(eta,delta,0.0);
	}
	
	/** Rotation angle W of System III (IAU), radians. */
	@Override
	public double getSiderealAngle()
	{
		// d counts days from J2000.0 on the ephemeris time scale. The angle is not reduced modulo
		// 360, so it grows without bound: d=1 gives 284.95+870.536=1155.486 degrees before
		// conversion.
		final double d=getEphemerisDate()-2451545.0;
		return Math.toRadians(284.95+870.5360000*d);
	}
	
	@Override
	public float getRadiusKm()
	{
		return 71492;
	}
	
	@Override
	public double getSizeFactor() 
	{
		return 3.0;
	}
	
	/**
	 * Builds a new ephemeris from the inherited datePosition on every call. The System III value
	 * it returns is in radians and already lies in [0,2π).
	 */
	@Override
	public double getCentralMeridian() 
	{
		final JupiterEphemeris ephemeris=new JupiterEphemeris();
		ephemeris.computeEphemeris(datePosition);
		return ephemeris.getSystemIII();
	}
	
	/**
	 * Returns the ephemeris longitude, which comes from atan2 and so lies in [-π,π] radians.
	 */
	@Override
	public double getPositionAngle()
	{
		final JupiterEphemeris ephemeris=new JupiterEphemeris();
		ephemeris.computeEphemeris(datePosition);
		return ephemeris.getLongitude();
	}
	
	@Override
	public void updatePosition(final DatePosition datePosition)
	{
		super.updatePosition(datePosition);
		
		
	}
	
	@Override
	public float getFlattening() 
	{
		return 0.93513f;
	}
	
	/**
	 * Divides by 3600 to turn the diameter into degrees, multiplies by π/180 for radians, and
	 * scales by the provider's current pixel scale. For example, 40 gives 0.01111 degrees, or
	 * about 1.939e-4 rad, before scaling.
	 */
	@Override
	public float getPixelDiameter(final ScaleProvider displayFatcory) 
	{		
		return (float)(getAngularDiameter()/3600.0*0.017453292519943295*displayFatcory.getCurrentPixelScale());		
	}

	
	public double getRotationRate() 
	{
		return 196.88;
	}

	/**
	 * Computes one ephemeris for the model's date and writes five of its angles into cells. Each
	 * angle is turned from radians to degrees by the factor 180/π. Every cell gets the getter
	 * paired with it on its own line, so changing a column means changing that pairing.
	 */
	@Override
	public void fillTable(final Context ctx,final DatePositionModel datePositionModel,final TableView tableView)
	{
		final DatePosition datePosition=datePositionModel.getDatePosition();
		final JupiterEphemeris ephemeris=new JupiterEphemeris();
		ephemeris.computeEphemeris(datePosition);

		tableView.updateCellValue(ColumnField.PlanetocentricDeclinationEarth,57.29577951308232*ephemeris.getRadius());
		tableView.updateCellValue(ColumnField.PlanetocentricDeclinationSun,57.29577951308232*ephemeris.getLatitude());
		tableView.updateCellValue(ColumnField.PositionAngle,57.29577951308232*ephemeris.getLongitude());
		tableView.updateCellValue(ColumnField.SystemI,57.29577951308232*ephemeris.getSystemI());
		tableView.updateCellValue(ColumnField.SystemII,57.29577951308232*ephemeris.getSystemII());

		// The raw longitude can be negative or exceed 360. Java's % keeps the sign of the left
		// operand, so a negative remainder is shifted up by 360 into [0,360); for example, -30
		// becomes 330.
		float centralMeridion=JupiterEphemeris.getCentralMeridianLongitude(datePosition)%360;

		if (centralMeridion<0)
			centralMeridion+=360;

		tableView.updateCellValue(ColumnField.GreatRedSpotLongitude,centralMeridion);

		// Indices 0, 1 and 2 give the next three transits, each one full rotation after the
		// previous one.
		addTransitRow(ctx,datePositionModel,tableView,ColumnField.NextGreatRedSpotTransit0,ephemeris,0);
		addTransitRow(ctx,datePositionModel,tableView,ColumnField.NextGreatRedSpotTransit1,ephemeris,1);
		addTransitRow(ctx,datePositionModel,tableView,ColumnField.NextGreatRedSpotTransit2,ephemeris,2);
	}

	/**
	 * Turns transit number index into a DatePosition built by OrbitMath.cloneAtEpoch from the
	 * model's date. It writes that moment to the cell as an ISO date plus a short time, both
	 * formatted for the model's observer.
	 */
	private void addTransitRow(final Context context,final DatePositionModel datePositionModel,final TableView tableView,final ColumnField columnField,final JupiterEphemeris ephemeris,final int index)
	{
		final ObserverDateFormatters observerDateFormatter=ObserverDateFormatters.getInstance(context,datePositionModel.getDatePosition());
		final DatePosition transitDatePosition=OrbitMath.cloneAtEpoch(ephemeris.getTransitTime(index),datePositionModel.getDatePosition());
		// The listener captures this row's transitDatePosition, so clicking the cell opens the
		// time/date dialog at that transit rather than at the current date.
		final View.OnClickListener listener=new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				TimeDateDialog.show(context,transitDatePosition,datePositionModel,null);
			}
		};

		tableView.setCellClickListener(columnField,observerDateFormatter.formatIsoDate(transitDatePosition.getDateTime())+", "+observerDateFormatter.formatShortTime(transitDatePosition.getDateTime()),listener);
	}
	
	/**
	 * Evaluates a cubic in the inherited centuries field, with centuriesSquared*centuries
	 * supplying the cube, and then converts the result to radians. At centuries=1 it gives
	 * 1.303267-0.0054965+0.00000466-0.000000002=1.297775158 degrees.
	 */
	public double getMeanAnomaly() 
	{
		return Math.toRadians(1.303267-0.0054965*centuries+0.00000466*centuriesSquared-0.000000002*centuriesSquared*centuries);
	}

	
	/**
	 * Uses the same cubic form as getMeanAnomaly, with no reduction modulo 360. At centuries=0 it
	 * gives 100.464407 degrees.
	 */
	public double getMeanLongitude() 
	{
		return Math.toRadians(100.464407+1.0209774*centuries+0.00040315*centuriesSquared+0.000000404*centuriesSquared*centuries);
	}
	
	/**
	 * The column order here must match the cells fillTable updates.
	 */
	@Override
	public void registerColumns(final Context ctx,final TableColumns ct) 
	{
		ct.addColumn(ColumnField.PlanetocentricDeclinationEarth);
		ct.addColumn(ColumnField.PlanetocentricDeclinationSun);
		ct.addColumn(ColumnField.PositionAngle);
		ct.addColumn(ColumnField.SystemI);
		ct.addColumn(ColumnField.SystemII);
		ct.addColumn(ColumnField.GreatRedSpotLongitude);
		ct.addColumn(ColumnField.NextGreatRedSpotTransit0);
		ct.addColumn(ColumnField.NextGreatRedSpotTransit1);
		ct.addColumn(ColumnField.NextGreatRedSpotTransit2);
	}

	@Override
	public Jupiter copy()
	{
		return new Jupiter(this);
	}

	/**
	 * The phase angle from computePhaseAngle is taken in degrees and fed into a cubic. At i=0 the
	 * result is -9.40. At i=10 it is -9.40+0.38-0.0273+0.003=-9.0443.
	 */
	@Override
	public double getMagnitudeAt(final double R,final double r,final double delta)
	{		
		final double i=Math.toDegrees(computePhaseAngle(R,r,delta));
		
		return -9.40+0.038*i-0.000273*Math.pow(i,2)+0.000003*Math.pow(i,3);
	}
}
