package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.tools.DataServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.DownloadServer;

// J41: the live Sun image (widgets, Sun pages) comes from the server of the base-address setting, is cached at the
// asked resolution, and is served from the cache while it is young enough
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureLoaderTest {

	private HttpServer server;

	@After
	public void stop() {
		System.clearProperty(DataServer.BASE_ADDRESS_PREFERENCE);
		if (server != null)
			server.stop(0);
	}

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
		server = DownloadServer.start(0, new File("stubs/server/files"), new File("src/main/assets/databases"));
		System.setProperty(DataServer.BASE_ADDRESS_PREFERENCE, "http://localhost:" + server.getAddress().getPort());
		TextureLoader loader = new TextureLoader(RuntimeEnvironment.getApplication());
		loader.setImageSource(ImageSource.SDOVisible);
		loader.setResolution(64);

		String path = loadAndWait(loader);
		assertNotNull(path);
		Bitmap image;
		try (java.io.InputStream in = new java.io.FileInputStream(path)) {
			image = BitmapFactory.decodeStream(in);
		}
		assertEquals(64, Math.max(image.getWidth(), image.getHeight()));

		// a second load within the maximum age is answered from the cache, without the server
		server.stop(0);
		server = null;
		long cached = new File(path).lastModified();
		assertTrue(loader.isCacheValid());
		assertEquals(path, loadAndWait(loader));
		assertEquals(cached, new File(path).lastModified());
	}
}
