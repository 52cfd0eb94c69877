package com.sollazo.mobileobservatoryfree.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.DownloadServer;

// The solar data download goes through the base-address setting to the download stand-in and reads the day's values
@RunWith(RobolectricTestRunner.class)
public class SolarDataDownloadTest {

	private HttpServer server;

	@After
	public void stop() {
		System.clearProperty(DataServer.BASE_ADDRESS_PREFERENCE);
		if (server != null)
			server.stop(0);
	}

	@Test
	public void readsTheDaysSunspotNumberFluxAndXRayBackgroundFromTheServerOfTheSetting() throws Exception {
		File files = new File("stubs/server/files");
		server = DownloadServer.start(0, files, new File("src/main/assets/databases"));
		System.setProperty(DataServer.BASE_ADDRESS_PREFERENCE, "http://localhost:" + server.getAddress().getPort());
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
