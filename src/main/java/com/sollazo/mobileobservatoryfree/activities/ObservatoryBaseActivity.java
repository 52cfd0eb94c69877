/*
 * Provides the shared base for observatory screens: onCreate sets up a fullscreen window, the
 * date/position controller, the font scale, keep-screen-on, push topics and the app locale. The
 * activity keeps a DatePositionModel controller and a copied DatePosition, which it replaces each
 * time the controller reports a toggled object through this class's listener callback. Public
 * View-taking methods shift or reset the controller's time, or open the date/time dialog.
 * Bluetooth runs only after an activity result with request code 10: bonded devices are listed,
 * discovery adds others through deviceFoundReceiver, and a chosen device gets a new
 * BluetoothConnectionService whose messages return through messageHandler. Subclasses must call
 * setContentView before initTimeButtons, which also registers the preference listener that
 * onDestroy removes.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.bluetooth.BluetoothConnectionService;
import com.sollazo.mobileobservatoryfree.bluetooth.DeviceListAdapter;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.draw.TimeChangeButtonsView;
import com.sollazo.mobileobservatoryfree.draw.TimeDateSetterDialog;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.fragments.FontSizeDialogFragment;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.skyview.PreferenceSlider;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Registers itself with the controller in onCreate and with the shared preferences in
 * initTimeButtons, so both callbacks below only fire after those steps.
 */
