package com.sollazo.mobileobservatoryfree.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.tools.DownloadServerRule;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RobolectricTestRunner;

// The sky view's menu item "sound scape" asks to download the ambient sounds; after "yes" the archive comes from the server of
// the base-address setting, is unpacked, and the sound scape is switched on and plays
@RunWith(RobolectricTestRunner.class)
public class SoundDownloaderTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	@Test
	public void confirmedSoundsAreDownloadedAndUnpacked() throws Exception {
		File files = DownloadServerRule.FILES;
		// the host's media decoder, which Robolectric lacks: each sound file opens as a clip of a minute
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		MobileObservatoryNew activity = AppPages.start();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// the sky view's menu item "sound scape", the sounds not yet downloaded
		AppPages.open(activity, R.id.SkyView);
		((SkyViewFragment) activity.getSupportFragmentManager().findFragmentByTag("SkyView"))
				.onOptionsItemSelected(new RoboMenuItem(R.id.TogglePlaySoundScape));
		// Running the looper makes the yes/no prompt appear as a fragment that can be found by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainView");
		prompt.getDialog().findViewById(R.id.buttonOk).performClick();
		// The sound-scape flag is switched on only after the download and unpacking. Polling
		// allows up to 200 rounds, at least 10 s.
		for (int i = 0; i < 200 && !preferences.getBoolean("preferenceSoundScape", false); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(preferences.getBoolean("SoundsDownloadedPreference", false));
		assertTrue(preferences.getBoolean("preferenceSoundScape", false));
		// the sky view starts the soundscape: its day or its night loop plays
		boolean playing = false;
		// The player list and the players are private fields, read by reflection. Their names must
		// match the sound classes' fields.
		for (Object sound : (java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(com.sollazo.skyview.SoundManager.getInstance().getCurrent(), "soundEffects")) {
			android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(sound, "mediaPlayer");
			// It is enough for any one sound, the day loop or the night loop, to be playing.
			playing |= player != null && player.isPlaying();
		}
		assertTrue(playing);
		// Each archive entry must be unpacked under the files directory at the same relative path
		// and with its full size.
		try (ZipFile zip = new ZipFile(new File(files, "MobileObservatory/ambient_music.zip"))) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries()))
				assertTrue(entry.getName(), new File(activity.getFilesDir(), entry.getName()).length() == entry.getSize());
		}
	}
}
