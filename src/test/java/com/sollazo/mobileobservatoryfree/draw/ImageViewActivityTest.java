package com.sollazo.mobileobservatoryfree.draw;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.tools.DownloadServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The zoomable image viewer, started as the app starts it from a tap on a live Sun image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewActivityTest {

    @Rule
    public final DownloadServerRule server = new DownloadServerRule();

    /**
     * The Sun page's image tap sends the image's source (extra SunSource); the viewer downloads the live image
     * from the server of the setting and shows it, in its ZoomageView under the image's title.
     */
    @Test
    public void showsTheDownloadedLiveSunImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("SunSource", ImageSource.SDOVisible);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ZoomageView image = activity.findViewById(R.id.myZoomageView);
        // The image is made visible when the download finishes; this waits at most 200 × 50 ms =
        // 10 s.
        for (int i = 0; i < 200 && image.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // This is the file served for the SDOVisible source.
        Bitmap served = BitmapFactory.decodeFile(new File(DownloadServerRule.FILES, "live/sunVisual.jpg").getPath());
        // the loader keeps the image as a JPEG of its own: the same picture, not the same bytes
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
        // Only the centre pixel is compared.
        int x = served.getWidth() / 2, y = served.getHeight() / 2;
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is not compared; a tolerance of
        // 16 out of 255 absorbs the loss from re-encoding.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((served.getPixel(x, y) >> shift) & 0xFF, (shown.getPixel(x, y) >> shift) & 0xFF, 16);
        assertEquals(app.getString(R.string.SunVisible), ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
    }
}
