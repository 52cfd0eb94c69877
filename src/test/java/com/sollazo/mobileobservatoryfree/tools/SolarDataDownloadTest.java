package com.sollazo.mobileobservatoryfree.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// The solar data download goes through the base-address setting to the download stand-in and reads the day's values
@RunWith(RobolectricTestRunner.class)
public class SolarDataDownloadTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	@Test
	public void readsTheDaysSunspotNumberFluxAndXRayBackgroundFromTheServerOfTheSetting() throws Exception {
		File files = DownloadServerRule.FILES;
		List<String> lines = Files.readAllLines(new File(files, "data/solardata.txt").toPath(), StandardCharsets.UTF_8);
		String[] day = lines.get(lines.size() - 1).trim().split("\\s+");

		final SolarDataFetcher.SolarData[] received = new SolarDataFetcher.SolarData[1];
		new SolarDataFetcher(data -> received[0] = data).start();
		for (int i = 0; i < 100 && received[0] == null; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(received[0]);
		assertEquals(Double.parseDouble(day[4]), received[0].sunspots, 0.0);
		assertEquals(Double.parseDouble(day[3]), received[0].solarFlux, 0.0);
		assertEquals(day[8], received[0].xRayFlux);
	}
}
