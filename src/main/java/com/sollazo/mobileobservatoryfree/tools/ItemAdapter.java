/*
 * Fills the rows of a list or grid with saved sky-view situations. getView inflates the row layout
 * once per row view and keeps its four child views in a tag object. On every call it writes the
 * save's title, description, formatted date, time and place, and its thumbnail into those views.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyViewSave;

import java.util.List;

/**
 * The saved sky-view situations of a list: each row shows the thumbnail, title, description and the date
 * and place of the situation.
 */
public class ItemAdapter extends ArrayAdapter<SkyViewSave> {

	public ItemAdapter(Context context, List<SkyViewSave> saves, int textViewResourceId) {
		super(context, textViewResourceId, saves);
	}

	private static class RowViews {
		ImageView image;
		TextView title;
		TextView description;
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews views;
		// A recycled row already carries its RowViews in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_grid_item_sky_save, parent, false);
			views = new RowViews();
			views.image = (ImageView) convertView.findViewById(R.id.imageView);
			views.title = (TextView) convertView.findViewById(R.id.textViewTitle);
			views.description = (TextView) convertView.findViewById(R.id.textViewDescription);
			views.date = (TextView) convertView.findViewById(R.id.textViewDate);
			convertView.setTag(views);
		} else {
			views = (RowViews) convertView.getTag();
		}
		final SkyViewSave save = getItem(position);
		// A null item leaves the row as it was inflated or last filled.
		if (save == null)
			return convertView;
		views.title.setText(save.getTitle());
		views.description.setText(save.getDescription());
		final ObserverDateFormatters formatter = ObserverDateFormatters.getInstance(getContext(), save.getDatePosition());
		// The text is the ISO date, a space, the short time, a comma and the place name, all
		// formatted for the save's own date position.
		views.date.setText(formatter.formatIsoDate(save.getDatePosition().getDateTime()) + " "
				+ formatter.formatShortTime(save.getDatePosition().getDateTime()) + ", " + save.getDatePosition().getPlaceName());
		// Both branches set an image, so a recycled row never keeps the thumbnail of the save it
		// showed before; saves without a bitmap get the sky-dome drawable.
		if (save.getBitmap() != null)
			views.image.setImageBitmap(save.getBitmap());
		else
			views.image.setImageResource(R.drawable.skydome128);
		return convertView;
	}
}
