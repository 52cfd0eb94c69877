/*
 * A submenu with no visible header, in which each item drives one DownloadDialog. A tap on an item
 * starts its download. While the download runs, the item shows progress in kilobytes; otherwise it
 * shows the stored download time read from the default shared preferences. Formatting that time
 * needs a DatePositionModel, so call setDatePositionModel before adding items, or their date line
 * is not filled until the download state changes.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.DownloadDialog;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class SubMenuDownloadStructure extends SubMenuStructure {
	private DatePositionModel datePositionModel;

	public SubMenuDownloadStructure(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hides the header and forces the list open, so the items are always visible and the list
		// cannot be collapsed.
		topItem.setVisibility(View.GONE);
		subItemsLayout.setVisibility(View.VISIBLE);
	}

	private void updateDateText(MenuItem item, DownloadDialog dld) {
		// Without a model there is nothing to build the date formatter from, so the text is left
		// as it is.
		if (datePositionModel == null) return;

		Context c = context;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		final long downloadDateMillis = prefs.getLong(dld.getPreferenceKey(), 0L);

		String dateStr;
		// 0 is the default when the key has never been written. In that case the resource text is
		// shown with "-" in place of a date.
		if (downloadDateMillis == 0L) {
			dateStr = c.getString(dld.getTextResource(), "-");
		} else {
			org.joda.time.MutableDateTime date = new org.joda.time.MutableDateTime();
			date.setMillis(downloadDateMillis);
			ObserverDateFormatters observer = ObserverDateFormatters.getInstance(c, datePositionModel.getDatePosition());
			// The time is upper-cased in the app's locale and placed after the numeric date, with
			// one space between them.
			String dateText = observer.formatShortTime(date).toUpperCase(LanguageSetting.getLocale());
			String shortText = observer.formatNumericDate(date);

			dateStr = c.getString(dld.getTextResource(), shortText + " " + dateText);
		}
		item.setSubSubTitle(dateStr);
	}

	private void updateProgressText(MenuItem item, int percentKb, int KbTotal, int percent) {
		// Joins two formatted resources with two spaces. For example, 45 percent with 450 of 1000
		// KB gives the percent text, two spaces, then the KB text.
		String progressStr = context.getString(R.string.ProgressPercent, percent) +
				"  " + context.getString(R.string.ProgressKB, percentKb, KbTotal);
		item.setSubSubTitle(progressStr);
	}

	public void addDownloadItem(int text, int subText, int image, int background, final DownloadDialog dld) {
		final MenuItem item = new MenuItem(context, null);
		// Progress starts visible if the download is already running. The item is then registered
		// with the dialog.
		item.setProgressVisible(dld.isDownloading());
		dld.registerItem(item);

		item.setTitleAndSubTitleResources(text, subText, image);
		if (background > 0) {
			item.setBackground(background);
		}
		// A tap turns auto-start off and then starts the download from this view's context.
		item.setOnClickListener(v -> {
			dld.setAutoStart(false);
			dld.startDownload(context);
		});

		DownloadDialog.ProgressListener progress = new DownloadDialog.ProgressListener() {

			@Override
			public void onProgress(int downloadSize, int totalSize, int percent) {
				updateProgressText(item, downloadSize, totalSize, percent);
			}
		};
		dld.addDateListener(new DownloadDialog.DownloadListener() {

			@Override
			public void onStateChanged(int isDownloading) {
				updateDateText(item, dld);
			}
		});
		// Progress callbacks and date updates write the same sub-subtitle line, so whichever
		// arrives last is the one shown.
		dld.setProgressListener(progress);
		items.add(item);
		subItemsLayout.addView(item);
		// Fills the date line at once instead of waiting for the first state change.
		updateDateText(item, dld);
	}

	public void setDatePositionModel(DatePositionModel datePositionModel) {
		this.datePositionModel = datePositionModel;
	}
}
