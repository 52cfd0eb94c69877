/*
 * Copies a database file packed under the app's "databases/" asset folder to the path Android
 * gives for that database name, creating the parent directories first; getInstance lazily creates
 * one shared copier and returns it on every later call.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopier
{
	private static DatabaseCopier instance;

	public static DatabaseCopier getInstance()
	{
		if (null == instance)
			instance = new DatabaseCopier();
		return instance;
	}

	public void copyDatabaseFromAssets(final Context context, final String databaseName)
	{
		File location = context.getDatabasePath(databaseName);
		location.getParentFile().mkdirs();
		try
		{
			InputStream inputStream = context.getAssets().open("databases/" + databaseName);
			OutputStream outputStream = new FileOutputStream(location);
			int read;
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at end of stream; any file already
			// at the target path is overwritten.
			while ((read = inputStream.read(buffer, 0, 8192)) > 0)
				outputStream.write(buffer, 0, read);
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
