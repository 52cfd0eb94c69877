/*
 * Downloads a whitespace-separated solar data text and picks sunspot, solar flux and X-ray flux
 * values by their position from its end. start runs an AsyncTask whose background step submits the
 * HTTP read to a cached thread pool and waits up to 10 seconds for it. The result, or null on
 * timeout or error, is stored on the UI thread and passed to the listener. cancel stops both the
 * pool task and the AsyncTask.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SolarDataFetcher {

	public class SolarData {
		/**
		 * These values, and the empty xRayFlux, stay as they are when the response has fewer than
		 * 13 tokens.
		 */
		public double sunspots = -99.999f;
		public double solarFlux = -99.999f;
		public String xRayFlux = "";

		SolarData() {
		}

		SolarData(double sunspots_, double solarFlux_, String timestamp_) {
			sunspots = sunspots_;
			solarFlux = solarFlux_;
			xRayFlux = timestamp_;
		}

		/**
		 * onPostExecute stores a copy, so the listener never receives the object built on the pool
		 * thread.
		 */
		SolarData copy() {
			return new SolarData(sunspots, solarFlux, xRayFlux);
		}
	}

	protected class FetchTask extends AsyncTask<Void, Void, SolarData> {

		@Override
		protected SolarData doInBackground(Void... params) {
			fetch(DataServer.resolve(null, "http://solar.example/data/solardata.txt"));
			try {
				// IOExceptions already yield null inside call. Other exceptions thrown there, such
				// as a NumberFormatException, arrive wrapped in ExecutionException and also give
				// null.
				return future.get(10, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(SolarData result) {
			// A failed fetch replaces any earlier data with null, so the listener can receive
			// null.
			if (result != null)
				data = result.copy();
			else
				data = null;
			notifyListener();
		}

	}

	public interface SolarDataListener {
		void onSolarDataReady(SolarData data_);
	}

	private SolarData data = new SolarData();
	private final SolarDataListener listener;
	private FetchTask task = null;

	Future<SolarData> future;
	final ExecutorService executor = Executors.newCachedThreadPool(Executors
			.defaultThreadFactory());

	public SolarDataFetcher(SolarDataListener listener_) {
		listener = listener_;
	}

	private void fetch(final String url) {
		future = executor.submit(new Callable<SolarData>() {
			@Override
			public SolarData call() {
				URLConnection connection;
				try {
					final SolarData result = new SolarData();
					final URL u = new URL(url);
					connection = u.openConnection();
					// Connect timeout 3 s and read timeout 2 s, both below the 10 s wait in
					// doInBackground.
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(2000);
					connection.connect();
					final InputStream stream = new BufferedInputStream(connection.getInputStream());
					String response = "";
					final byte[] buffer = new byte[200];
					int r = 0;
					// Reads 200-byte chunks until end of stream, decoding each chunk on its own
					// with the platform default charset.
					while ((r = stream.read(buffer)) >= 0)
						response += new String(buffer, 0, r);
					stream.close();
					final String[] parts = response.split("\\s+");

					// values are located relative to the end of the response
					int i = parts.length - 12;
					// Requires i ≥ 1, that is at least 13 tokens. With 20 tokens, i = 8 gives
					// sunspots from parts[8], solar flux from parts[7] and X-ray flux from
					// parts[12].
					if (i >= 0 && (i - 1) >= 0 && (i + 4) >= 0) {
						result.sunspots = Double.parseDouble(parts[i]);
						result.solarFlux = Double.parseDouble(parts[i - 1]);
						result.xRayFlux = parts[i + 4];
					}

					return result;
				} catch (final IOException e) {
					Log.d("exception", e.toString());
					return null;
				}
			}
		});
	}

	/**
	 * A cancelled AsyncTask does not run onPostExecute, so the listener gets no callback for that
	 * run.
	 */
	public void cancel() {
		if (future != null)
			future.cancel(true);
		if (task != null)
			task.cancel(true);
	}

	public void notifyListener() {
		listener.onSolarDataReady(data);
	}

	/**
	 * Each call creates a new task and replaces the stored reference, so cancel reaches only the
	 * latest one.
	 */
	public void start() {
		task = new FetchTask();
		task.execute();
	}
}
