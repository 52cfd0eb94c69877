/*
 * Shows Bluetooth devices as two-line rows of the platform's simple_list_item_2 layout, with the
 * device name above its address.
 */
package com.sollazo.mobileobservatoryfree.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The Bluetooth devices of the pairing dialog (paired or found), each shown by its name and address.
 */
public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

	public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
		// Naming text1 lets ArrayAdapter inflate or reuse the row and fill text1 with the device's
		// toString, which getView then overwrites.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, devices);
	}

	@SuppressLint("MissingPermission")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		BluetoothDevice device = getItem(position);
		TextView name = view.findViewById(android.R.id.text1);
		TextView address = view.findViewById(android.R.id.text2);
		// The name can be null for a device not yet named, leaving the first line empty.
		name.setText(device.getName());
		address.setText(device.getAddress());
		return view;
	}
}
