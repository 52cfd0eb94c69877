/*
 * Parses the fixed columns of a two-line element set into mean elements, then init derives every
 * time-independent SGP4 coefficient once, so propagate only has to evaluate them for a given
 * number of minutes after the epoch. The constructor must run in this order: parse, then init
 * (which replaces the mean motion no with the corrected value and sets ao), then the period check
 * that reads the corrected no. The simple flag, chosen in init from the perigee height, decides
 * whether both init and propagate use the shorter drag model. Bad input, deep-space orbits and
 * decayed or hyperbolic states are all reported as AstroException.
 */
package com.sollazo.mobileobservatoryfree.astro;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * One artificial satellite read from a two-line element set (TLE), with the near-Earth SGP4 propagator
 * (Spacetrack Report #3 as revised by Vallado et al. 2006, WGS-72 constants). Positions come out in the
 * TEME frame of the epoch, km and km/s.
 */
public class SpaceObject {

	static final double EARTH_RADIUS_KM = 6378.135;
	private static final double MU = 398600.8;
	/**
	 * The mean motion unit: sqrt(MU / R^3) is in radians per second when distances are in Earth
	 * radii, and the 60 turns it into radians per minute.
	 */
	private static final double XKE = 60.0 / Math.sqrt(EARTH_RADIUS_KM * EARTH_RADIUS_KM * EARTH_RADIUS_KM / MU);
	private static final double J2 = 0.001082616;
	private static final double J3 = -0.00000253881;
	private static final double J4 = -0.00000165597;
	private static final double J3OJ2 = J3 / J2;
	private static final double TWO_PI = 2.0 * Math.PI;

	private final String name;
	private final int noradId;
	private final int revolutions;
	// epoch as a Julian date (UTC)
	private final double epoch;
	// elements in radians, mean motion in radians per minute
	private final double inclo, nodeo, ecco, argpo, mo, bstar;
	/**
	 * Not final because init rescales it from the element-set value to the corrected mean motion.
	 */
	private double no;

	// the constant part of SGP4, set once from the elements
	private boolean simple;
	/**
	 * Set only by init; d2, d3, d4, t3cof, t4cof and t5cof stay zero when simple is true, and
	 * propagate reads them only when it is false.
	 */
	private double ao, con41, cc1, cc4, cc5, d2, d3, d4, delmo, eta, argpdot, omgcof, sinmao, t2cof, t3cof,
			t4cof, t5cof, x1mth2, x7thm1, mdot, nodedot, xlcof, xmcof, nodecf, aycof;

	public SpaceObject(String name, String line1, String line2) throws AstroException {
		// Column 63 is where the mean motion field ends, so both lines must be at least that long
		// before any substring is taken.
		if (line1 == null || line2 == null || line1.length() < 63 || line2.length() < 63
				|| line1.charAt(0) != '1' || line2.charAt(0) != '2')
			throw new AstroException("not a two-line element set: " + name);
		try {
			this.name = name == null ? "" : name.trim();
			this.noradId = Integer.parseInt(line1.substring(2, 7).trim());
			int year = Integer.parseInt(line1.substring(18, 20).trim());
			// Two-digit year pivot: 0 to 56 fall in the 2000s, 57 to 99 in the 1900s.
			year += year < 57 ? 2000 : 1900;
			double day = Double.parseDouble(line1.substring(20, 32).trim());
			int y = year - 1;
			// Julian date of 0h on the first of January of the year (Gregorian leap rules), plus
			// the day-of-year counted from 1. For year 2000, y = 1999 gives 1721425.5 + 729635 +
			// 499 - 19 + 4 = 2451544.5, and a day field of 1.5 gives 2451545.0, J2000.
			this.epoch = 1721425.5 + 365.0 * y + Math.floor(y / 4.0) - Math.floor(y / 100.0) + Math.floor(y / 400.0)
					+ day - 1.0;
			this.bstar = parseExponent(line1.substring(53, 61));
			this.inclo = Math.toRadians(Double.parseDouble(line2.substring(8, 16).trim()));
			this.nodeo = Math.toRadians(Double.parseDouble(line2.substring(17, 25).trim()));
			// The eccentricity field has an implied leading decimal point: 0001234 becomes
			// 0.0001234.
			this.ecco = Double.parseDouble("0." + line2.substring(26, 33).trim());
			this.argpo = Math.toRadians(Double.parseDouble(line2.substring(34, 42).trim()));
			this.mo = Math.toRadians(Double.parseDouble(line2.substring(43, 51).trim()));
			// Revolutions per day to radians per minute: 15 rev/day gives 15 * 2 pi / 1440, about
			// 0.0654.
			this.no = Double.parseDouble(line2.substring(52, 63).trim()) * TWO_PI / 1440.0;
			// The revolution number is optional; a line shorter than 68 characters yields 0.
			String rev = line2.length() >= 68 ? line2.substring(63, 68).trim() : "";
			this.revolutions = rev.isEmpty() ? 0 : Integer.parseInt(rev);
		} catch (NumberFormatException e) {
			throw new AstroException("bad number in the elements of " + name);
		}
		// init must run first because the check below uses the corrected mean motion.
		init();
		// Periods of 225 minutes or more need the deep-space model: about 96 minutes (15 rev/day)
		// passes, 720 minutes (2 rev/day) is rejected.
		if (TWO_PI / no >= 225.0)
			throw new AstroException("deep-space orbit, near-Earth SGP4 does not apply: " + name);
	}

	// "-11606-4" -> -0.11606e-4
	private static double parseExponent(String field) {
		String s = field.trim();
		if (s.isEmpty())
			return 0.0;
		double sign = 1.0;
		if (s.charAt(0) == '-' || s.charAt(0) == '+') {
			sign = s.charAt(0) == '-' ? -1.0 : 1.0;
			s = s.substring(1);
		}
		// Finds the sign of the exponent after the mantissa; e <= 0 means there is none and the
		// whole field is the mantissa. For "11606-4" e is 5, giving 0.11606 times 10^-4.
		int e = Math.max(s.lastIndexOf('-'), s.lastIndexOf('+'));
		if (e <= 0)
			return sign * Double.parseDouble("0." + s);
		return sign * Double.parseDouble("0." + s.substring(0, e)) * Math.pow(10.0, Integer.parseInt(s.substring(e).replace("+", "")));
	}

	private void init() {
		double cosio = Math.cos(inclo), sinio = Math.sin(inclo);
		double cosio2 = cosio * cosio;
		double omeosq = 1.0 - ecco * ecco;
		double rteosq = Math.sqrt(omeosq);
		// recover the original mean motion and semi-major axis from the Kozai mean motion
		double ak = Math.pow(XKE / no, 2.0 / 3.0);
		// One step of the correction from the Kozai mean motion: del is computed from ak, refined
		// via adel, and divides no, so no and ao below are the corrected values every later
		// formula uses.
		double d1 = 0.75 * J2 * (3.0 * cosio2 - 1.0) / (rteosq * omeosq);
		double del = d1 / (ak * ak);
		double adel = ak * (1.0 - del * del - del * (1.0 / 3.0 + 134.0 * del * del / 81.0));
		del = d1 / (adel * adel);
		no = no / (1.0 + del);
		ao = Math.pow(XKE / no, 2.0 / 3.0);
		double po = ao * omeosq;
		double con42 = 1.0 - 5.0 * cosio2;
		con41 = -con42 - cosio2 - cosio2;
		double posq = po * po;
		double rp = ao * (1.0 - ecco);

		// Perigee below 220 km (rp is in Earth radii from the centre) switches to the truncated
		// drag terms.
		simple = rp < 220.0 / EARTH_RADIUS_KM + 1.0;
		// Atmospheric density parameters: s defaults to 78 km and q0 to 120 km; for perigees under
		// 156 km s becomes perigee - 78 km, floored at 20 km under 98 km. A 130 km perigee gives s
		// = 52 km.
		double sfour = 78.0 / EARTH_RADIUS_KM + 1.0;
		double qzms24 = Math.pow((120.0 - 78.0) / EARTH_RADIUS_KM, 4);
		double perige = (rp - 1.0) * EARTH_RADIUS_KM;
		if (perige < 156.0) {
			sfour = perige < 98.0 ? 20.0 : perige - 78.0;
			qzms24 = Math.pow((120.0 - sfour) / EARTH_RADIUS_KM, 4);
			sfour = sfour / EARTH_RADIUS_KM + 1.0;
		}
		double pinvsq = 1.0 / posq;
		double tsi = 1.0 / (ao - sfour);
		eta = ao * ecco * tsi;
		double etasq = eta * eta;
		double eeta = ecco * eta;
		double psisq = Math.abs(1.0 - etasq);
		double coef = qzms24 * Math.pow(tsi, 4);
		double coef1 = coef / Math.pow(psisq, 3.5);
		double cc2 = coef1 * no * (ao * (1.0 + 1.5 * etasq + eeta * (4.0 + etasq))
				+ 0.375 * J2 * tsi / psisq * con41 * (8.0 + 3.0 * etasq * (8.0 + etasq)));
		cc1 = bstar * cc2;
		// cc3 (and xmcof below) are zero for near-circular orbits, e at most 1e-4, because both
		// divide by the eccentricity.
		double cc3 = ecco > 1.0e-4 ? -2.0 * coef * tsi * J3OJ2 * no * sinio / ecco : 0.0;
		x1mth2 = 1.0 - cosio2;
		cc4 = 2.0 * no * coef1 * ao * omeosq * (eta * (2.0 + 0.5 * etasq) + ecco * (0.5 + 2.0 * etasq)
				- J2 * tsi / (ao * psisq) * (-3.0 * con41 * (1.0 - 2.0 * eeta + etasq * (1.5 - 0.5 * eeta))
						+ 0.75 * x1mth2 * (2.0 * etasq - eeta * (1.0 + etasq)) * Math.cos(2.0 * argpo)));
		cc5 = 2.0 * coef1 * ao * omeosq * (1.0 + 2.75 * (etasq + eeta) + eeta * etasq);
		double cosio4 = cosio2 * cosio2;
		double temp1 = 1.5 * J2 * pinvsq * no;
		double temp2 = 0.5 * temp1 * J2 * pinvsq;
		double temp3 = -0.46875 * J4 * pinvsq * pinvsq * no;
		mdot = no + 0.5 * temp1 * rteosq * con41 + 0.0625 * temp2 * rteosq * (13.0 - 78.0 * cosio2 + 137.0 * cosio4);
		argpdot = -0.5 * temp1 * con42 + 0.0625 * temp2 * (7.0 - 114.0 * cosio2 + 395.0 * cosio4)
				+ temp3 * (3.0 - 36.0 * cosio2 + 49.0 * cosio4);
		double xhdot1 = -temp1 * cosio;
		nodedot = xhdot1 + (0.5 * temp2 * (4.0 - 19.0 * cosio2) + 2.0 * temp3 * (3.0 - 7.0 * cosio2)) * cosio;
		omgcof = bstar * cc3 * Math.cos(argpo);
		xmcof = ecco > 1.0e-4 ? -2.0 / 3.0 * coef * bstar / eeta : 0.0;
		nodecf = 3.5 * omeosq * xhdot1 * cc1;
		t2cof = 1.5 * cc1;
		// Keeps 1 + cos(i) from reaching zero for inclinations near 180 degrees, where xlcof would
		// divide by it.
		double onePlusCos = Math.abs(cosio + 1.0) > 1.5e-12 ? 1.0 + cosio : 1.5e-12;
		xlcof = -0.25 * J3OJ2 * sinio * (3.0 + 5.0 * cosio) / onePlusCos;
		aycof = -0.5 * J3OJ2 * sinio;
		delmo = Math.pow(1.0 + eta * Math.cos(mo), 3);
		sinmao = Math.sin(mo);
		x7thm1 = 7.0 * cosio2 - 1.0;
		// The higher-order drag coefficients exist only for the full model.
		if (!simple) {
			double cc1sq = cc1 * cc1;
			d2 = 4.0 * ao * tsi * cc1sq;
			double temp = d2 * tsi * cc1 / 3.0;
			d3 = (17.0 * ao + sfour) * temp;
			d4 = 0.5 * temp * ao * tsi * (221.0 * ao + 31.0 * sfour) * cc1;
			t3cof = d2 + 2.0 * cc1sq;
			t4cof = 0.25 * (3.0 * d3 + cc1 * (12.0 * d2 + 10.0 * cc1sq));
			t5cof = 0.2 * (3.0 * d4 + 12.0 * cc1 * d3 + 6.0 * d2 * d2 + 15.0 * cc1sq * (2.0 * d2 + cc1sq));
		}
	}

	/**
	 * Position (km) and velocity (km/s) in TEME, minutesSinceEpoch after the epoch of the elements.
	 * Throws when the orbit has decayed or the elements give no orbit at that time.
	 */
	public void propagate(double minutesSinceEpoch, Vector3 position, Vector3 velocity) throws AstroException {
		double t = minutesSinceEpoch;
		// Secular motion from gravity: mean anomaly, argument of perigee and node advance
		// linearly, the node also gains a quadratic drag term.
		double xmdf = mo + mdot * t;
		double argpdf = argpo + argpdot * t;
		double nodedf = nodeo + nodedot * t;
		double argpm = argpdf;
		double mm = xmdf;
		double t2 = t * t;
		double nodem = nodedf + nodecf * t2;
		double tempa = 1.0 - cc1 * t;
		double tempe = bstar * cc4 * t;
		double templ = t2cof * t2;
		// The full model adds drag-induced changes of perigee and anomaly and the cubic to
		// fifth-order terms in tempa and templ.
		if (!simple) {
			double delomg = omgcof * t;
			double delm = xmcof * (Math.pow(1.0 + eta * Math.cos(xmdf), 3) - delmo);
			mm = xmdf + delomg + delm;
			argpm = argpdf - delomg - delm;
			double t3 = t2 * t, t4 = t3 * t;
			tempa = tempa - d2 * t2 - d3 * t3 - d4 * t4;
			tempe = tempe + bstar * cc5 * (Math.sin(mm) - sinmao);
			templ = templ + t3cof * t3 + t4 * (t4cof + t * t5cof);
		}
		// Semi-major axis (Earth radii) shrinks with tempa as drag acts; nm is the matching mean
		// motion.
		double am = Math.pow(XKE / no, 2.0 / 3.0) * tempa * tempa;
		double nm = XKE / Math.pow(am, 1.5);
		double em = ecco - tempe;
		// Eccentricity at or above 1, clearly negative, or an axis below 0.95 Earth radii leaves
		// no elliptical orbit to evaluate.
		if (em >= 1.0 || em < -0.001 || am < 0.95)
			throw new AstroException("no orbit at this time: " + name);
		// A tiny floor keeps the near-circular formulas from dividing by zero.
		if (em < 1.0e-6)
			em = 1.0e-6;
		mm = mm + no * templ;
		double xlm = mm + argpm + nodem;
		// Java's % keeps the sign of the dividend, so these angles may be negative; only their
		// sines and cosines matter later.
		nodem = nodem % TWO_PI;
		argpm = argpm % TWO_PI;
		xlm = xlm % TWO_PI;
		mm = (xlm - argpm - nodem) % TWO_PI;

		// long-period periodics
		double sinip = Math.sin(inclo), cosip = Math.cos(inclo);
		double axnl = em * Math.cos(argpm);
		double temp = 1.0 / (am * (1.0 - em * em));
		double aynl = em * Math.sin(argpm) + temp * aycof;
		double xl = mm + argpm + nodem + temp * xlcof * axnl;

		// Kepler's equation for the eccentric longitude
		double u = (xl - nodem) % TWO_PI;
		double eo1 = u, tem5 = 9999.9, sineo1 = 0.0, coseo1 = 0.0;
		// Newton iteration on Kepler's equation in the eccentric longitude, at most 10 steps,
		// stopping once a step falls below 1e-12; each step is capped at 0.95 radians so a poor
		// start cannot overshoot.
		for (int ktr = 1; Math.abs(tem5) >= 1.0e-12 && ktr <= 10; ktr++) {
			sineo1 = Math.sin(eo1);
			coseo1 = Math.cos(eo1);
			tem5 = (u - aynl * coseo1 + axnl * sineo1 - eo1) / (1.0 - coseo1 * axnl - sineo1 * aynl);
			if (Math.abs(tem5) >= 0.95)
				tem5 = tem5 > 0.0 ? 0.95 : -0.95;
			eo1 += tem5;
		}

		// short-period periodics
		double ecose = axnl * coseo1 + aynl * sineo1;
		double esine = axnl * sineo1 - aynl * coseo1;
		double el2 = axnl * axnl + aynl * aynl;
		double pl = am * (1.0 - el2);
		// A negative semi-latus rectum means the osculating elements give no ellipse.
		if (pl < 0.0)
			throw new AstroException("no orbit at this time: " + name);
		double rl = am * (1.0 - ecose);
		double rdotl = Math.sqrt(am) * esine / rl;
		double rvdotl = Math.sqrt(pl) / rl;
		double betal = Math.sqrt(1.0 - el2);
		temp = esine / (1.0 + betal);
		double sinu = am / rl * (sineo1 - aynl - axnl * temp);
		double cosu = am / rl * (coseo1 - axnl + aynl * temp);
		double su = Math.atan2(sinu, cosu);
		double sin2u = (cosu + cosu) * sinu;
		double cos2u = 1.0 - 2.0 * sinu * sinu;
		temp = 1.0 / pl;
		double temp1 = 0.5 * J2 * temp;
		double temp2 = temp1 * temp;
		double mrt = rl * (1.0 - 1.5 * temp2 * betal * con41) + 0.5 * temp1 * x1mth2 * cos2u;
		su = su - 0.25 * temp2 * x7thm1 * sin2u;
		double xnode = nodem + 1.5 * temp2 * cosip * sin2u;
		double xinc = inclo + 1.5 * temp2 * cosip * sinip * cos2u;
		double mvt = rdotl - nm * temp1 * x1mth2 * sin2u / XKE;
		double rvdot = rvdotl + nm * temp1 * (x1mth2 * cos2u + 1.5 * con41) / XKE;
		// Radius in Earth radii below 1 means the satellite is under the surface.
		if (mrt < 1.0)
			throw new AstroException("decayed: " + name);

		// orientation vectors
		double sinsu = Math.sin(su), cossu = Math.cos(su);
		double snod = Math.sin(xnode), cnod = Math.cos(xnode);
		double sini = Math.sin(xinc), cosi = Math.cos(xinc);
		double xmx = -snod * cosi, xmy = cnod * cosi;
		double ux = xmx * sinsu + cnod * cossu, uy = xmy * sinsu + snod * cossu, uz = sini * sinsu;
		double vx = xmx * cossu - cnod * sinsu, vy = xmy * cossu - snod * sinsu, vz = sini * cossu;
		// Converts Earth radii to km and Earth radii per minute to km/s.
		double r = mrt * EARTH_RADIUS_KM;
		double vkmpersec = EARTH_RADIUS_KM * XKE / 60.0;
		position.set(r * ux, r * uy, r * uz);
		velocity.set((mvt * ux + rvdot * vx) * vkmpersec, (mvt * uy + rvdot * vy) * vkmpersec,
				(mvt * uz + rvdot * vz) * vkmpersec);
	}

	public String getName() {
		return name;
	}

	public int getNoradId() {
		return noradId;
	}

	// Julian date (UTC) of the elements
	public double getEpoch() {
		return epoch;
	}

	// orbital period in minutes, from the mean motion
	public double getPeriod() {
		// Uses the corrected mean motion set by init, the same value the constructor's deep-space
		// check tested.
		return TWO_PI / no;
	}

	// revolution number at the epoch
	public int getRevolutions() {
		return revolutions;
	}

	// inclination in radians (the maps compare it with pi/2 to tell retrograde orbits)
	public double getInclination() {
		return inclo;
	}

	// right ascension of the ascending node at the epoch, degrees
	public double getRaan() {
		return Math.toDegrees(nodeo);
	}

	public double getEccentricity() {
		return ecco;
	}

	// mean semi-major axis in km
	public double getSemiMajorAxis() {
		// The corrected mean semi-major axis from init, Earth radii converted to km.
		return ao * EARTH_RADIUS_KM;
	}
}
