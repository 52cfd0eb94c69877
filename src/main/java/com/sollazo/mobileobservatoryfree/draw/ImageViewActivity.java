/*
 * Full-screen activity that shows one zoomable image chosen from the launching intent's extras. If
 * the extras carry an image source, TextureLoader fetches that file and the image appears once it
 * has loaded. Otherwise a celestial object is built from its id and date position, drawn through
 * buildImage, and titled from the object. For event kind 0 an image file is also requested, and
 * once it loads it replaces the drawing and shows its own title lines. The activity finishes if
 * the object cannot be built or if setting it up throws.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.jsibbold.zoomage.ZoomageView;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Objects;

public class ImageViewActivity extends AppCompatActivity {
    private ZoomageView zoomageView;
    private ProgressBar progressBar;
    private CelestialObject currentObject = null;
    private DatePosition datePosition = null;
    private ImageSource imageSource = null;
    /**
     * Set only by the texture loader callbacks. Once set, buildImage returns it for event kind 0
     * instead of rendering.
     */
    private Bitmap loadedBitmap;
    private Bitmap overlayBitmap = null;
    private IntBuffer pixelBuffer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ImageViewActivity", "start");

        // Joda-Time must be initialised on Android before any date code in this activity runs.
        JodaTimeAndroid.init(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setNavigationBarColor is only available from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        // A stored "default" means the device language is used; any other value is taken as the
        // language code. The configuration is updated before setContentView, so the inflated
        // layout uses the chosen locale.
        String newLocale = PreferenceManager.getDefaultSharedPreferences(this).getString("preferenceLanguage", "default");
        if (newLocale.equals("default")) newLocale = Locale.getDefault().getLanguage();
        Resources res = getBaseContext().getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(new Locale(newLocale));
        res.updateConfiguration(conf, res.getDisplayMetrics());

        // Extras can be null when the activity is started without any; celestialObjectId then
        // stays null and the object branch handles it.
        final Bundle extras = getIntent().getExtras();
        setContentView(R.layout.image_activity);

        final TextView subTitleView = findViewById(R.id.textViewSubTitle);
        final TextView titleView = findViewById(R.id.textViewTitle);
        final TextView imageInfoSubTitleView = findViewById(R.id.textViewImageInfoSubTitle);
        final TextView imageInfoTitleView = findViewById(R.id.textViewImageInfoTitle);
        zoomageView = findViewById(R.id.myZoomageView);
        // The image view stays hidden until something is ready to show, so only the progress bar
        // is visible at first.
        zoomageView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        String celestialObjectId = null;

        imageSource = null;
        datePosition = null;
        if (extras != null) {
            Log.d("ImageViewActivity", "bundle");
            celestialObjectId = extras.getString("CelestialObjectID");
            datePosition = extras.getParcelable("DatePosition");
            // The image source is read from the "SunSource" key, and its presence decides between
            // the file branch and the object branch.
            imageSource = (ImageSource) extras.getSerializable("SunSource");
        }
        Log.d("ImageViewActivity", "ok");
        if (imageSource != null) {
            titleView.setText(imageSource.getTitleId());
            subTitleView.setText(imageSource.getSubtitleId());

            progressBar.setVisibility(View.VISIBLE);
            TextureLoader textureLoader = new TextureLoader(this);
            textureLoader.setFileName(imageSource.getFileName());
            textureLoader.setImageSource(imageSource);
            textureLoader.load(false, new TextureLoader.ImageCallback() {

                @Override
                public void onImageLoaded(String filename) {
                    // A null filename leaves the progress bar showing and the image view hidden.
                    if (filename != null) {
                        loadedBitmap = BitmapFactory.decodeFile(filename);
                        zoomageView.setImageBitmap(loadedBitmap);
                        zoomageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            try {
                // Any failure is only logged and leaves currentObject null, which leads to finish
                // below.
                currentObject = CelestialObjectFactory.create(this, celestialObjectId, datePosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentObject != null) {
                if (Objects.equals(currentObject.getEventKind(), 0) && loadedBitmap == null) {
                    progressBar.setVisibility(View.VISIBLE);
                    TextureLoader textureLoader = new TextureLoader(this);

                    textureLoader.setFileName(ImageSource.SDOVisible.getFileName());
                    textureLoader.setImageSource(ImageSource.SDOVisible);
                    // Whenever the file arrives, the callback puts it in place of whatever the
                    // view is showing and reveals the two image info lines.
                    textureLoader.load(false, new TextureLoader.ImageCallback() {

                        @Override
                        public void onImageLoaded(String filename) {
                            if (filename != null) {
                                loadedBitmap = BitmapFactory.decodeFile(filename);
                                zoomageView.setImageBitmap(loadedBitmap);
                                zoomageView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                imageInfoTitleView.setVisibility(View.VISIBLE);
                                imageInfoTitleView.setText(ImageSource.SDOVisible.getTitleId());
                                imageInfoSubTitleView.setVisibility(View.VISIBLE);
                                imageInfoSubTitleView.setText(ImageSource.SDOVisible.getSubtitleId());
                            }
                        }
                    });
                }

                try {
                    // The locale is applied again before names and details are read. Any exception
                    // from here on ends the activity.
                    LanguageSetting.setLanguageForActivity(this);
                    // 1000 is used for both the width and the height of the rendered image.
                    zoomageView.setImageBitmap(buildImage(1000, datePosition));
                    zoomageView.setVisibility(View.VISIBLE);
                    titleView.setText(currentObject.getName(this));

                    // The detail is HTML, and a null detail hides the subtitle view entirely.
                    String subTitleString = currentObject.getDetail(this);
                    if (subTitleString != null)
                        subTitleView.setText(Html.fromHtml(subTitleString));
                    else
                        subTitleView.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else
                finish();
        }
    }

    /**
     * Chooses among four cases. With no object it returns null. For event kind 0 with a loaded
     * bitmap it returns that bitmap. Kinds up to 9 are rendered at size by size. Larger kinds are
     * decoded as a resource. Example: kind 0 before the file has arrived falls through to
     * renderImage, because loadedBitmap is still null.
     */
    public Bitmap buildImage(int size, DatePosition datePosition) {
        Bitmap sourceImage;

        if (currentObject == null)
            return null;

        if (loadedBitmap != null && Objects.equals(currentObject.getEventKind(), 0))
            return loadedBitmap;

        sourceImage = null;
        if (currentObject.getEventKind() <= 9) {
            sourceImage = currentObject.renderImage(this, datePosition, overlayBitmap, pixelBuffer, size, size, 0, 1, true, false);
        } else {
            return BitmapUtils.decodeResource(getResources(), currentObject.getSortRank(datePosition, this));
        }

        return sourceImage;
    }
}
