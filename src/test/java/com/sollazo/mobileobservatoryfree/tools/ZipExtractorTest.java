/*
 * Builds a small zip in the app's files folder holding a folder entry, a file entry and one entry
 * whose path climbs above the target, then unzips it into a subfolder. It checks that the file's
 * content arrives, that the climbing entry is not written next to the folder, that the zip itself
 * is gone afterwards and that the target folder exists.
 */
package com.sollazo.mobileobservatoryfree.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

	@Test
	public void unzipsADownloadIntoTheFolderAndDropsEntriesThatLeaveIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File zip = new File(context.getFilesDir(), "catalog.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("stars/"));
			out.putNextEntry(new ZipEntry("stars/faint.txt"));
			out.write("Sirius".getBytes(StandardCharsets.UTF_8));
			// ../escaped.txt resolves to the files folder itself, outside catalog, which is where
			// the assert below looks for it.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(context.getFilesDir(), "catalog");

		// The target folder is not created beforehand; the unzip call must create it.
		new ZipExtractor().unzip(context, zip.getPath(), dir.getPath());

		assertEquals("Sirius", new String(Files.readAllBytes(new File(dir, "stars/faint.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(context.getFilesDir(), "escaped.txt").exists());
		assertFalse(zip.exists());
		assertTrue(dir.isDirectory());
	}
}
