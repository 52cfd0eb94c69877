package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.tools.DownloadServerRule;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The live Sun image (widgets, Sun pages) comes from the server of the base-address setting, is cached at the
// asked resolution, and is served from the cache while it is young enough
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureLoaderTest {

	@Rule
	public final DownloadServerRule server = new DownloadServerRule();

	/**
	 * Returns the cached file path, or null if no callback arrives within 200 × 50 ms = 10 s.
	 */
	private static String loadAndWait(TextureLoader loader) throws InterruptedException {
		final String[] loaded = new String[1];
		loader.load(false, path -> loaded[0] = path);
		for (int i = 0; i < 200 && loaded[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return loaded[0];
	}

	@Test
	public void theSunImageIsDownloadedScaledAndCached() throws Exception {
		TextureLoader loader = new TextureLoader(RuntimeEnvironment.getApplication());
		loader.setImageSource(ImageSource.SDOVisible);
		loader.setResolution(64);

		String path = loadAndWait(loader);
		assertNotNull(path);
		Bitmap image;
		try (java.io.InputStream in = new java.io.FileInputStream(path)) {
			image = BitmapFactory.decodeStream(in);
		}
		// The longer side is scaled to the requested 64 px.
		assertEquals(64, Math.max(image.getWidth(), image.getHeight()));

		// a second load within the maximum age is answered from the cache, without the server
		server.stop();
		long cached = new File(path).lastModified();
		assertTrue(loader.isCacheValid());
		assertEquals(path, loadAndWait(loader));
		// An unchanged modification time shows the cached file was not rewritten.
		assertEquals(cached, new File(path).lastModified());
	}
}
