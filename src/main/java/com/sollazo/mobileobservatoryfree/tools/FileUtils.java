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

import f.m.b.d_2;
import f.m.b.i_2;

public final class FileUtils {

    public static final void copyFile(Context context, String src, String dst) {
        try {
            d_2.c(context, "context");
            d_2.c(src, "src");
            d_2.c(dst, "dst");
            File src2 = new File(src);
            File dest = new File(dst);
            InputStream is = new FileInputStream(src2);
            OutputStream os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            i_2 i = new i_2();
            while (true) {
                int read = is.read(buffer);
                i.b = read;
                if (read > 0) {
                    os.write(buffer, 0, read);
                } else {
                    is.close();
                    os.close();
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void deleteFile(String filePath) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception unused) {
        }
    }

    public static final boolean fileExists(String path) {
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
        d_2.c(context, "context");
        d_2.c(relativePath, "fileName");
        try {
            File internalAppDir = context.getFilesDir();
            d_2.b(internalAppDir, "context.filesDir");
            String absolutePath = internalAppDir.getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            sb.append(absolutePath);
            sb.append("/");
            sb.append(relativePath);
            return sb.toString();
        } catch (Exception unused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Read/Write Error: cannot access the internal file system. Please contact the developer at developer@mail.example.").setCancelable(false).setNegativeButton(context.getString(R.string.Close), InternalErrorCancelListener.instance);
            builder.create().show();
            return null;
        }
    }

    public static final String getExternalDirectory(Context context) {
        d_2.c(context, "context");
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            d_2.b(sdCard, "Environment.getExternalStorageDirectory()");
            String absolutePath = sdCard.getAbsolutePath();
            File dir = new File(absolutePath + "/MobileObservatory/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return absolutePath + "/MobileObservatory/";
        } catch (Exception unused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Read/Write Error: cannot access the public file system (SD card or external memory). Please contact the developer at developer@mail.example.").setCancelable(false).setNegativeButton(context.getString(R.string.Close), ExternalErrorCancelListener.instance);
            builder.create().show();
            return null;
        }
    }

    public static final List<Float> readFloatList(ObjectInputStream is) {
        d_2.c(is, "is");
        try {
            List<Float> list = new ArrayList<>();
            int count = is.readInt();
            for (int i = 0; i < count; i++) {
                list.add(Float.valueOf(is.readFloat()));
            }
            return list;
        } catch (Exception unused) {
            return null;
        }
    }

    public static final void writeFloatList(List<Float> list, ObjectOutputStream os) {
        d_2.c(list, "list");
        d_2.c(os, "os");
        try {
            os.writeInt(list.size());
            for (Number floatValue : list) {
                os.writeFloat(floatValue.floatValue());
            }
        } catch (Exception unused) {
        }
    }

    public static final void writeTextFile(Context context, String filename, String text) {
        d_2.c(context, "context");
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, 0));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        } catch (IOException unused) {
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
