/*
 * Mutable holder of per-planet float, int and string settings, exposed through plain setters and
 * getters. Fields default to 0 or null until set, and no setter checks its argument. Most setters
 * store their argument in one field; setHidden, setPadding, setMargin and setEnabled store
 * nothing.
 */
package com.sollazo.mobileobservatoryfree.celestial;

public class PlanetParams
{
	private float distance;
	private float size;
	private float period;
	private float offset;
	private float eccentricity;
	private float angle;
	private float radius;
	private float depth;
	private float height;
	private float brightness;
	private float speed;
	private float diameter;
	private float length;
	private float scale;
	private float rotation;
	private float alpha;
	private float tilt;
	private int count;
	private int index;
	private String label;
	private String name;

	public void setAlpha(final float alpha)
	{
		this.alpha=alpha;
	}

	public void setBrightness(final float brightness)
	{
		this.brightness=brightness;
	}

	/**
	 * The parameter is named offset, but it is written to scale; only setOffset writes the offset
	 * field.
	 */
	public void setScale(final float offset)
	{
		this.scale=offset;
	}

	public void setEccentricity(final float eccentricity)
	{
		this.eccentricity=eccentricity;
	}

	/**
	 * Stores nothing, so its argument has no effect on any getter.
	 */
	public void setHidden(final boolean enabled)
	{

	}

	public void setRotation(final float rotation)
	{
		this.rotation=rotation;
	}


	public void setDiameter(final float diameter)
	{
		this.diameter=diameter;
	}

	/**
	 * Stores nothing, like setMargin.
	 */
	public void setPadding(final float padding)
	{

	}

	public void setMargin(final float padding)
	{

	}

	public void setLength(final float length)
	{
		this.length=length;
	}

	public void setLabel(final String label)
	{
		this.label=label;
	}

	public void setCount(final int count)
	{
		this.count=count;
	}

	/**
	 * Returns this, so the call can be chained after construction.
	 */
	public PlanetParams withName(final String name)
	{
		this.name=name;
		return this;
	}

	public void setDepth(final float depth)
	{
		this.depth=depth;
	}

	/**
	 * The parameter is named depth, but it is written to radius; depth is set only by setDepth.
	 */
	public void setRadius(final float depth)
	{
		this.radius=depth;
	}


	public void setHeight(final float height)
	{
		this.height=height;
	}

	public void setSpeed(final float speed)
	{
		this.speed=speed;
	}

	/**
	 * Stores nothing, so its argument has no effect on any getter.
	 */
	public void setEnabled(final boolean enabled)
	{

	}

	public void setTilt(final float tilt)
	{
		this.tilt=tilt;
	}

	public void setAngle(final float angle)
	{
		this.angle=angle;
	}

	/**
	 * Returns the distance field, which only setDistance writes.
	 */
	public float getWidth()
	{
		return distance;
	}

	public float getPeriod()
	{
		return period;
	}

	public float getOffset()
	{
		return offset;
	}

	public float getSize()
	{
		return size;
	}

	public int getIndex()
	{
		return index;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public float getBrightness()
	{
		return brightness;
	}

	public float getScale()
	{
		return scale;
	}

	public float getEccentricity()
	{
		return eccentricity;
	}

	public float getRotation()
	{
		return rotation;
	}

	public float getDiameter()
	{
		return diameter;
	}

	public float getLength()
	{
		return length;
	}

	public String getLabel()
	{
		return label;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public float getDepth()
	{
		return depth;
	}

	public float getRadius()
	{
		return radius;
	}

	public float getHeight()
	{
		return height;
	}

	public float getSpeed()
	{
		return speed;
	}

	public float getTilt()
	{
		return tilt;
	}

	public float getAngle()
	{
		return angle;
	}

	public void setDistance(final float distance)
	{
		this.distance=distance;
	}

	public void setPeriod(final float period)
	{
		this.period=period;
	}

	public void setOffset(final float offset)
	{
		this.offset=offset;
	}

	public void setSize(final float size)
	{
		this.size=size;
	}

	public void setIndex(final int index)
	{
		this.index=index;
	}
}
