/*
 * Drives the Bluetooth device choice from start to finish on Robolectric shadows. The test gives
 * the adapter permissions, an enabled state and one bonded device. It starts a web-view activity
 * and hands it the result of request 10. It then reads the dialogs that appear, taps the device
 * and confirms the save. The main looper is idled after each action so that work posted to it runs
 * before the next check. The last check reads the default shared preferences under the key
 * BluetoothDevice.
 */
package com.sollazo.mobileobservatoryfree.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

// Once Bluetooth is switched on (result of request 10), an activity of the app lists the paired devices,
// starts the discovery, and a tapped device is connected to and, on "Yes", saved as the device to connect to
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceDialogTest {

	@Test
	public void enabledBluetoothListsPairedDeviceAndSavesTheChosenOne() throws Exception {
		FirstRunData.prepare();
		Application app = RuntimeEnvironment.getApplication();
		// Both the older and the newer Bluetooth permissions are granted, so the outcome does not
		// hang on which set the code checks.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// This address is the string expected in the preferences at the end.
		BluetoothDevice mount = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(mount).setName("NexStar SE");
		shadowOf(adapter).setBondedDevices(Collections.singleton(mount));

		// The activity is built with a WebPageAddress extra, and setup() takes it through create,
		// start and resume.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("WebPageAddress", "http://www.spaceweather.com/"))
				.setup().get();
		// Request code 10 with RESULT_OK stands for the user having switched Bluetooth on.
		shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();

		assertTrue(adapter.isDiscovering());
		AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(devices.isShowing());
		ListView paired = devices.findViewById(R.id.listView);
		assertEquals(1, paired.getAdapter().getCount());
		// A ListView only creates child views once it is measured and laid out. Without these two
		// calls, getChildAt(0) would be null.
		paired.measure(0, 0);
		paired.layout(0, 0, 480, 800);
		TextView name = paired.getChildAt(0).findViewById(android.R.id.text1);
		assertEquals("NexStar SE", name.getText().toString());

		paired.performItemClick(paired.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		// The latest dialog is now the save question raised by the tap, not the device list.
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.SaveBluetoothDevice), shadowOf(save).getMessage().toString());
		// The positive button is the "Yes" that stores the device's address.
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("00:11:22:33:AA:BB",
				PreferenceManager.getDefaultSharedPreferences(app).getString("BluetoothDevice", null));
	}
}
