package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
* Helper for reading shader source from raw resources.
*/
public class ShaderSourceReader {

   /**
    * Reads a raw resource as text.
    * @param context java context
    * @param resourceId raw resource id.
    * @return String of the shader source, or null if reading fails.
    */
   public static String readRawResource(final Context context, final int resourceId) {
      final InputStream inputStream = context.getResources().openRawResource( resourceId);
      final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

      StringBuilder stringBuilder = new StringBuilder();
      try {
         String line;
         while ((line = bufferedReader.readLine()) != null) {
            // readLine drops the line terminators, so '\n' is added back after every line; the
            // text then ends in '\n', and an empty resource gives "".
            stringBuilder.append(line).append('\n');
         }
      } catch (IOException e) {
         // A read error returns null rather than partial text, so callers must check the result.
         return null;
      }

      return stringBuilder.toString();
   }
}
