package com.sollazo.mobileobservatoryfree.draw;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition2;
import com.sollazo.mobileobservatoryfree.celestial.MoonPositions;

import org.joda.time.DurationFieldType;

import java.util.ArrayList;

/**
 * Computes the rows of the moons' spiral plot in the background: the moons' positions from
 * midnight of the date over the three days the plot shows, one row per pixel of the plot's
 * time scale, and hands them to the plot when done.
 */
public class SpiralState {
	private static final int DAYS_SHOWN = 3;

	private MoonSpiralDraw moonSpiralDraw;
	private MoonPositions moonPositions;
	private int plotHeight;
	private int secondsPerPixel;
	private DatePosition pendingDate;
	private ProgressBar pendingProgressBar;
	private CalculateTask task;

	/** The plot's height in pixels and its time scale, as the plot reports them. */
	public void setSize(int plotHeight, int secondsPerPixel) {
		this.plotHeight = plotHeight;
		this.secondsPerPixel = secondsPerPixel;
		if (pendingDate != null) {
			update(pendingDate, pendingProgressBar);
		}
	}

	public void setMoonSpiralDraw(MoonSpiralDraw moonSpiralDraw) {
		this.moonSpiralDraw = moonSpiralDraw;
	}

	public void setMoonPositions(MoonPositions moonPositions) {
		this.moonPositions = moonPositions;
	}

	/** Computes the plot for the date; waits for the plot's size when it is not known yet. */
	public void update(DatePosition datePosition, ProgressBar progressBar) {
		// Without a size or a collaborator, the latest date waits, replacing any earlier one. Only
		// setSize replays it.
		if (secondsPerPixel <= 0 || moonPositions == null || moonSpiralDraw == null) {
			pendingDate = datePosition.copy();
			pendingProgressBar = progressBar;
			return;
		}
		pendingDate = null;
		pendingProgressBar = null;
		if (task != null) {
			// The older run is cancelled; it checks isCancelled on each row and gives up without
			// handing over data.
			task.cancel(true);
		}
		task = new CalculateTask(datePosition.copy(), progressBar);
		task.execute();
	}

	private class CalculateTask extends AsyncTask<Void, Integer, MoonsSpiralData> {
		private final DatePosition date;
		private final ProgressBar progressBar;
		private final int rows;
		private final int step;

		CalculateTask(DatePosition date, ProgressBar progressBar) {
			this.date = date;
			this.progressBar = progressBar;
			this.step = secondsPerPixel;
			// The step is fixed when the task is made, so a later setSize does not change a
			// running task. Rows cover three days or the plot height, whichever is more, plus one:
			// at 120 s per pixel that is 259200 / 120 + 1 = 2161.
			this.rows = Math.max(plotHeight, DAYS_SHOWN * 86400 / step) + 1;
		}

		@Override
		protected void onPreExecute() {
			if (progressBar != null) {
				progressBar.setMax(rows);
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected MoonsSpiralData doInBackground(Void... params) {
			DatePosition time = date.copy();
			// The rows start at midnight of the date.
			time.setTimeFields(0, 0, 0, 0);
			ArrayList<MoonPosition2> positions = new ArrayList<>(rows);
			for (int i = 0; i < rows; i++) {
				if (isCancelled()) {
					return null;
				}
				moonPositions.update(time, true);
				positions.add(moonPositions.getPositions());
				time.addToField(DurationFieldType.seconds(), step);
				// Progress is reported every 50 rows.
				if (i % 50 == 0) {
					publishProgress(i);
				}
			}
			return new MoonsSpiralData(date, positions);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressBar != null) {
				progressBar.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(MoonsSpiralData data) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// Data is null only when the run was cancelled.
			if (data != null) {
				moonSpiralDraw.setMoonsSpiralData(data);
			}
		}
	}
}
