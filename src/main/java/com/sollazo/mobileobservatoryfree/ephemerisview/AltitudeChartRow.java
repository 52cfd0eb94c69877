/*
 * Draws the altitude data of AltitudeChartLoader as a chart 140 dp high. Each ten-minute strip is
 * filled with a sky colour taken from the Sun's altitude, a grey line marks the horizon across the
 * middle, and the object's altitude is drawn as a yellow curve. The chart view is built once in
 * createView and is redrawn only when bindData hands it new data.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The chart of the object's altitude through the night, over the day and twilight of the Sun.
public class AltitudeChartRow extends EphemerisRow {

    private static final int CHART_HEIGHT_DP = 140;

    private ChartView chartView;

    public AltitudeChartRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Altitude);
    }

    @Override
    public View createView() {
        if (chartView == null) {
            chartView = new ChartView(context);
            float density = context.getResources().getDisplayMetrics().density;
            chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (CHART_HEIGHT_DP * density)));
        }
        return chartView;
    }

    /**
     * This is empty: a new time reaches the chart only through bindData, after the loader has
     * recomputed.
     */
    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // Data bound before createView, or null data, is dropped, and the chart keeps what it
        // showed. Data of any type other than AltitudeChartData fails the cast.
        if (chartView != null && data != null) {
            chartView.data = (AltitudeChartLoader.AltitudeChartData) data;
            chartView.invalidate();
        }
    }

    private static class ChartView extends View {
        AltitudeChartLoader.AltitudeChartData data;
        private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint horizonPaint = new Paint();
        private final Paint skyPaint = new Paint();

        ChartView(Context context) {
            super(context);
            curvePaint.setColor(Color.YELLOW);
            curvePaint.setStyle(Paint.Style.STROKE);
            curvePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            horizonPaint.setColor(Color.GRAY);
        }

        // day blue, twilight shading to the black of the night (Sun 18 degrees below the horizon)
        private static int skyColor(double sunAltitude) {
            if (sunAltitude > 0)
                return Color.rgb(40, 80, 140);
            // Below the horizon the shading is linear: at -9 degrees f is 0.5 and the colour is
            // (20, 40, 70). From -18 degrees down, f stays 0, which is black.
            double f = Math.max(0.0, 1.0 + sunAltitude / 18.0);
            return Color.rgb((int) (40 * f), (int) (80 * f), (int) (140 * f));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (data == null)
                return;
            int n = data.objectAltitudes.length;
            float width = getWidth(), height = getHeight();
            // With 145 samples there are 144 intervals, so dx is the width over 144 and the last
            // sample lands on the right edge.
            float dx = width / (n - 1);
            // altitudes from -90 to +90 degrees fill the height
            float scale = height / 180f;
            for (int i = 0; i < n - 1; i++) {
                // Each strip takes the colour for the Sun's altitude at its left sample. The last
                // sample only ends the curve.
                skyPaint.setColor(skyColor(data.sunAltitudes[i]));
                canvas.drawRect(i * dx, 0, (i + 1) * dx, height, skyPaint);
            }
            canvas.drawLine(0, height / 2, width, height / 2, horizonPaint);
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                float y = (float) (height / 2 - data.objectAltitudes[i] * scale);
                if (i == 0)
                    path.moveTo(0, y);
                else
                    path.lineTo(i * dx, y);
            }
            canvas.drawPath(path, curvePaint);
        }
    }
}
