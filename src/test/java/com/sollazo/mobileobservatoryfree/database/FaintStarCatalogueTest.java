/*
 * Downloads the faint-star archive through the test server rule, unpacks it where the star
 * catalogue database looks for its files, and reads one star back to check its catalogue numbers,
 * magnitude and spectral type. The steps depend on one another and must run in this order: prepare
 * first-run data, build the activity, download, unzip, check the file, then query.
 */
package com.sollazo.mobileobservatoryfree.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.tools.DataServer;
import com.sollazo.mobileobservatoryfree.tools.DownloadServerRule;
import com.sollazo.mobileobservatoryfree.tools.ZipExtractor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The faint star download (DownloadManager's star catalogue): the archive from the address of the base-address
// setting, unpacked into the databases folder as ExtractStarsTask does, is the catalogue StarCatalogDatabase reads
@RunWith(RobolectricTestRunner.class)
public class FaintStarCatalogueTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	@Test
	public void theDownloadedCatalogueHoldsTheFaintStars() throws Exception {
		FirstRunData.prepare();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The archive goes to the app's private files directory. REPLACE_EXISTING lets the copy
		// overwrite an archive left there by an earlier run instead of failing.
		File zip = activity.getFileStreamPath("faint_stars_new.zip");
		// The published address is passed through DataServer.resolve before it is opened, so the
		// request follows the base-address setting rather than the literal host.
		try (InputStream in = new URL(DataServer.resolve(activity, "https://zima.co/MobileObservatory/faint_stars_new.zip")).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The archive is unpacked into the directory that StarCatalogDatabase reports. That is
		// where isDatabaseFile looks next and where getInstance reads from.
		new ZipExtractor().unzip(activity, zip.toString(), StarCatalogDatabase.Companion.getExtractionDirectory(activity));
		// If the archive did not yield this database file, the query below would not be reading
		// the downloaded catalogue.
		assertTrue(StarCatalogDatabase.Companion.isDatabaseFile(activity, "faint_stars_new_10.db"));

		// HD 1256 (HIP 1331, magnitude 6.5, B6) in Cetus
		StarObject star = StarCatalogDatabase.Companion.getInstance(activity)
				.getStarById(2, new DatePositionModel(activity, null, true).getDatePosition());
		// The star is looked up by id 2. The magnitude is a double, so it is compared with a
		// tolerance of 0.01, while the catalogue numbers and spectral type must match exactly.
		assertEquals(1256, star.getHd());
		assertEquals(1331, star.getHip());
		assertEquals(6.5, star.getMagnitude(), 0.01);
		assertEquals("B6", star.getSpectralType());
	}
}
