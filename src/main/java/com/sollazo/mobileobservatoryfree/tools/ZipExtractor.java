/*
 * Extracts the entries of a zip file into a target folder, then deletes the zip. Entries whose
 * canonical path falls outside the folder are skipped. Missing parent folders are created before
 * each file is written.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	/**
	 * Copies the current entry until read returns -1, which ends this entry rather than the
	 * archive; an existing file at path is overwritten.
	 */
	private void extractEntry(ZipInputStream zis, String path) throws IOException {

		final BufferedOutputStream bufout = new BufferedOutputStream(new FileOutputStream(path));
		final byte[] buffer = new byte[4096];

		int size;
		while ((size = zis.read(buffer)) != -1)
			bufout.write(buffer, 0, size);
		bufout.close();
	}

	public void unzip(Context context, String zpath, String upath) throws IOException {

		File dir = new File(upath);
		if (!dir.exists()) dir.mkdir();
		// The trailing separator stops a sibling folder whose name merely starts with the target
		// name from passing the prefix check below.
		final String targetDir = dir.getCanonicalPath() + File.separator;

		ZipInputStream zis = new ZipInputStream(new FileInputStream(zpath));

		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {

			String filename = upath + File.separator + entry.getName();
			Log.d("unzip", filename);
			// skip entries that would end up outside the target folder
			if (!new File(filename).getCanonicalPath().startsWith(targetDir)) {
				zis.closeEntry();
				continue;
			}
			if (!entry.isDirectory()) {
				// Parent folders are created because a file entry can come before, or without, its
				// directory entry.
				new File(filename).getParentFile().mkdirs();
				extractEntry(zis, filename);
			} else {
				File d = new File(filename);
				d.mkdir();
			}
			zis.closeEntry();
		}
		zis.close();

		// The zip is deleted only after every entry has been processed; an IOException earlier
		// leaves it in place.
		File fileZip = new File(zpath);
		fileZip.delete();
	}
}
