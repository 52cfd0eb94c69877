package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.database.FeatureAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J44: the upgrade offer of a Pro-only feature sends the Pro version's store page and unlocks nothing in the free build
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogFragmentTest {

	@Test
	public void downloadOpensTheProStorePageAndTheGatesStayClosed() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UpgradeDialogFragment dialog = UpgradeDialogFragment.Companion.newInstance();
		dialog.show(activity.getSupportFragmentManager(), UpgradeDialogFragment.Companion.getDialogTag());
		shadowOf(Looper.getMainLooper()).idle();

		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.parse("market://details?id=com.sollazo.mobileobservatorypro"), sent.getData());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("LastRewardTime"));
		assertFalse(FeatureAccess.isFullVersion(activity));
		assertFalse(FeatureAccess.isUnlocked(activity));
	}
}
