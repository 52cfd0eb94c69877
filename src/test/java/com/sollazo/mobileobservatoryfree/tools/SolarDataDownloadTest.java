package com.sollazo.mobileobservatoryfree.tools;

import static org.junit.Assert.assertEquals;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.SunDataView;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The drawer's Sun page fetches the solar data through the base-address setting from the download stand-in and
// shows the day's sunspot number, radio flux and X-ray background
@RunWith(RobolectricTestRunner.class)
public class SolarDataDownloadTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	@Test
	public void sunPageShowsTheDaysSunspotNumberFluxAndXRayBackgroundFromTheServerOfTheSetting() throws Exception {
		File files = DownloadServerRule.FILES;
		List<String> lines = Files.readAllLines(new File(files, "data/solardata.txt").toPath(), StandardCharsets.UTF_8);
		// the last day: flux 117, sunspot number 68, X-ray background A9.3
		String[] day = lines.get(lines.size() - 1).trim().split("\\s+");

		MobileObservatoryNew main = AppPages.start();
		AppPages.open(main, R.id.Sun);
		String shown = "";
		for (int i = 0; i < 100 && !shown.contains(day[8]); i++) {
			AppPages.idle(1);
			shown = AppPages.texts(AppPages.find(main.findViewById(R.id.frame), SunDataView.class));
		}
		// the visible spots: the sunspot number / 15
		assertEquals(day[4] + "\nSunspot number\n" + Math.round(Integer.parseInt(day[4]) / 15.0) + "\nVisible sunspots\n"
				+ day[8] + "\nX-ray flux\n" + Double.parseDouble(day[3]) + "\nRadio flux\n", shown);
	}

	// with the server gone the Sun page's image downloads fail: its refresh button stops turning all the same
	@Test
	public void sunPageRefreshStopsWhenTheImagesFail() throws Exception {
		server.stop();
		MobileObservatoryNew main = AppPages.start();
		AppPages.open(main, R.id.Sun);
		android.view.View refresh = main.findViewById(R.id.ephemerisInformationSectionViewSunDataView).findViewById(R.id.imageViewRefresh);
		for (int i = 0; i < 100 && refresh.getAnimation() != null; i++)
			AppPages.idle(1);
		assertEquals(null, refresh.getAnimation());
	}
}
