package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.tools.DataServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live image (Sun, aurora, ...) of an {@link ImageSource} into the app's cache and hands
 * the path of the cached file to its callback on the main thread. A cached copy younger than the
 * maximum age is used without a download; when the download fails the older copy is handed on,
 * and null when there is none.
 */
public class TextureLoader {

	public interface ImageCallback {
		void onImageLoaded(String path);
	}

	private static final String TAG = "TextureLoader";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageSource imageSource = ImageSource.SDOVisible;
	private String fileName;
	private int resolution;
	private float maxAgeHours = 1.0f;
	private volatile boolean cancelled;
	private volatile int generation;
	private Thread worker;

	public TextureLoader(Context context) {
		// The application context keeps the worker thread from holding on to an activity. The
		// given context is used only when there is none.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setImageSource(ImageSource imageSource) {
		this.imageSource = imageSource;
	}

	/** Name of the cached file; the source's own file name when not set. */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Largest side in pixels of the cached image; 0 keeps the downloaded size. */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	/** How many hours a cached image is shown before it is downloaded again. */
	public void setMaxAge(float hours) {
		this.maxAgeHours = hours;
	}

	public File getCacheFile() {
		String name = fileName != null ? fileName : imageSource.getFileName();
		if (resolution > 0) {
			// The size prefix keeps copies of different sizes apart: 512 and "sun.jpg" give
			// "512_sun.jpg".
			name = resolution + "_" + name;
		}
		return new File(context.getCacheDir(), name);
	}

	public boolean isCacheValid() {
		File file = getCacheFile();
		// An empty file never counts. With 1.0 hours the limit is 3,600,000 ms.
		return file.exists() && file.length() > 0
				&& System.currentTimeMillis() - file.lastModified() < (long) (maxAgeHours * 3600000.0f);
	}

	public void load(boolean forceRefresh, final ImageCallback callback) {
		cancelled = false;
		// Captured before the work starts. cancel() raises the generation, so the result of an
		// older load is dropped even after a new load has cleared the cancelled flag.
		final int gen = generation;
		final File file = getCacheFile();
		if (!forceRefresh && isCacheValid()) {
			deliver(callback, file.getAbsolutePath(), gen);
			return;
		}
		// Taken now, so setter calls made during the download do not change what this load fetches
		// or how it is scaled. The file was fixed just above.
		final ImageSource source = imageSource;
		final int size = resolution;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				try {
					if (download(source, size, file)) {
						path = file.getAbsolutePath();
					}
				} catch (Exception e) {
					Log.w(TAG, "download of " + source.getUrl() + " failed: " + e);
				}
				// When the download fails, any older copy is handed on, however old it is. The
				// path is null only when there is no copy at all.
				if (path == null && file.exists() && file.length() > 0) {
					path = file.getAbsolutePath();
				}
				deliver(callback, path, gen);
			}
		}, TAG);
		worker.start();
	}

	/** Stops a running download; its callback is not called any more. */
	public void cancel() {
		cancelled = true;
		generation++;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * Results always arrive on the main thread. The check runs there, so a cancel between post and
	 * run still suppresses the callback.
	 */
	private void deliver(final ImageCallback callback, final String path, final int gen) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && gen == generation) {
					callback.onImageLoaded(path);
				}
			}
		});
	}

	private boolean download(ImageSource source, int size, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(DataServer.resolve(context, source.getUrl())).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			// Any other status, redirects included, counts as a failure, and the loader falls back
			// to the cached copy.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			Bitmap bitmap;
			InputStream in = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// A load cancelled during decoding writes no file.
			if (bitmap == null || cancelled) {
				return false;
			}
			// Only shrinks, never enlarges. Example: 2048x1024 with size 512 gives scale 0.25 and
			// 512x256. max(1, ...) keeps a thin side from rounding to 0.
			if (size > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
				float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			// Written to a .part file and then renamed, so a reader never sees a half-written
			// image. The result of the rename is the result of the download.
			File tmp = new File(file.getParentFile(), file.getName() + ".part");
			OutputStream out = new FileOutputStream(tmp);
			try {
				bitmap.compress(source.getFormat(), 90, out);
			} finally {
				out.close();
			}
			return tmp.renameTo(file);
		} finally {
			connection.disconnect();
		}
	}

	public void setSource(ImageSource imageSource) {
		setImageSource(imageSource);
	}

	/** Stops a running load; its callback is not called any more. */
	public void release() {
		cancel();
	}

	/** Loads as load(forceRefresh, callback) and shows the progress view (when given) until the image arrives. */
	public void load(final android.view.View progressView, boolean forceRefresh, final ImageCallback callback) {
		if (progressView != null) {
			progressView.setVisibility(android.view.View.VISIBLE);
		}
		// The progress view is hidden inside the delivered callback, so it is hidden exactly when
		// a result (a path or null) is delivered.
		load(forceRefresh, new ImageCallback() {
			@Override
			public void onImageLoaded(String path) {
				if (progressView != null) {
					progressView.setVisibility(android.view.View.GONE);
				}
				if (callback != null) {
					callback.onImageLoaded(path);
				}
			}
		});
	}
}
