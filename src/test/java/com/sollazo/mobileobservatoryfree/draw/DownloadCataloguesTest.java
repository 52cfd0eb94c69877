package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.tools.DownloadServerRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Behind the reward gate, the downloads dialog lists the free data sets; a tap on the artificial satellites
// fetches their elements from the server of the base-address setting, and the satellites stay locked without a reward
@RunWith(RobolectricTestRunner.class)
public class DownloadCataloguesTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	@Test
	public void satelliteElementsAreDownloadedFromTheSetServer() throws Exception {
		// The downloaded file must match the copy in this folder byte for byte.
		File files = DownloadServerRule.FILES;
		FirstRunData.prepare();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// the drawer's Downloads item opens this dialog only after a rewarded ad: no reward is recorded
		assertFalse(MobileObservatoryNew.Companion.hasRewardActive(PreferenceManager.getDefaultSharedPreferences(activity), 1));

		DatePositionModel model = new DatePositionModel(activity, null, true);
		// The manager is created and resumed before the dialog is shown, with the same model and
		// date position the dialog gets.
		DownloadManager.getInstance(activity, model.getDatePosition(), activity.getSupportFragmentManager(), model)
				.resume(activity, model.getDatePosition());
		DownloadCataloguesDialogFragment dialog = DownloadCataloguesDialogFragment.newInstance(model);
		dialog.setDatePosition(model.getDatePosition());
		dialog.show(activity.getSupportFragmentManager(), "DownloadCataloguesDialogFragment");
		shadowOf(Looper.getMainLooper()).idle();

		SubMenuDownloadStructure menu = dialog.getDialog().findViewById(R.id.subMenuStructureDownloads);
		ViewGroup items = menu.findViewById(R.id.linearLayoutSubItems);
		// The free build lists exactly three data sets, so a fourth one fails this check.
		assertEquals(3, items.getChildCount());
		// the free build's three: minor planets and comets, artificial satellites, object descriptions
		int[] titles = {R.string.MinorPlanetsComets, R.string.ArtificialSatellites, R.string.ObjectDescriptions};
		for (int i = 0; i < 3; i++)
			assertTrue(AppPages.texts(items.getChildAt(i)).startsWith(activity.getString(titles[i])));
		// Index 1 is the artificial satellites, following the order of titles above.
		items.getChildAt(1).performClick();
		File elements = new File(FeatureAccess.getDataFilePath(activity));
		// The download runs off the main thread; this waits at most 200 × 50 ms = 10 s, idling the
		// looper so completion callbacks run.
		for (int i = 0; i < 200 && !FeatureAccess.isEnabled(activity); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertArrayEquals(Files.readAllBytes(new File(files, "MobileObservatory/norad_visual.txt").toPath()),
				Files.readAllBytes(elements.toPath()));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ArtificialSatellites", false));
		// The elements are present and their setting is on, yet without a reward the feature stays
		// locked.
		assertFalse(FeatureAccess.isUnlocked(activity));
	}
}
