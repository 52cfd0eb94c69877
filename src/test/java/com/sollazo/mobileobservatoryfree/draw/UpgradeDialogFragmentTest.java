/*
 * In the free build, opening the augmented sky view from the drawer shows an upgrade dialog in
 * place of the page. The test presses the dialog's positive button and checks that it starts a
 * VIEW intent for the Pro package's store page. It then checks that no reward time was recorded
 * and that FeatureAccess reports neither the full version nor an unlock.
 */
package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewAugmentedFragment;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.database.FeatureAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The drawer's Pro-only augmented sky view offers the upgrade instead of the page; its button sends the Pro version's
// store page and unlocks nothing in the free build
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogFragmentTest {

	@Test
	public void downloadOpensTheProStorePageAndTheGatesStayClosed() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		AppPages.open(activity, R.id.AugmentedSkyView);
		// The frame must not hold the augmented fragment. The dialog is then found by the tag its
		// companion provides.
		assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SkyViewAugmentedFragment);
		UpgradeDialogFragment dialog = (UpgradeDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(UpgradeDialogFragment.Companion.getDialogTag());

		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's work run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The URI uses the market: scheme with the Pro package id, and is compared as a parsed
		// Uri.
		assertEquals(Uri.parse("market://details?id=com.sollazo.mobileobservatorypro"), sent.getData());
		// The absence of "LastRewardTime" shows that the click was not recorded as a reward.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("LastRewardTime"));
		assertFalse(FeatureAccess.isFullVersion(activity));
		assertFalse(FeatureAccess.isUnlocked(activity));
	}
}
