package com.sollazo.mobileobservatoryfree.newlayout;

import android.preference.PreferenceManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sollazo.mobileobservatoryfree.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main window's banner asks AdMob for an ad; interstitials are paced (4 min) and never hold a page back. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerRequestedAndInterstitialPaced() throws Exception {
        // The time is taken before the start, so the splash screen's recorded time can be bounded
        // from below.
        long beforeSplash = System.nanoTime();
        MobileObservatoryNew main = AppPages.start();
        assertTrue(((AdView) main.findViewById(R.id.adView)).isLoading());
        // The interstitial is held in a private field and is read by reflection.
        Field field = MobileObservatoryNew.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(main);
        assertTrue(interstitial.isLoading());

        // SplashScreen marks an interstitial as shown 100 s before the start: the first may come 140 s after it
        long shown = PreferenceManager.getDefaultSharedPreferences(main).getLong("IntersitialAdShownTimeNano", 0L);
        // The start writes now − 100 s. With 4 min pacing, the first interstitial may therefore
        // come 240 − 100 = 140 s after the start.
        assertTrue(shown >= beforeSplash - 100_000_000_000L && System.nanoTime() - shown >= 100_000_000_000L);

        // no ad has come (no network here): the drawer page opens at once and no showing is recorded
        assertFalse(interstitial.isLoaded());
        main.onDrawerItemSelected(R.id.Twilight, 0);
        // The page switch happens at once, without waiting for an interstitial.
        assertEquals("Twilight", MobileObservatoryNew.Companion.getCurrentTag());
        AppPages.idle(10);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Twilight").isAdded());
        // An unchanged time shows that no interstitial was recorded as shown.
        assertEquals(shown, PreferenceManager.getDefaultSharedPreferences(main).getLong("IntersitialAdShownTimeNano", 0L));
    }
}
