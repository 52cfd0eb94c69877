package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows with the visibility bar of the object over the observer's day, drawn from the object's altitudes:
 * the same row and holder as the year's bar (YearVisibilityBarFactory).
 */
public class DayBarRowBuilder extends YearVisibilityBarFactory {
	public DayBarRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}
}
