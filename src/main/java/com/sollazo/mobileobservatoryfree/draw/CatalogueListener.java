/*
 * Callback invoked with a Context and the chosen DatePosition when a date is selected.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;

public interface CatalogueListener
{
	public void onDateSelected(Context context, DatePosition date);
}
