/*
 * Drives the backup and restore flow the way a user reaches it from the drawer's settings hub.
 * Three helpers share the dialog navigation: backupRestore opens the chooser, ticks boxes and
 * presses its button, and backup and restore then press the matching button in the dialog that
 * follows. The main looper is idled after every click so that posted dialog work runs before the
 * next lookup. Each test grants external-storage write permission, seeds data, backs it up,
 * changes or clears it, restores it, and checks that the original came back.
 */
package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.fragments.ObjectListsTest;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.SeenItList;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.io.File;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

// From the settings hub, the saved places, favourites, seen-it list and preferences are backed up to external storage and restored from there after they were changed
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreDialogTest {

	/**
	 * Returns the fragment tagged "BackupRestoreDialog", or null if nothing was shown under that
	 * tag. Boxes are only ever set checked, so any box checked by default stays checked.
	 */
	private static DialogFragment backupRestore(MobileObservatoryNew activity, int... boxes) throws Exception {
		// the drawer's settings hub, its "Backup / restore" item
		AppPages.open(activity, R.id.Preferences);
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PreferencesDialog")).getDialog()
				.findViewById(R.id.menuItemPreferencesBackupRestore).performClick();
		// Fragment transactions started by the click run on the main looper. Without idling,
		// findFragmentByTag would not yet see the chooser.
		shadowOf(Looper.getMainLooper()).idle();
		BackupRestoreDialog chooser = (BackupRestoreDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("RestoreSaveSettingsDialogFragment");
		// Each id passed in must be a CheckBox inside the chooser's dialog. Otherwise the cast or
		// the lookup fails.
		for (int box : boxes) ((CheckBox) chooser.getDialog().findViewById(box)).setChecked(true);
		chooser.getDialog().findViewById(R.id.buttonBackupRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BackupRestoreDialog");
	}

	/**
	 * Presses Backup, then idles so the write and its confirmation dialog happen before the caller
	 * checks anything.
	 */
	private static void backup(MobileObservatoryNew activity, int... boxes) throws Exception {
		backupRestore(activity, boxes).getDialog().findViewById(R.id.buttonBackup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Restore asks for confirmation first. The latest alert dialog is taken to be that prompt, and
	 * its positive button is pressed. The second idle lets the restore itself run.
	 */
	private static void restore(MobileObservatoryNew activity, int... boxes) throws Exception {
		backupRestore(activity, boxes).getDialog().findViewById(R.id.buttonRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedPlacesComeBackFromTheBackup() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		Application app = RuntimeEnvironment.getApplication();
		// The backup file is written to external storage, so the permission is granted before any
		// backup.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationDatabase places = LocationDatabase.getInstance(app);
		// One saved place is stored, so after the restore the table must hold exactly one row.
		places.saveLocation(FirstRunData.munich(), LocationDatabase.LocationTable.Saved);

		// This is the same sequence as backup(), written out so the confirmation dialog it leaves
		// can be checked right after.
		backupRestore(activity, R.id.checkBoxLocations).getDialog().findViewById(R.id.buttonBackup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The file name is appended to the directory string with no separator, so this path only
		// matches if getExternalDirectory already ends with one.
		assertTrue(new File(FileUtils.getExternalDirectory(app) + "favorite_location_backup.db").isFile());
		// The confirmation text is the SavedOnExternalStorage string formatted with the
		// Preferences string. It is read from the most recent alert dialog.
		assertEquals(app.getString(R.string.SavedOnExternalStorage, app.getString(R.string.Preferences)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The table is emptied and confirmed at zero, so the later count of one can only come from
		// the restore.
		places.clearTable(LocationDatabase.LocationTable.Saved);
		assertEquals(0, places.getLocations(LocationDatabase.LocationTable.Saved).size());

		restore(activity, R.id.checkBoxLocations);
		assertEquals(1, places.getLocations(LocationDatabase.LocationTable.Saved).size());
		assertEquals("Munich", places.getLocations(LocationDatabase.LocationTable.Saved).get(0).getName());
	}

	/** Jupiter a favourite and Saturn seen, backed up, both removed, restored: each is listed on its page again. */
	@Test
	public void favouriteAndSeenObjectComeBackOnTheirPages() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Both lists are fetched with the activity's date position before any change, and the same
		// instances are edited below.
		FavoritesList favourites = FavoritesList.getInstance(app, false, activity.getDatePosition());
		SeenItList seenIt = SeenItList.getInstance(app, false, activity.getDatePosition());
		CelestialObject jupiter = new Jupiter(), saturn = new SaturnPlanet();
		favourites.addFavorite(app, jupiter);
		// toggle flips membership. Here it marks Saturn as seen, and the second call below removes
		// it again, so the two calls must stay paired.
		seenIt.toggle(app, saturn);
		backup(activity, R.id.checkBoxFavoriteObjects, R.id.checkBoxSeenItList);

		// Both entries are removed before the restore, so the pages can only show them if the
		// restore brought them back.
		favourites.removeFavorite(app, jupiter);
		seenIt.toggle(app, saturn);
		restore(activity, R.id.checkBoxFavoriteObjects, R.id.checkBoxSeenItList);
		// Each page is expected to list exactly one name, matched by value against a one-element
		// list.
		assertEquals(List.of("Jupiter"), ObjectListsTest.open(activity, R.id.ObjectsFavorites));
		assertEquals(List.of("Saturn"), ObjectListsTest.open(activity, R.id.ObjectsSeenIt));
	}

	/** The preferences restored (the date format changed since the backup) give the format back and end in the app's restart. */
	@Test
	@SuppressWarnings("removal")
	public void preferencesRestoreEndsInTheRestart() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes synchronously, so the value is on disk before the backup copies the
		// preferences.
		prefs.edit().putString("preferenceDateFormatNew", "YearSlashMonthSlashDay").commit();
		backup(activity, R.id.checkBoxPreferences);

		// The format is changed after the backup, so the final assertion can tell the restored
		// value from the current one.
		prefs.edit().putString("preferenceDateFormatNew", "DayDotMonthDotYear").commit();
		// the test JVM lives on: System.exit is refused (MagicAppRestart logs that)
		SecurityManager previous = System.getSecurityManager();
		// The manager allows every permission, including replacing the manager itself, and refuses
		// only exit by throwing SecurityException. SecurityManager is deprecated for removal,
		// which is why the method suppresses "removal" warnings.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		// The finally block puts the previous manager back even if the restore throws, so later
		// tests in the same JVM can exit normally.
		try {
			restore(activity, R.id.checkBoxPreferences);
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals("YearSlashMonthSlashDay", prefs.getString("preferenceDateFormatNew", null));
		// The restart shows up as the next alarm scheduled through AlarmManager. Its
		// PendingIntent's saved intent must point at SplashScreen.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(SplashScreen.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