public abstract class ObservatoryBaseActivity extends AppCompatActivity implements ObjectToggleListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Backs pairedDevicesAdapter; scanForDevices refills it from the bonded set before each
     * dialog, and connectToSavedDevice searches it for the saved address.
     */
    private final ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    /**
     * Backs discoveredDevicesAdapter; it is emptied at each scan and grown by the receiver, so the
     * adapter only needs notifyDataSetChanged to show new entries.
     */
    private final ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    protected Bundle intentExtras;

    protected SharedPreferences preferences;
    protected TimeChangeButtonsView timeChangeButtons;
    /**
     * Holds the live date and position; built from savedInstanceState in onCreate and written back
     * in onSaveInstanceState.
     */
    protected DatePositionModel observatoryController;
    /**
     * Stays null until onCreate copies the controller's DatePosition; onObjectToggled later swaps
     * in a new copy.
     */
    protected DatePosition observatoryModel = null;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Registered in onCreate for four Bluetooth actions, but only ACTION_FOUND is handled; the
     * state-change and discovery start/finish broadcasts reach it and are ignored.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already in the first list, and devices that report no name
                // are not offered at all.
                if (!pairedDevices.contains(device) && device.getName() != null) {
                    discoveredDevices.add(device);

                    showToast("Found device " + device.getName());

                    final String deviceAddress = preferences.getString("BluetoothDevice", null);
                    // A newly found device whose address matches the saved one is connected at
                    // once, without the user picking it; any other device only refreshes the list.
                    if (device.getAddress().equals(deviceAddress)) {
                        connectToDevice(device);
                    } else {
                        // The adapter exists only after showBluetoothDialog has run, so discovery
                        // results that arrive before the dialog are kept in the list but not
                        // redrawn.
                        if (discoveredDevicesAdapter != null) {
                            discoveredDevicesAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    };

    private DeviceListAdapter pairedDevicesAdapter;
    private DeviceListAdapter discoveredDevicesAdapter;
    private AlertDialog pairingDialog;
    /**
     * Receives messages from BluetoothConnectionService on the main thread, so the toasts and the
     * dialog dismissal here can touch the UI directly.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // what 3 logs the whole byte array under "Write"; what 2 logs only the first arg1
            // bytes under "Read"; what 1 dismisses the pairing dialog only when arg1 is 3; what 4
            // and 5 show a toast from the message's Bundle; other values are ignored.
            switch (msg.what) {
                case 3:
                    final byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    final String writeMessage = new String(writeBuf);
                    Log.d("Write", writeMessage);
                    break;
                case 2:
                    final byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    final String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.d("Read", readMessage);
                    break;
                case 1:
                    if (msg.arg1 == 3) {
                        if (pairingDialog != null) {
                            pairingDialog.dismiss();
                        }
                    }
                    break;
                case 4:
                    final String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(ObservatoryBaseActivity.this, "Connected to " + mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    Toast.makeText(ObservatoryBaseActivity.this, msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    protected BluetoothConnectionService bluetoothService;

    /**
     * Defaults to keeping the screen on when the preference has never been set; any exception from
     * the window is swallowed, so the flag simply stays unchanged.
     */
    private void applyKeepScreenOn() {
        try {
            if (preferences.getBoolean("preferenceKeepScreenOn", true)) {
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Returns without a dialog when the device is already the saved one, so reconnecting to a
     * known device never asks again.
     */
    private void askToSaveDevice(final BluetoothDevice device) {
        final String deviceAddress = device.getAddress();
        final String savedDeviceAddress = preferences.getString("BluetoothDevice", null);
        if (savedDeviceAddress != null && savedDeviceAddress.equals(deviceAddress)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must answer Yes or No.
        builder.setMessage(R.string.SaveBluetoothDevice)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("BluetoothDevice", deviceAddress);
                        // commit writes synchronously, so the address is on disk before the dialog
                        // closes.
                        editor.commit();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        // Putting null removes the key, so after No the saved-device lookups in
                        // connectToSavedDevice and the receiver find no match.
                        editor.putString("BluetoothDevice", null);
                        editor.commit();
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

        // Shown after alert.show(), since the overlay is placed over a dialog that is already on
        // screen.
        final NightLayout nightLayout = new NightLayout(this, null);
        nightLayout.showOverDialog(alert);
    }

    /**
     * The stored slider value is an index into FontSizeDialogFragment.fontScales, defaulting to
     * index 3. scaledDensity is recomputed from it: if the entry were 1.2 on a screen with density
     * 2.0, text would scale by 2.4.
     */
    private void applyFontScale(final Configuration configuration) {
        configuration.fontScale = FontSizeDialogFragment.fontScales[preferences.getInt(
                PreferenceSlider.GeneralFontSize.getKey(), 3)];
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Pushes the changed configuration into the base context's resources so later layout and
        // text inflation use the new scale.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Every call creates a fresh service bound to messageHandler; the earlier bluetoothService
     * reference is simply replaced.
     */
    private void connectToDevice(final BluetoothDevice device) {

        bluetoothService = new BluetoothConnectionService(this, messageHandler);

        bluetoothService.connect(device);

        // Stopping discovery here means no further ACTION_FOUND match can start a second
        // connection.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        askToSaveDevice(device);
    }

    /**
     * With no saved address, equals(null) is false for every device, so the method returns false
     * and the caller shows the picker dialog.
     */
    private boolean connectToSavedDevice() {
        final String deviceAddress = preferences.getString("BluetoothDevice", null);
        for (final BluetoothDevice d : pairedDevices) {
            if (d.getAddress().equals(deviceAddress)) {
                connectToDevice(d);
                return true;
            }
        }
        return false;
    }

    /**
     * Scanning starts only when request code 10 comes back with RESULT_OK; a cancelled result or
     * any other code does nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 10) {
                    Log.d("Bluetooth", "activated");
                    scanForDevices();
                }
                break;

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: the controller is built from savedInstanceState before its DatePosition
     * is copied, and preferences must be loaded before the keep-screen-on, font-scale and language
     * steps read them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("AbstractMobileObservatoryFrame:onCreate", "start ");
        JodaTimeAndroid.init(this);
        intentExtras = getIntent().getExtras();
        // A rotation or restore therefore starts from the saved date rather than from a fresh one.
        observatoryController = new DatePositionModel(this, savedInstanceState, true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }


        observatoryModel = observatoryController.getDatePosition().copy();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers onObjectToggled so observatoryModel can be replaced later; onDestroy removes
        // it again.
        observatoryController.addListener(this);
        // Seeds the coordinates manager with the copy taken above rather than with the
        // controller's own instance.
        ObjectCoordinatesManager.getInstance(this, observatoryModel);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
        // activity lifetime, including while it is paused.
        registerReceiver(deviceFoundReceiver, filter);

        applyKeepScreenOn();

        applyFontScale(getResources().getConfiguration());

        // "default" means follow the device: with a German system locale, language becomes "de".
        String language = preferences.getString("preferenceLanguage", "default");
        if (Objects.equals(language, "default")) {
            language = Locale.getDefault().getLanguage();
        }

        // Push-Topics setzen
        String topicLanguage = language;
        // Only "en" and "de" get their own topics; any other language, for example "fr",
        // subscribes to "alertsen" and "allen", while the UI locale below still uses "fr".
        if (!Objects.equals(language, "en") && !Objects.equals(language, "de")) {
            topicLanguage = "en";
        }

        // Old topics are cleared before subscribing, so a change of language does not leave the
        // previous language's topics active. Any failure is only printed, so onCreate still goes
        // on to set the locale.
        try {
            PushTopicManager.init(this);
            PushTopicManager.unsubscribeAll();

            PushTopicManager.subscribe("alerts" + topicLanguage);
            PushTopicManager.subscribe("all" + topicLanguage);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Set the locale
        final Resources resources = getBaseContext().getResources();
        // Copies the current configuration so that only the locale changes; the font scale applied
        // above is kept.
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Undoes the registrations made in onCreate and initTimeButtons, then releases the time
     * buttons if a subclass created them.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(deviceFoundReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        observatoryController.removeListener(this);
        if (timeChangeButtons != null) {
            timeChangeButtons.release();
        }
        super.onDestroy();
    }

    @Override
    public void onObjectToggled(final DatePosition model, final boolean addedOrRemoved) {
        observatoryModel = model.copy();
    }

    /**
     * Stops discovery and the connection service whenever the activity leaves the foreground;
     * onResume restarts the service only if one was created before.
     */
    @Override
    protected void onPause() {

        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        if (bluetoothService != null) {
            bluetoothService.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("AbstractMobileObservatoryFrame:onResume", "start");

        super.onResume();
        if (bluetoothService != null) {
            Log.d("AbstractMobileObservatoryFrame:onResume", "bluetoothService");
            // start() is called only when getState() reports 0, so a service already in another
            // state is left alone.
            if (bluetoothService.getState() == 0) {
                // Start the Bluetooth services
                bluetoothService.start();
            }
        }

        // If the controller cannot resume, the activity closes instead of showing stale data.
        try {
            observatoryController.resume(this, true);
        } catch (final Exception e) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // The controller writes its date and then its state into the same Bundle that onCreate
        // later passes to the DatePositionModel constructor.
        super.onSaveInstanceState(savedInstanceState);

        Log.d("AbstractMobileObservatoryFrame:onSaveInstanceState", "start");

        observatoryController.saveDate(savedInstanceState);
        observatoryController.saveState(savedInstanceState);

        Log.d("AbstractMobileObservatoryFrame:onSaveInstanceState", "finished");
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // Reapplied for every changed key, not only the keep-screen-on one; the call is cheap and
        // idempotent.
        applyKeepScreenOn();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The adapter is fetched here rather than in onCreate, so bluetoothAdapter stays null until
     * the first scan and the null checks in onPause and connectToDevice skip it.
     */
    private void scanForDevices() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> foundDevices = bluetoothAdapter.getBondedDevices();

        // With no bonded devices the method stops after the toast: no discovery is started and no
        // dialog is shown.
        if (foundDevices == null || foundDevices.size() == 0) {
            showToast("No Paired Devices Found");
        } else {
            pairedDevices.clear();
            pairedDevices.addAll(foundDevices);

            discoveredDevices.clear();

            // Discovery runs in the background and reports devices to deviceFoundReceiver while
            // the dialog below is open.
            bluetoothAdapter.startDiscovery();

            if (foundDevices.size() > 0) {
                showBluetoothDialog();
            }
        }

    }

    /**
     * The fourteen time-step methods below take one View, the signature Android requires for XML
     * onClick handlers. Each passes a fixed signed amount to adjustField: one day, hour, month,
     * minute, millisecond span, week (seven days) or year.
     */
    public void setM1dListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.days(), -1, true);
    }

    public void setM1hListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.hours(), -1, true);
    }

    public void setM1mListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.months(), -1, true);
    }

    public void setM1minListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.minutes(), -1, true);
    }

    public void setM1sdListener(final View view) {
        // 86164091 ms is 23 h 56 min 4.091 s, so this step is 3 min 55.909 s shorter than a
        // 24-hour day.
        observatoryController.adjustField(this, DurationFieldType.millis(), -86164091, true);
    }

    public void setM1wListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.days(), -7, true);
    }

    public void setM1yListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.years(), -1, true);
    }

    public void setNowListener(final View view) {
        // The tip is shown only when its "NOW_BUTTON" key is still enabled; the time is reset
        // either way.
        TipOfTheDayDialogFragment.newInstance(R.string.NowButton, R.string.NowButtonHelp, "NOW_BUTTON")
                .showIfEnabled(getSupportFragmentManager(), "NOW_BUTTON",
                        this, "NOW_BUTTON");

        observatoryController.setToNow(this, true);
        showSetToCurrentTimeToast();
    }

    public void setP1dListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.days(), 1, true);
    }

    public void setP1hListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.hours(), 1, true);
    }

    public void setP1mListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.months(), 1, true);
    }

    public void setP1minListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.minutes(), 1, true);
    }

    public void setP1sdListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.millis(), 86164091, true);
    }

    public void setP1wListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.days(), 7, true);
    }

    public void setP1yListener(final View view) {
        observatoryController.adjustField(this, DurationFieldType.years(), 1, true);
    }

    /**
     * A saved device that is also bonded is connected at once, and the picker dialog is skipped
     * entirely.
     */
    private void showBluetoothDialog() {
        if (connectToSavedDevice()) {
            return;
        }

        final LayoutInflater li = LayoutInflater.from(this);

        final View cityPickupDialog = li.inflate(R.layout.bluetooth_list, null);
        final ListView listView = (ListView) cityPickupDialog.findViewById(R.id.listView);
        final ListView discoveredListView = (ListView) cityPickupDialog.findViewById(R.id.listViewDiscovered);

        // Both adapters wrap the activity's own lists, so the receiver's later additions show up
        // after notifyDataSetChanged.
        pairedDevicesAdapter = new DeviceListAdapter(this, pairedDevices);
        discoveredDevicesAdapter = new DeviceListAdapter(this, discoveredDevices);

        listView.setAdapter(pairedDevicesAdapter);
        discoveredListView.setAdapter(discoveredDevicesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Tapping either list connects at once; the dialog stays open until the service
                // sends the message that the handler uses to dismiss it.
                final BluetoothDevice device = pairedDevicesAdapter.getItem(position);
                connectToDevice(device);
            }
        });

        discoveredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                final BluetoothDevice device = discoveredDevicesAdapter.getItem(position);
                connectToDevice(device);
            }
        });

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(cityPickupDialog);

        // create alert dialog
        pairingDialog = alertDialogBuilder.create();

        // Touching outside closes the dialog; discovery continues until onPause or a connection
        // cancels it.
        pairingDialog.setCanceledOnTouchOutside(true);
        pairingDialog.show();

        final NightLayout nightLayout = new NightLayout(this, null);
        nightLayout.showOverDialog(pairingDialog);

    }

    public void showTabsMenu(final View view) {
    }

    private void showSetToCurrentTimeToast() {
        Toast.makeText(this,
                getString(R.string.SetToCurrentTime),
                Toast.LENGTH_LONG).show();
    }

    private void showTimeDateSetter() {
        // The date click and the time click open the same dialog, tagged
        // "TimeDateSetterDialogNew".
        TimeDateSetterDialog.newInstance(observatoryController, false)
                .show(getSupportFragmentManager(), "TimeDateSetterDialogNew");
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setDateClickListener(final View view) {
        showTimeDateSetter();
    }

    public void setTimeClickListener(final View view) {
        showTimeDateSetter();
    }

    // the names the shell (MobileObservatoryNew) reads these values under
    protected DatePositionModel getModel() {
        return observatoryController;
    }

    protected SharedPreferences getSharedPrefs() {
        return preferences;
    }

    public DatePosition getDatePosition() {
        return observatoryModel;
    }

    protected TimeChangeButtonsView getTimeChangeButtonsView() {
        return timeChangeButtons;
    }

    /**
     * Must run after the subclass's setContentView, because findViewById needs the layout and
     * attach is called on the result. This is also the only place the preference listener is
     * registered.
     */
    protected void initTimeButtons(final Bundle savedInstanceState) {
        timeChangeButtons = (TimeChangeButtonsView)findViewById(R.id.timeChangeButtonsView);
        preferences.registerOnSharedPreferenceChangeListener(this);
        timeChangeButtons.attach(observatoryController);
    }
}
