/*
 * A fixed catalogue of downloadable images. Each constant carries a standard and a high-resolution
 * source, each with a URL, a local file name and a Bitmap CompressFormat, plus string resource ids
 * for a title and subtitle and a float scale. All fields are final and set once by the
 * constructor, and the getters return them unchanged.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.graphics.Bitmap.CompressFormat;

import com.sollazo.mobileobservatoryfree.R;

public enum ImageSource {
    SDOVisible("http://images.example/live/sunVisual.jpg", "sunVisual.jpg", "http://images.example/live/sunVisualHiRes.jpg", "sunVisualHiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.SunVisible, R.string.SunVisibleSubTitle, 1),
    SDOXRay("http://images.example/live/sunXRay.png", "sunXRay.png", "http://images.example/live/sunXRayHiRes.png", "sunXRayHiRes.png", CompressFormat.JPEG, CompressFormat.JPEG, R.string.SunXRay, R.string.SunXRaySubTitle, 1),
    StereoA("http://images.example/live/sunSTEREOA.jpg", "sunSTEREOA.jpg", "http://images.example/live/sunSTEREOAHiRes.jpg", "sunSTEREOAHiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.SunStereoA, R.string.SunStereoASubTitle, 1),
    LASCOC2("http://images.example/live/sunLascoC2.jpg", "sunLascoC2.jpg", "http://images.example/live/sunLascoC2HiRes.jpg", "sunLascoC2HiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.LascoC2, R.string.SunLascoc2SubTitle, 1),
    LASCOC3("http://images.example/live/sunLascoC3.jpg", "sunLascoC3.jpg", "http://images.example/live/sunLascoC3HiRes.jpg", "sunLascoC3HiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.LascoC3, R.string.SunLascoc3SubTitle, 1),
    SunspotDiagram("http://images.example/live/sunSpots.png", "sunSpots.png", "http://images.example/live/sunSpotsHiRes.png", "sunSpotsHiRes.png", CompressFormat.PNG, CompressFormat.PNG, R.string.SunSpots, R.string.SunSunspotTimeseriesSubTitle, 1),
    /**
     * The only constant whose scale is not 1; it uses 0.1f.
     */
    XRayDiagram("http://images.example/live/sunXRayData.gif", "sunXRayData.gif", "http://images.example/live/sunXRayDataHiRes.gif", "sunXRayDataHiRes.gif", CompressFormat.PNG, CompressFormat.PNG, R.string.SunXRayData, R.string.SunXRayTimeseriesSubTitle, 0.1f),
    SDOMagnetogram("http://images.example/live/sunMagnetogram.jpg", "sunMagnetogram.jpg", "http://images.example/live/sunMagnetogramHiRes.jpg", "sunMagnetogramHiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.SunMagnetogram, R.string.SunMagnetogramSubTitle, 1),
    /**
     * Reuses SDOVisible's title and subtitle resources, so the two show the same labels and differ
     * only in URLs and file names.
     */
    SDOContinuum("http://images.example/live/sunContinuum.jpg", "sunContinuum.jpg", "http://images.example/live/sunContinuumHiRes.jpg", "sunContinuumHiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.SunVisible, R.string.SunVisibleSubTitle, 1),
    AuroralOval("http://images.example/live/auroraOval.jpg", "auroraOval.jpg", "http://images.example/live/auroraOvalHiRes.jpg", "auroraOvalHiRes.jpg", CompressFormat.JPEG, CompressFormat.JPEG, R.string.AuroraNH, R.string.AuroraNHSubTitle, 1);

    /**
     * format goes with url and fileName, and hiResFormat goes with the HiRes pair.
     */
    private final CompressFormat format, hiResFormat;
    /**
     * For every constant, each file name equals the last path segment of its URL.
     */
    private final String url, fileName, hiResUrl, hiResFileName;
    private final int titleId;
    private final int subtitleId;
    private final float scale;

    /**
     * The constants pass arguments by position in this order, so swapping two arguments of the
     * same type, such as the two URLs or the two resource ids, still compiles.
     */
    private ImageSource(String url, String fileName, String hiResUrl, String hiResFileName,
                        CompressFormat format, CompressFormat hiResFormat, int titleId,
                        int subtitleId, float scale) {
        this.url = url;
        this.fileName = fileName;
        this.hiResUrl = hiResUrl;
        this.hiResFileName = hiResFileName;
        this.format = format;
        this.hiResFormat = hiResFormat;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.scale = scale;
    }

    public final CompressFormat getHiResFormat() {
        return this.hiResFormat;
    }

    public final CompressFormat getFormat() {
        return this.format;
    }

    public final int getSubtitleId() {
        return this.subtitleId;
    }

    public final float getScale() {
        return this.scale;
    }

    public final String getHiResFileName() {
        return this.hiResFileName;
    }

    public final String getHiResUrl() {
        return this.hiResUrl;
    }

    public final int getTitleId() {
        return this.titleId;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getUrl() {
        return this.url;
    }
}
