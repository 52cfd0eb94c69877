/*
 * Static file helpers for copying files, deleting paths and testing whether they exist, building
 * paths in internal and external storage, writing a private text file, and moving a float list
 * through object streams. Failures are mostly swallowed and reported as null or as no effect,
 * while copyFile rethrows whatever it caught. The two path builders instead show a non-cancelable
 * error dialog, closed by the matching cancel listener, and then return null, so callers must
 * check their result.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.sollazo.mobileobservatoryfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FileUtils {

    public static final void copyFile(Context context, String src, String dst) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(src, "src");
            Intrinsics.checkNotNullParameter(dst, "dst");
            File src2 = new File(src);
            File dest = new File(dst);
            InputStream is = new FileInputStream(src2);
            OutputStream os = new FileOutputStream(dest);
            // Copies in 1024-byte chunks. A 2500-byte file is read as 1024, 1024 and 452 bytes;
            // the next read returns -1, which closes both streams and returns.
            byte[] buffer = new byte[1024];
            Ref.IntRef i = new Ref.IntRef();
            while (true) {
                int read = is.read(buffer);
                i.element = read;
                if (read > 0) {
                    os.write(buffer, 0, read);
                } else {
                    is.close();
                    os.close();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, such as a missing source, reaches the caller unchanged although no
            // checked exception is declared.
            throw sneakyThrow(thrown);
        }
    }

    public static final void deleteFile(String filePath) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                // A missing file or a failed delete is ignored silently.
                f.delete();
            }
        } catch (Exception unused) {
        }
    }

    public static final boolean fileExists(String path) {
        // Gives false both for a missing path and when the check throws, as new File does for a
        // null path.
        boolean z = false;
        try {
            if (new File(path).exists()) {
                z = true;
            }
        } catch (Exception unused) {
        }
        return z;
    }

    public static final String getInternalFilePath(Context context, String relativePath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(relativePath, "fileName");
        try {
            File internalAppDir = context.getFilesDir();
            Intrinsics.checkNotNullExpressionValue(internalAppDir, "context.filesDir");
            String absolutePath = internalAppDir.getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            sb.append(absolutePath);
            sb.append("/");
            sb.append(relativePath);
            // For example, "stars.dat" becomes "<files dir>/stars.dat"; whether that file exists
            // is not checked.
            return sb.toString();
        } catch (Exception unused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // setCancelable(false) leaves Close as the only way to dismiss the dialog. show() does
            // not block, so null is returned at once.
            builder.setMessage("Read/Write Error: cannot access the internal file system. Please contact the developer at developer@mail.example.").setCancelable(false).setNegativeButton(context.getString(R.string.Close), InternalErrorCancelListener.instance);
            builder.create().show();
            return null;
        }
    }

    public static final String getExternalDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            Intrinsics.checkNotNullExpressionValue(sdCard, "Environment.getExternalStorageDirectory()");
            String absolutePath = sdCard.getAbsolutePath();
            File dir = new File(absolutePath + "/MobileObservatory/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The trailing slash lets callers append a file name directly.
            return absolutePath + "/MobileObservatory/";
        } catch (Exception unused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Read/Write Error: cannot access the public file system (SD card or external memory). Please contact the developer at developer@mail.example.").setCancelable(false).setNegativeButton(context.getString(R.string.Close), ExternalErrorCancelListener.instance);
            builder.create().show();
            return null;
        }
    }

    public static final List<Float> readFloatList(ObjectInputStream is) {
        Intrinsics.checkNotNullParameter(is, "is");
        try {
            List<Float> list = new ArrayList<>();
            // The format is an int count followed by that many floats, as writeFloatList writes
            // them; [1.5, 2.0] is stored as 2, 1.5, 2.0.
            int count = is.readInt();
            for (int i = 0; i < count; i++) {
                list.add(Float.valueOf(is.readFloat()));
            }
            return list;
        } catch (Exception unused) {
            // A short or unreadable stream gives null, never a partial list.
            return null;
        }
    }

    public static final void writeFloatList(List<Float> list, ObjectOutputStream os) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(os, "os");
        try {
            // Write errors are ignored; a stream left with fewer floats than its count reads back
            // as null.
            os.writeInt(list.size());
            for (Number floatValue : list) {
                os.writeFloat(floatValue.floatValue());
            }
        } catch (Exception unused) {
        }
    }

    public static final void writeTextFile(Context context, String filename, String text) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced, not appended; an
            // IOException is dropped without notice.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, 0));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        } catch (IOException unused) {
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable escapes as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
