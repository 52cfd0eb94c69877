/*
 * Builds object-list rows that show the object's visibility over one day. createView inflates the
 * year-bar row layout, and createViewHolder swaps that layout's bar for a VisibilityDayPage view
 * and returns a holder whose items are DayItems. Each DayItem's update runs a DescriptionPage for
 * the object and date and keeps its EphemerisData, which the holder's bind then passes to the day
 * page.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.ephemerisview.DescriptionPage;
import com.sollazo.mobileobservatoryfree.ephemerisview.EphemerisData;
import com.sollazo.mobileobservatoryfree.ephemerisview.VisibilityDayPage;

import java.util.List;

/**
 * Rows with the visibility bar of the object over the observer's day, drawn from the object's altitudes:
 * the year bar's row (YearVisibilityBarFactory) with the object page's day bar (VisibilityDayPage) in place of
 * the year's, filled by the page's loader (DescriptionPage).
 */
public class DayBarRowBuilder extends ListItemFactory {
	public DayBarRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public View createView() {
		// The row reuses the year-bar layout; only its bar view is replaced in createViewHolder.
		return LayoutInflater.from(this.context).inflate(R.layout.celestial_object_compact_list_view_year_visibility_bar, null);
	}

	@Override
	public ListViewHolder createViewHolder(View v) {
		// Each holder gets its own day page, so every recycled row keeps one bar view for its
		// lifetime; the label is hidden and the bar is 40 high to fit a list row.
		final VisibilityDayPage dayPage = new VisibilityDayPage(context, null, modelController, false).setLabelHidden(true).setBarHeight(40);
		((ViewGroup) v).removeView(v.findViewById(R.id.visibilityBar));
		((ViewGroup) v).addView(dayPage.getView());
		// The new view takes over the removed bar's id, so lookups of R.id.visibilityBar in this
		// row find the day page.
		dayPage.getView().setId(R.id.visibilityBar);
		final ListViewHolder holder = new ListViewHolder(context) {
			@Override
			public ListItem createItem() {
				return new DayItem(context);
			}

			@Override
			public void bind(ListItem item, boolean highlighted) {
				// Dimming and selection first, then the bar's data, and afterBind last, which
				// hides the status view once the values are shown.
				applyItem(item, highlighted);
				dayPage.bindData(((DayItem) item).data);
				afterBind(item);
			}
		};
		// Runs after the bar swap, so the shared views are looked up in the finished row.
		bindViewHolder(v, holder);
		return holder;
	}

	// The object's day as the object page computes it
	private static class DayItem extends ListItem {
		/**
		 * Filled by update; copies share the same EphemerisData object.
		 */
		EphemerisData data;

		DayItem(Context context) {
			super(context);
		}

		private DayItem(DayItem other) {
			super(other);
			this.data = other.data;
		}

		@Override
		public void update(DatePosition model, List<ColumnField> descriptors, ListViewHolder holder, CelestialObject object,
				Vector3 automaticPDM, Vector3 position) {
			// A fresh loader on every update computes the object's data for the given date;
			// automaticPDM and position are not used here.
			final DescriptionPage loader = new DescriptionPage(context, object, null);
			loader.update(model);
			data = loader.getData();
		}

		@Override
		public ListItem copy() {
			return new DayItem(this);
		}
	}
}
