package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// J40: from the settings hub, the saved places are backed up to external storage and restored from there after they were deleted
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreDialogTest {

	private static DialogFragment backupRestore(MobileObservatoryNew activity) throws Exception {
		// the drawer's settings hub, its "Backup / restore" item
		AppPages.open(activity, R.id.Preferences);
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PreferencesDialog")).getDialog()
				.findViewById(R.id.menuItemPreferencesBackupRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BackupRestoreDialog chooser = (BackupRestoreDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("RestoreSaveSettingsDialogFragment");
		((CheckBox) chooser.getDialog().findViewById(R.id.checkBoxLocations)).setChecked(true);
		chooser.getDialog().findViewById(R.id.buttonBackupRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BackupRestoreDialog");
	}

	@Test
	public void savedPlacesComeBackFromTheBackup() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationDatabase places = LocationDatabase.getInstance(app);
		places.saveLocation(FirstRunData.munich(), LocationDatabase.LocationTable.Saved);

		backupRestore(activity).getDialog().findViewById(R.id.buttonBackup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(FileUtils.getExternalDirectory(app) + "favorite_location_backup.db").isFile());
		assertEquals(app.getString(R.string.SavedOnExternalStorage, app.getString(R.string.Preferences)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		places.clearTable(LocationDatabase.LocationTable.Saved);
		assertEquals(0, places.getLocations(LocationDatabase.LocationTable.Saved).size());

		backupRestore(activity).getDialog().findViewById(R.id.buttonRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, places.getLocations(LocationDatabase.LocationTable.Saved).size());
		assertEquals("Munich", places.getLocations(LocationDatabase.LocationTable.Saved).get(0).getName());
	}
}
