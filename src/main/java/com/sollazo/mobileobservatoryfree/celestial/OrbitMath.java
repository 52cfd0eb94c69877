package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class OrbitMath
{
	public static DatePosition cloneAtEpoch(double epoch, DatePosition reference)
	{
		DatePosition newTime = reference.copy();
		j.a.a.m time = newTime.getDateTime();
		time.V(j.a.a.e_2.c(epoch));
		return newTime;
	}

	public static double getEpochValue(DatePosition time)
	{
		return j.a.a.e_2.k(time.getDateTime().k());
	}

	public static double getJulianDayOf(DatePosition time)
	{
		return getJulianDayOfTime(time.getDateTime());
	}

	public static double getJulianDayOfTime(j.a.a.m time2)
	{
		j.a.a.m time = time2.Y();
		time.p0(j.a.a.f_2.c);
		time.n0(0, 0, 0, 0);
		return j.a.a.e_2.k(time.k());
	}
}
