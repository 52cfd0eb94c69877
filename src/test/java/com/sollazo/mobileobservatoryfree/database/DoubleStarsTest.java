package com.sollazo.mobileobservatoryfree.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The star page's double-star rows (ConditionalOverviewView, DetailLoader): a star of the shipped star database is
// found in the WDS table by its Hipparcos number, with the other stars of its system
@RunWith(RobolectricTestRunner.class)
public class DoubleStarsTest {

	@Test
	public void mizarListsAlcorAtItsSeparationAndArcturusIsNoDouble() throws Exception {
		// Each test prepares the first-run data before it reads the shipped star database.
		FirstRunData.prepare();
		DataBaseStarsHelper stars = DataBaseStarsHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
		StarObject mizar = stars.getStarByHd(116656, null);
		assertEquals(65378, mizar.getHip());
		assertEquals(2.23, mizar.getMagnitude(), 0.01);
		assertTrue(stars.hasWdsEntry(mizar.getHip(), mizar.getHd(), mizar.getHr()));

		List<DoubleStar> system = stars.getDoubleStars(mizar);
		assertEquals(2, system.size());
		// The test does not rely on the order of the list: with two entries, Alcor is whichever
		// entry is not the primary.
		DoubleStar alcor = system.get(system.get(0).isPrimary ? 1 : 0);
		assertEquals("13239+5456", alcor.wdsId);
		assertEquals("Alcor", alcor.commonName);
		assertFalse(alcor.isPrimary);
		// Alcor stands 11.8' from Mizar at position angle 71 degrees
		assertEquals(709, alcor.sep, 3);
		assertEquals(71, alcor.pa, 2);
		assertEquals(2.2, alcor.mag1, 0.1);
		assertEquals(3.95, alcor.mag2, 0.1);

		StarObject arcturus = stars.getStarByHd(124897, null);
		// A single star has no WDS entry under any of its Hipparcos, HD or HR numbers.
		assertFalse(stars.hasWdsEntry(arcturus.getHip(), arcturus.getHd(), arcturus.getHr()));
	}

	// The star page's distance, from the shipped parallax: Sirius's 379.2 mas, 8.6 light years; no variable star
	@Test
	public void siriusStandsAtItsParallaxDistance() throws Exception {
		FirstRunData.prepare();
		StarObject sirius = DataBaseStarsHelper.Companion.getInstance(RuntimeEnvironment.getApplication()).getStarByHd(48915, null);
		// 1000 / 379.2 mas = 2.637 pc, and 2.637 × 3.2616 = 8.60 light years.
		assertEquals(8.6, sirius.getDistance(), 0.01);
		assertFalse(sirius.isVariableStar());
	}
}
