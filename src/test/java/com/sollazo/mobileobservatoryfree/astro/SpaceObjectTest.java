package com.sollazo.mobileobservatoryfree.astro;

import static org.junit.Assert.assertEquals;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class SpaceObjectTest {

	private static final double MU = 398600.8;

	private static SpaceObject fromServedFile(int noradId) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader("stubs/server/files/MobileObservatory/norad_visual.txt"));
		try {
			String name = null, line1 = null, line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("1 "))
					line1 = line;
				else if (line.startsWith("2 ") && Integer.parseInt(line.substring(2, 7).trim()) == noradId)
					return new SpaceObject(name, line1, line);
				else if (!line.startsWith("2 "))
					name = line;
			}
		} finally {
			reader.close();
		}
		throw new AssertionError("no elements for " + noradId);
	}

	// The ISS orbit is nearly circular: its radius and speed follow from the mean motion by Kepler's third law
	// and the vis-viva equation, within the J2 short-period terms (~10 km, ~0.01 km/s).
	@Test
	public void issRadiusAndSpeedFollowFromTheMeanMotion() throws Exception {
		SpaceObject iss = fromServedFile(25544);
		double n = 15.54190080 * 2.0 * Math.PI / 86400.0;
		double a = Math.cbrt(MU / (n * n));
		for (double minutes = 0.0; minutes <= 1440.0; minutes += 180.0) {
			Vector3 r = new Vector3(), v = new Vector3();
			iss.propagate(minutes, r, v);
			assertEquals(a, r.length(), 15.0);
			assertEquals(Math.sqrt(MU * (2.0 / r.length() - 1.0 / a)), v.length(), 0.02);
			// the angular momentum keeps the inclination of the elements
			Vector3 h = new Vector3().cross(r, v);
			assertEquals(51.6424, Math.toDegrees(Math.acos(h.z / h.length())), 0.05);
		}
		assertEquals(1440.0 / 15.54190080, iss.getPeriod(), 0.2);
	}

	// Vallado et al. 2006 test case 00005 (SGP4-VER): published TEME state at the epoch and 360 min later.
	@Test
	public void valladoReferenceCase() throws Exception {
		SpaceObject sat = new SpaceObject("00005",
				"1 00005U 58002B   00179.78495062  .00000023  00000-0  28098-4 0  4753",
				"2 00005  34.2682 348.7242 1859667 331.7664  19.3264 10.82419157413667");
		Vector3 r = new Vector3(), v = new Vector3();
		sat.propagate(0.0, r, v);
		assertEquals(7022.46529266, r.x, 1e-3);
		assertEquals(-1400.08296755, r.y, 1e-3);
		assertEquals(0.03995155, r.z, 1e-3);
		assertEquals(1.893841015, v.x, 1e-6);
		assertEquals(6.405893759, v.y, 1e-6);
		assertEquals(4.534807250, v.z, 1e-6);
		sat.propagate(360.0, r, v);
		assertEquals(-7154.03120202, r.x, 1e-3);
		assertEquals(-3783.17682504, r.y, 1e-3);
		assertEquals(-3536.19412294, r.z, 1e-3);
	}
}
