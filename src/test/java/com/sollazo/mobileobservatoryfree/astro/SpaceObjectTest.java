package com.sollazo.mobileobservatoryfree.astro;

import static org.junit.Assert.assertEquals;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceObjectTest {

	// Vallado et al. 2006 test case 00005 (SGP4-VER): published TEME state at the epoch and 360 min later.
	@Test
	public void valladoReferenceCase() throws Exception {
		SpaceObject sat = new SpaceObject("00005",
				"1 00005U 58002B   00179.78495062  .00000023  00000-0  28098-4 0  4753",
				"2 00005  34.2682 348.7242 1859667 331.7664  19.3264 10.82419157413667");
		Vector3 r = new Vector3(), v = new Vector3();
		// The time argument is minutes since the element set's epoch, so 0 gives the epoch state
		// itself.
		sat.propagate(0.0, r, v);
		// Positions are in km and checked to 1 m; velocities are in km/s and checked to 1 mm/s.
		assertEquals(7022.46529266, r.x, 1e-3);
		assertEquals(-1400.08296755, r.y, 1e-3);
		assertEquals(0.03995155, r.z, 1e-3);
		assertEquals(1.893841015, v.x, 1e-6);
		assertEquals(6.405893759, v.y, 1e-6);
		assertEquals(4.534807250, v.z, 1e-6);
		// Only the position is checked after 360 minutes.
		sat.propagate(360.0, r, v);
		assertEquals(-7154.03120202, r.x, 1e-3);
		assertEquals(-3783.17682504, r.y, 1e-3);
		assertEquals(-3536.19412294, r.z, 1e-3);
		// the period the pass predictions step by: 1440 min / 10.82419157 revolutions a day
		assertEquals(1440.0 / 10.82419157, sat.getPeriod(), 0.2);
	}
}
