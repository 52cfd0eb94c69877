package com.sollazo.mobileobservatoryfree.tools;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.rules.ExternalResource;

import server.DownloadServer;

// Starts the download stand-in (stubs/server) on a free port, points the app's base-address setting at it, and stops
// it and puts the setting back after the test (the build sets it to a port of this machine where no server listens)
public class DownloadServerRule extends ExternalResource {

	public static final File FILES = new File("stubs/server/files");
	private HttpServer server;
	private String previous;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port; the real port is read back from the server's
		// address.
		server = DownloadServer.start(0, FILES, new File("src/main/assets/databases"));
		// Saved before it is overwritten so after() can restore it, or clear it if it was unset.
		previous = System.getProperty(DataServer.BASE_ADDRESS_PREFERENCE);
		System.setProperty(DataServer.BASE_ADDRESS_PREFERENCE, "http://localhost:" + server.getAddress().getPort());
	}

	@Override
	protected void after() {
		if (previous == null)
			System.clearProperty(DataServer.BASE_ADDRESS_PREFERENCE);
		else
			System.setProperty(DataServer.BASE_ADDRESS_PREFERENCE, previous);
		// stop() may already have run during the test; it nulls server, so calling it twice does
		// nothing.
		stop();
	}

	// Stops the server before the end of the test (the setting stays, so downloads fail)
	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}
}
