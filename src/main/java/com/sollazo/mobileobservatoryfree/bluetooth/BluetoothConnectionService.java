/*
 * Runs a Bluetooth RFCOMM link as a small state machine (none, listen, connecting, connected)
 * guarded by the service's own lock. start opens an accept thread, connect starts a connect
 * thread, and whichever succeeds calls connected, which stops the others and hands the socket to a
 * connected thread that reads in a loop. Every state change and every read, write, device name and
 * failure goes to the handler as a message. When the connect or connected thread fails,
 * connectionFailed falls back to listening.
 */
package com.sollazo.mobileobservatoryfree.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A serial (RFCOMM) connection to a Bluetooth device such as a telescope mount: it waits for a device to
 * connect, or connects to one, then reads and writes bytes on its own threads. What happens is reported
 * to the activity's handler: 1 state change (arg1 the new state), 2 bytes read (arg1 their count, obj the
 * buffer), 3 bytes written (obj), 4 the connected device's name ("device_name"), 5 a message ("toast").
 */
@SuppressLint("MissingPermission")
public class BluetoothConnectionService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	private static final String TAG = "BluetoothConnection";
	private static final String SERVICE_NAME = "MobileObservatory";
	/** The serial port profile. */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	/**
	 * Written only under the service lock through setState.
	 */
	private int state;

	public BluetoothConnectionService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		this.state = STATE_NONE;
	}

	/**
	 * Notifies the handler on every call, even when the state does not change.
	 */
	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/** Waits for a device to connect. */
	public synchronized void start() {
		cancelConnecting();
		cancelConnected();
		// With no Bluetooth adapter no accept thread is made, yet the state still becomes listen.
		if (acceptThread == null && adapter != null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to a device (dropping any other connection). */
	public synchronized void connect(BluetoothDevice device) {
		// The accept thread is left running while connecting, so an incoming connection can still
		// win (see the accept loop).
		if (state == STATE_CONNECTING) {
			cancelConnecting();
		}
		cancelConnected();
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Keeps one link at a time: cancelling the accept thread from within that thread closes its
	 * server socket, which ends its loop.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnecting();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		android.os.Message message = handler.obtainMessage(MESSAGE_DEVICE_NAME);
		message.setData(bundle);
		handler.sendMessage(message);
		setState(STATE_CONNECTED);
	}

	/** Ends every connection and every wait. */
	public synchronized void stop() {
		cancelConnecting();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		setState(STATE_NONE);
	}

	/** Sends bytes to the connected device. */
	public void write(byte[] out) {
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block state changes.
		ConnectedThread thread;
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	private void cancelConnecting() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	private void report(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		android.os.Message message = handler.obtainMessage(MESSAGE_TOAST);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void connectionFailed(String text) {
		report(text);
		synchronized (this) {
			// Restarts listening only if the failing thread is still the current one; a thread
			// already replaced by connect or stopped by stop still reports its message but leaves
			// the state alone.
			if (state != STATE_NONE && (Thread.currentThread() == connectThread || Thread.currentThread() == connectedThread)) {
				start();
			}
		}
	}

	/** Waits for an incoming connection. */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;

		AcceptThread() {
			BluetoothServerSocket socket = null;
			try {
				socket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERIAL_PORT_UUID);
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "listen failed", e);
			}
			serverSocket = socket;
		}

		@Override
		public void run() {
			while (serverSocket != null && state != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					break;
				}
				if (socket != null) {
					synchronized (BluetoothConnectionService.this) {
						// Sockets arriving after a link is up or after stop are closed at once.
						if (state == STATE_LISTEN || state == STATE_CONNECTING) {
							connected(socket, socket.getRemoteDevice());
						} else {
							try {
								socket.close();
							} catch (IOException e) {
								Log.e(TAG, "close failed", e);
							}
						}
					}
				}
			}
		}

		void cancel() {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	/** Makes an outgoing connection. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private final BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
			BluetoothSocket created = null;
			try {
				created = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "socket failed", e);
			}
			socket = created;
		}

		@Override
		public void run() {
			// Discovery running during a connect attempt slows it, so it is stopped first.
			if (adapter != null) {
				adapter.cancelDiscovery();
			}
			try {
				if (socket == null) {
					throw new IOException("no socket");
				}
				socket.connect();
			} catch (IOException | SecurityException e) {
				cancel();
				connectionFailed("Unable to connect device");
				return;
			}
			// Cleared first so that connected, which cancels any connect thread, does not close
			// the socket just opened.
			synchronized (BluetoothConnectionService.this) {
				connectThread = null;
			}
			connected(socket, device);
		}

		void cancel() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	/** Reads and writes on an open connection. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream input;
		private final OutputStream output;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams failed", e);
			}
			input = in;
			output = out;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			// If the streams could not be opened the thread ends at once without reporting.
			while (input != null) {
				try {
					int bytes = input.read(buffer);
					if (bytes < 0) {
						throw new IOException("closed");
					}
					// The buffer is reused by the next read, so the handler gets a copy; arg1
					// tells how many of its bytes are valid.
					handler.obtainMessage(MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
				} catch (IOException e) {
					connectionFailed("Device connection was lost");
					break;
				}
			}
		}

		void write(byte[] bytes) {
			try {
				// A null output stream shows up as a NullPointerException and is only logged, like
				// an I/O error.
				output.write(bytes);
				handler.obtainMessage(MESSAGE_WRITE, -1, -1, bytes).sendToTarget();
			} catch (IOException | NullPointerException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
